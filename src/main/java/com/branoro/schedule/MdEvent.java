package com.branoro.schedule;

/** The schedule screens' events. */
public class MdEvent {

    public enum Status {
        Success, Failure
    }

    /** The day shown ("yyyy-MM-dd"); the calendar screen's title follows it. */
    public static class DateEvent {
        private final String date;

        public DateEvent(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }
    }

    /** A title for the calendar screen, as it is. */
    public static class DateEvent2 {
        private final String date;

        public DateEvent2(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }
    }

    /** An entry was added, changed or deleted: the calendars reload (the day of date, "yyyy-MM-dd HH:mm", when given). */
    public static class RequestUpdateScheduleEvent {
        private final Status state;
        private final String date;

        public RequestUpdateScheduleEvent(Status state, String date) {
            this.state = state;
            this.date = date;
        }

        public Status getState() {
            return state;
        }

        public String getDate() {
            return date;
        }
    }
}
