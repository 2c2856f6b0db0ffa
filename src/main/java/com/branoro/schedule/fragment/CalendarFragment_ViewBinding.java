package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of CalendarFragment (ButterKnife's form).
 */
public class CalendarFragment_ViewBinding implements Unbinder {
  private com.branoro.schedule.fragment.CalendarFragment target;

  @UiThread
  public CalendarFragment_ViewBinding(final com.branoro.schedule.fragment.CalendarFragment target, View source) {
    this.target = target;

    target.calendarContainer = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.calendarContainer, "field 'calendarContainer'", android.view.ViewGroup.class);
    target.mListView = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.mListView, "field 'mListView'", android.widget.ListView.class);
    target.mWeekViewPager = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.mWeekViewPager, "field 'mWeekViewPager'", android.support.v4.view.ViewPager.class);
    target.mMonthViewPager = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.mMonthViewPager, "field 'mMonthViewPager'", android.support.v4.view.ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.fragment.CalendarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarContainer = null;
    target.mListView = null;
    target.mWeekViewPager = null;
    target.mMonthViewPager = null;
  }
}
