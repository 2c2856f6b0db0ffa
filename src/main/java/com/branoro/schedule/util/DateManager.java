package com.branoro.schedule.util;

import com.branoro.schedule.helper.CalendarAdapterHelper;

import java.util.Calendar;

/** The span of the month and week calendars: so many years before and after this one. */
public class DateManager {
    private final int years;
    private int startYear;
    private int endYear;

    public DateManager(int years) {
        this.years = years;
    }

    /** Sets the span from today's year. */
    public void initDate() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        startYear = year - years;
        endYear = year + years;
        CalendarAdapterHelper.STARTYEAR = startYear;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getEndYear() {
        return endYear;
    }
}
