package com.branoro.schedule.widget.calendarexaple;

import java.util.Calendar;

/** A day cell of the month view: its date (moth is 1-12) and mothFlag (-1 previous month, 0 this month, 1 next month). */
public class CalendarBean {
    public int year;
    public int moth;
    public int day;
    public int week;
    public int mothFlag;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }

    public boolean isToday() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == moth && now.get(Calendar.DAY_OF_MONTH) == day;
    }

    /** "yyyy-MM-dd". */
    public String getDate() {
        return String.format(java.util.Locale.US, "%d-%02d-%02d", year, moth, day);
    }
}
