package com.branoro.serviceno;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ServiceGroupActivity (ButterKnife's form).
 */
public class ServiceGroupActivity_ViewBinding implements Unbinder {
  private com.branoro.serviceno.ServiceGroupActivity target;

  @UiThread
  public ServiceGroupActivity_ViewBinding(final com.branoro.serviceno.ServiceGroupActivity target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, com.branoro.serviceno.R.id.pullToRefreshListView, "field 'pullToRefreshListView'", com.branoro.serviceno.widget.PullToRefreshExpandableStickyListHeadersListView.class);
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.serviceno.R.id.dialog_tv, "field 'dialog_tv'", android.widget.TextView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.serviceno.R.id.sidebar, "field 'sidebar'", com.branoro.serviceno.widget.Sidebar.class);
    target.service_group_footer = res.getString(com.branoro.serviceno.R.string.service_group_footer);
    target.message_unsubscribe = res.getString(com.branoro.serviceno.R.string.message_unsubscribe);
    target.service_list = res.getString(com.branoro.serviceno.R.string.service_list);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.serviceno.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.serviceno.ServiceGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshListView = null;
    target.dialog_tv = null;
    target.sidebar = null;
    target.empty_layout = null;
  }
}
