package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of MeetingEditInfoActivity (ButterKnife's form).
 */
public class MeetingEditInfoActivity_ViewBinding implements Unbinder {
  private com.branoro.schedule.activity.MeetingEditInfoActivity target;

  @UiThread
  public MeetingEditInfoActivity_ViewBinding(final com.branoro.schedule.activity.MeetingEditInfoActivity target, View source) {
    this.target = target;

    target.container_meeting_info = Utils.findRequiredView(source, com.branoro.schedule.R.id.container_meeting_info, "field 'container_meeting_info'");
    target.container_meeting_edit = Utils.findRequiredView(source, com.branoro.schedule.R.id.container_meeting_edit, "field 'container_meeting_edit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.activity.MeetingEditInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container_meeting_info = null;
    target.container_meeting_edit = null;
  }
}
