/*
 * Binds the pull-to-refresh list of an AppCommentActivity to its mRefreshLayout field and clears
 * it on unbind. Binding fails if the id is missing or holds another view type, and a second unbind
 * throws because the target is already null.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.solrorix.dc.R;

public class AppCommentActivity_ViewBinding<T extends AppCommentActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AppCommentActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshLayout = null;

    this.target = null;
  }
}
