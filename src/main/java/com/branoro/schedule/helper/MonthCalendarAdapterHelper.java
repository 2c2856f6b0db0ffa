package com.branoro.schedule.helper;

import com.branoro.schedule.util.DateManager;

/** The month pages: one a month from January of the first year. */
public class MonthCalendarAdapterHelper extends CalendarAdapterHelper {

    public MonthCalendarAdapterHelper(DateManager dateManager) {
        super(dateManager);
    }

    public int getCount() {
        return (dateManager.getEndYear() - STARTYEAR + 1) * 12;
    }

    public int getMonthPosition(int year, int month) {
        return (year - STARTYEAR) * 12 + month;
    }

    /** {year, month} of a page. */
    public int[] getDateByPosition(int position) {
        return new int[]{STARTYEAR + position / 12, position % 12};
    }

    /** The title of a page, e.g. "2026-12". */
    public String getDateStrByPosition(int position) {
        int[] date = getDateByPosition(position);
        return String.format(java.util.Locale.US, "%d-%02d", date[0], date[1] + 1);
    }
}
