package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of RemindActivity (ButterKnife's form).
 */
public class RemindActivity_ViewBinding implements Unbinder {
  private com.branoro.schedule.activity.RemindActivity target;

  @UiThread
  public RemindActivity_ViewBinding(final com.branoro.schedule.activity.RemindActivity target, View source) {
    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox, "field 'checkBox'", android.widget.CheckBox.class);
    target.checkBox0 = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox0, "field 'checkBox0'", android.widget.CheckBox.class);
    target.checkBox5 = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox5, "field 'checkBox5'", android.widget.CheckBox.class);
    target.checkBox15 = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox15, "field 'checkBox15'", android.widget.CheckBox.class);
    target.checkBox30 = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox30, "field 'checkBox30'", android.widget.CheckBox.class);
    target.checkBox1h = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox1h, "field 'checkBox1h'", android.widget.CheckBox.class);
    target.checkBox2h = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox2h, "field 'checkBox2h'", android.widget.CheckBox.class);
    target.checkBox12h = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox12h, "field 'checkBox12h'", android.widget.CheckBox.class);
    target.checkBox1d = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox1d, "field 'checkBox1d'", android.widget.CheckBox.class);
    target.checkBox2d = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkBox2d, "field 'checkBox2d'", android.widget.CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.activity.RemindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.checkBox0 = null;
    target.checkBox5 = null;
    target.checkBox15 = null;
    target.checkBox30 = null;
    target.checkBox1h = null;
    target.checkBox2h = null;
    target.checkBox12h = null;
    target.checkBox1d = null;
    target.checkBox2d = null;
  }
}
