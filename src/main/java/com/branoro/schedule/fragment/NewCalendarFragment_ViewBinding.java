package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of NewCalendarFragment (ButterKnife's form).
 */
public class NewCalendarFragment_ViewBinding implements Unbinder {
  private com.branoro.schedule.fragment.NewCalendarFragment target;

  @UiThread
  public NewCalendarFragment_ViewBinding(final com.branoro.schedule.fragment.NewCalendarFragment target, View source) {
    this.target = target;

    target.calendarDateView = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.dateView, "field 'calendarDateView'", com.branoro.schedule.widget.calendarexaple.CalendarDateView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.empty_view, "field 'emptyView'", android.widget.TextView.class);
    target.list = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.list, "field 'list'", android.support.v7.widget.RecyclerView.class);
    target.header = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.header, "field 'header'", android.widget.TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.fragment.NewCalendarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarDateView = null;
    target.emptyView = null;
    target.list = null;
    target.header = null;
  }
}
