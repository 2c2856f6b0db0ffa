package com.branoro.schedule.helper;

import com.branoro.schedule.util.DateManager;

import java.util.Calendar;

/** Positions of the month and week pages in the calendars' span (months are 0-11 as in Calendar). */
public class CalendarAdapterHelper {
    /** The first year of the span (DateManager.initDate sets it). */
    public static int STARTYEAR = Calendar.getInstance().get(Calendar.YEAR) - 5;

    protected final DateManager dateManager;

    public CalendarAdapterHelper(DateManager dateManager) {
        this.dateManager = dateManager;
    }

    /** The first day shown on a month page: the Sunday on or before the month's first day. */
    public static Calendar firstCell(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }
}
