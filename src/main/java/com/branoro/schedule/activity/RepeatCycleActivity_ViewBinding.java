package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of RepeatCycleActivity (ButterKnife's form).
 */
public class RepeatCycleActivity_ViewBinding implements Unbinder {
  private com.branoro.schedule.activity.RepeatCycleActivity target;

  @UiThread
  public RepeatCycleActivity_ViewBinding(final com.branoro.schedule.activity.RepeatCycleActivity target, View source) {
    this.target = target;

    target.tv_time = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_time, "field 'tv_time'", android.widget.TextView.class);
    target.tv_day = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_day, "field 'tv_day'", android.widget.TextView.class);
    target.tv_week = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_week, "field 'tv_week'", android.widget.TextView.class);
    target.tv_month = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_month, "field 'tv_month'", android.widget.TextView.class);
    target.tv_custom = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_custom, "field 'tv_custom'", android.widget.TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.activity.RepeatCycleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_time = null;
    target.tv_day = null;
    target.tv_week = null;
    target.tv_month = null;
    target.tv_custom = null;
  }
}
