package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ShareUserListActivity (ButterKnife's form).
 */
public class ShareUserListActivity_ViewBinding implements Unbinder {
  private com.branoro.schedule.activity.ShareUserListActivity target;

  @UiThread
  public ShareUserListActivity_ViewBinding(final com.branoro.schedule.activity.ShareUserListActivity target, View source) {
    this.target = target;

    target.emptyLayout = Utils.findRequiredView(source, com.branoro.schedule.R.id.empty_layout, "field 'emptyLayout'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.refresh_layout, "field 'refreshLayout'", com.handmark.pulltorefresh.library.PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.activity.ShareUserListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyLayout = null;
    target.refreshLayout = null;
  }
}
