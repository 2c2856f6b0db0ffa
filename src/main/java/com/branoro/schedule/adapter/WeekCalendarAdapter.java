package com.branoro.schedule.adapter;

import android.content.Context;

import com.branoro.schedule.helper.WeekCalendarAdapterHelper;
import com.branoro.schedule.util.DateManager;

import java.util.Calendar;

/** The week calendar: a page a week (shown while the month calendar is folded). */
public class WeekCalendarAdapter extends CalendarPagerAdapter {
    private final WeekCalendarAdapterHelper helper;

    public WeekCalendarAdapter(Context context, DateManager dateManager) {
        super(context);
        helper = new WeekCalendarAdapterHelper(dateManager);
    }

    public WeekCalendarAdapterHelper getHelper() {
        return helper;
    }

    @Override
    public int getCount() {
        return helper.getCount();
    }

    @Override
    protected int rows() {
        return 1;
    }

    @Override
    protected Calendar firstDay(int position) {
        return helper.getFirstDay(position);
    }

    /**
     * {year, month, day} of the chosen day when it is in that week, else the week's Sunday (the
     * year is below the calendars' span when nothing was chosen).
     */
    public int[] getSelectedDateByPosition(int position) {
        Calendar first = helper.getFirstDay(position);
        for (int i = 0; i < 7; i++) {
            if (first.get(Calendar.YEAR) == selectedYear && first.get(Calendar.MONTH) == selectedMonth
                    && first.get(Calendar.DAY_OF_MONTH) == selectedDay) {
                return new int[]{selectedYear, selectedMonth, selectedDay};
            }
            first.add(Calendar.DAY_OF_MONTH, 1);
        }
        first = helper.getFirstDay(position);
        return new int[]{first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH)};
    }
}
