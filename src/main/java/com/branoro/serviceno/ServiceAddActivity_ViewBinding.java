package com.branoro.serviceno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ServiceAddActivity (ButterKnife's form).
 */
public class ServiceAddActivity_ViewBinding implements Unbinder {
  private com.branoro.serviceno.ServiceAddActivity target;

  @UiThread
  public ServiceAddActivity_ViewBinding(final com.branoro.serviceno.ServiceAddActivity target, View source) {
    this.target = target;

    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, com.branoro.serviceno.R.id.pullToRefreshListView, "field 'pullToRefreshListView'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.serviceno.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.serviceno.ServiceAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshListView = null;
    target.empty_layout = null;
  }
}
