package com.branoro.schedule.adapter;

/** How the lists show an entry's time. */
final class ScheduleTexts {
    private ScheduleTexts() {
    }

    /** "HH:mm-HH:mm" of the times ("yyyy-MM-dd HH:mm:ss"), or "all day". */
    static String timeSpan(int allDay, String start, String end) {
        if (allDay == 1) {
            return "all day";
        }
        return hm(start) + "-" + hm(end);
    }

    private static String hm(String time) {
        return time != null && time.length() >= 16 ? time.substring(11, 16) : "";
    }
}
