package com.branoro.schedule.rest.result;

/** The entries a user made (getUserAllCalendars, by page as text). */
public class CalendarDayResult extends ScheduleResult {
}
