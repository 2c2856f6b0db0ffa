package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ScheduleActivity (ButterKnife's form).
 */
public class ScheduleActivity_ViewBinding implements Unbinder {
  private com.branoro.schedule.activity.ScheduleActivity target;

  @UiThread
  public ScheduleActivity_ViewBinding(final com.branoro.schedule.activity.ScheduleActivity target, View source) {
    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox, "field 'checkBox'", android.widget.CheckBox.class);
    target.container_calendar = Utils.findRequiredView(source, com.branoro.schedule.R.id.container_calendar, "field 'container_calendar'");
    target.container_list = Utils.findRequiredView(source, com.branoro.schedule.R.id.container_list, "field 'container_list'");
    target.item_title = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.item_title, "field 'item_title'", android.widget.TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.activity.ScheduleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.container_calendar = null;
    target.container_list = null;
    target.item_title = null;
  }
}
