package com.branoro.schedule.adapter;

import android.content.Context;

import com.branoro.schedule.helper.CalendarAdapterHelper;
import com.branoro.schedule.helper.MonthCalendarAdapterHelper;
import com.branoro.schedule.util.DateManager;

import java.util.Calendar;

/** The month calendar: a page a month; the chosen day's row and day are kept for the list's drag. */
public class MonthCalendarAdapter extends CalendarPagerAdapter {
    private final MonthCalendarAdapterHelper helper;
    public int mSelectedRow;
    public int mSelcetedDay;

    public MonthCalendarAdapter(Context context, DateManager dateManager) {
        super(context);
        helper = new MonthCalendarAdapterHelper(dateManager);
    }

    public MonthCalendarAdapterHelper getHelper() {
        return helper;
    }

    @Override
    public int getCount() {
        return helper.getCount();
    }

    @Override
    protected int rows() {
        return 6;
    }

    @Override
    protected Calendar firstDay(int position) {
        int[] date = helper.getDateByPosition(position);
        return CalendarAdapterHelper.firstCell(date[0], date[1]);
    }

    @Override
    protected boolean inPage(int position, Calendar day) {
        int[] date = helper.getDateByPosition(position);
        return day.get(Calendar.YEAR) == date[0] && day.get(Calendar.MONTH) == date[1];
    }

    @Override
    public void setSelectView(int year, int month, int day) {
        Calendar first = CalendarAdapterHelper.firstCell(year, month);
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(year, month, day);
        mSelectedRow = (int) (Math.round((chosen.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0) / 7);
        mSelcetedDay = day;
        super.setSelectView(year, month, day);
    }
}
