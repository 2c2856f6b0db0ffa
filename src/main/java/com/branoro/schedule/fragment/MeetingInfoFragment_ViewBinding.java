package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of MeetingInfoFragment (ButterKnife's form).
 */
public class MeetingInfoFragment_ViewBinding implements Unbinder {
  private com.branoro.schedule.fragment.MeetingInfoFragment target;

  @UiThread
  public MeetingInfoFragment_ViewBinding(final com.branoro.schedule.fragment.MeetingInfoFragment target, View source) {
    this.target = target;

    target.docSubject = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.doc_subject, "field 'docSubject'", android.widget.TextView.class);
    target.fdDetails = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.fd_details, "field 'fdDetails'", android.widget.TextView.class);
    target.fdPlace = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.fd_place, "field 'fdPlace'", android.widget.TextView.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.start_time_tv, "field 'startTimeTv'", android.widget.TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.end_time_tv, "field 'endTimeTv'", android.widget.TextView.class);
    target.rePeatTv = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.repeat_tv, "field 'rePeatTv'", android.widget.TextView.class);
    target.tv_remind = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_remind, "field 'tv_remind'", android.widget.TextView.class);
    target.tv_compere = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_compere, "field 'tv_compere'", android.widget.TextView.class);
    target.tv_players = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_players, "field 'tv_players'", android.widget.TextView.class);
    target.tv_copyTo = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.tv_copyTo, "field 'tv_copyTo'", android.widget.TextView.class);
    target.empty_tv = Utils.findRequiredView(source, com.branoro.schedule.R.id.empty_tv, "field 'empty_tv'");
    target.scrollView = Utils.findRequiredView(source, com.branoro.schedule.R.id.scrollview, "field 'scrollView'");
    target.selected_players = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.selected_players, "field 'selected_players'", android.support.v7.widget.RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.fragment.MeetingInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.docSubject = null;
    target.fdDetails = null;
    target.fdPlace = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.rePeatTv = null;
    target.tv_remind = null;
    target.tv_compere = null;
    target.tv_players = null;
    target.tv_copyTo = null;
    target.empty_tv = null;
    target.scrollView = null;
    target.selected_players = null;
  }
}
