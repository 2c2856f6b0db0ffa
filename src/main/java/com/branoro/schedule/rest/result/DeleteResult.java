package com.branoro.schedule.rest.result;

/** The answer to deleting an entry (deleteUserCalendar). */
public class DeleteResult extends BaseResult {
}
