/*
 * Looks up three views of the history layout into ServiceHistoryActivity's fields when
 * constructed, and unbind clears those fields and drops the target.
 */
package com.branoro.serviceno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

public class ServiceHistoryActivity_ViewBinding<T extends ServiceHistoryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ServiceHistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each findRequired lookup throws when its view id is not found in the source view.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source,
        R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshRecyclerView.class);
    target.empty_layout = Utils.findRequiredView(source,
        R.id.empty_layout, "field 'empty_layout'");
    target.service_history_content = Utils.findRequiredViewAsType(source,
        R.id.service_history_content, "field 'service_history_content'", FrameLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.empty_layout = null;
    target.service_history_content = null;

    this.target = null;
  }
}
