/*
 * Binds AppStoreFragment's two view fields from the inflated layout and clears them on unbind.
 * mRefreshLayout must be a PullToRefreshRecyclerView, while emptyLayout is fetched as a plain View
 * by an id from com.branoro resources.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.solrorix.dc.R;

public class AppStoreFragment_ViewBinding<T extends AppStoreFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AppStoreFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", PullToRefreshRecyclerView.class);
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // After the first unbind target is null, so a second call throws rather than clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshLayout = null;
    target.emptyLayout = null;

    this.target = null;
  }
}
