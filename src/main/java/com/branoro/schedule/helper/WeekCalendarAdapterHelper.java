package com.branoro.schedule.helper;

import com.branoro.schedule.util.DateManager;

import java.util.Calendar;

/** The week pages: one a week (Sunday to Saturday) from the week of the first year's first day. */
public class WeekCalendarAdapterHelper extends CalendarAdapterHelper {
    private static final long DAY = 24L * 3600 * 1000;

    public WeekCalendarAdapterHelper(DateManager dateManager) {
        super(dateManager);
    }

    private static long start() {
        return firstCell(STARTYEAR, Calendar.JANUARY).getTimeInMillis();
    }

    public int getCount() {
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(dateManager.getEndYear(), Calendar.DECEMBER, 31);
        return (int) ((end.getTimeInMillis() - start()) / DAY / 7) + 1;
    }

    public int getWeekPosition(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return (int) (Math.round((c.getTimeInMillis() - start()) / (double) DAY) / 7);
    }

    /** The Sunday of a page. */
    public Calendar getFirstDay(int position) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start());
        c.add(Calendar.DAY_OF_MONTH, position * 7);
        return c;
    }

    /** The title of a page: its Sunday's month, e.g. "2026-12". */
    public String getDateStrByPosition(int position) {
        Calendar c = getFirstDay(position);
        return String.format(java.util.Locale.US, "%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }
}
