package com.branoro.news.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A comment's time as people say it: just now, minutes or hours ago, else the date. */
public class ShareTimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String prettyTime(long time) {
        if (time <= 0) {
            return "";
        }
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return "just now";
        } else if (ago < HOUR) {
            return (ago / MINUTE) + " min ago";
        } else if (ago < DAY) {
            return (ago / HOUR) + " h ago";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
