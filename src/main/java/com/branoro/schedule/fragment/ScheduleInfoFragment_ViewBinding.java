package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ScheduleInfoFragment (ButterKnife's form).
 */
public class ScheduleInfoFragment_ViewBinding implements Unbinder {
  private com.branoro.schedule.fragment.ScheduleInfoFragment target;

  @UiThread
  public ScheduleInfoFragment_ViewBinding(final com.branoro.schedule.fragment.ScheduleInfoFragment target, View source) {
    this.target = target;

    target.startTimeTv = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.startTimeTv, "field 'startTimeTv'", android.widget.TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.endTimeTv, "field 'endTimeTv'", android.widget.TextView.class);
    target.docSubject = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.doc_subject, "field 'docSubject'", android.widget.TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.checkbox, "field 'checkbox'", android.widget.CheckBox.class);
    target.fdDetails = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.fd_details, "field 'fdDetails'", android.widget.TextView.class);
    target.fdPlace = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.fd_place, "field 'fdPlace'", android.widget.TextView.class);
    target.rePeatTv = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.rePeatTv, "field 'rePeatTv'", android.widget.TextView.class);
    target.tv_remind = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_remind, "field 'tv_remind'", android.widget.TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.fragment.ScheduleInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTimeTv = null;
    target.endTimeTv = null;
    target.docSubject = null;
    target.checkbox = null;
    target.fdDetails = null;
    target.fdPlace = null;
    target.rePeatTv = null;
    target.tv_remind = null;
  }
}
