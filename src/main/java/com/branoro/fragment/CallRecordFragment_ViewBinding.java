package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

/**
 * Fills CallRecordFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class CallRecordFragment_ViewBinding<T extends CallRecordFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CallRecordFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshRecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.emptyLayout = null;

    this.target = null;
  }
}
