/*
 * Turns epoch timestamps into chat-style labels and fixed date patterns, parses date strings, and
 * times code sections. Each transform method, and formatMessageTime, treats a value whose decimal
 * form is not 13 digits as seconds and multiplies it by 1000. "Now" comes from getTimeInMillis,
 * which adds the offset given to setOffset, so every relative label follows that shared
 * adjustment. The transform methods branch on daysBetween: same day, previous day, within a week,
 * this year, older. The recording methods keep start times in a static map keyed by class name and
 * key.
 */
package com.drarezo.util;

import android.content.Context;

import com.branoro.commonutil.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Milliseconds added to the device clock by getTimeInMillis; it starts at 0.
     */
    private static long offset=0;
    public static void setOffset(long offset) {
        TimeUtil.offset = offset;
    }

    /**
     * Durations in seconds, used by timeTransform to pick a unit.
     */
    private static final long day = 60 * 60 * 24;
    private static final long hour = 60 * 60;
    private static final long minute = 60;
    private static final long second = 1;
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final long DAY_MILLIS = 86400000L;
    private static final String MESSAGE_TIME_FORMAT = "%s %s";
    private static final HashMap<String, Long> RECORDING_MAP = new HashMap();

    public static String transformMessageTime(Context context, long timestamp) {
        // 13 digits is a millisecond epoch for present-day dates, e.g. 1700000000 (10 digits)
        // becomes 1700000000000.
        if (String.valueOf(timestamp).length() != 13) {
            timestamp *= 1000;
        }
        String time;
        long now = getTimeInMillis();
        int diffDay = daysBetween(timestamp, now);
        if (diffDay == 0) { //today
            time = formatDateToHM(timestamp);

        } else if (diffDay == 1) {//yesterday
            time = String.format(MESSAGE_TIME_FORMAT, context.getString(R.string.message_yesterday), formatDateToHM(timestamp));
        } else if (diffDay > 1 && diffDay < 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String[] dayOfWeeks = context.getResources().getStringArray(R.array.message_day_of_week);
            time = String.format(MESSAGE_TIME_FORMAT, dayOfWeeks[dayOfWeek - 1], formatDateToHM(timestamp));
        } else {
            // Timestamps from January 1 of this year on drop the year; a future timestamp
            // (negative diffDay) also lands in this branch.
            long year = getCurrentYear();
            if(timestamp >= year){
                time = formatDateMDHM(timestamp);
            }else{
                time = formatDateToYMDHM(timestamp);
            }
        }
        return time;
    }

    /**
     * 数字时间戳按 transformMessageTime 转换，否则按 yyyy-MM-dd HH:mm:ss 解析后转换，解析失败时返回原字符串
     */
    public static String transformMessageTime2(Context context, String timestamp) {
        String time;
        try {
            long nowL = Long.parseLong(timestamp);
            time = transformMessageTime(context, nowL);
        } catch (Exception e) {
            try {
                DateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                // The parsed value is in milliseconds, so the long overload uses it without
                // scaling.
                long startT = dfs.parse(timestamp).getTime();
                time = transformMessageTime2(context, startT);
            } catch (ParseException e1) {
                e1.printStackTrace();
                time=timestamp;
            }
        }
        return time;
    }

    /**
     * 今天显示 HH:mm，昨天显示“昨天”，一周内显示星期，今年显示 MM-dd，否则显示 yyyy-MM-dd
     */
    public static String transformMessageTime2(Context context, long timestamp) {
        if (String.valueOf(timestamp).length() != 13) {
            timestamp *= 1000;
        }
        String time;
        long now = getTimeInMillis();
        int diffDay = daysBetween(timestamp, now);
        if (diffDay == 0) { //today
            time = formatDateToHM(timestamp);

        } else if (diffDay == 1) {//yesterday
            time = context.getString(R.string.message_yesterday);
        } else if (diffDay > 1 && diffDay < 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String[] dayOfWeeks = context.getResources().getStringArray(R.array.message_day_of_week);
            time = dayOfWeeks[dayOfWeek - 1];
        } else {
            long year = getCurrentYear();
            if(timestamp >= year){
                time = formatMessageTime(timestamp, "MM-dd");
            }else{
                time = formatMessageTime(timestamp, "yyyy-MM-dd");
            }
        }
        return time;
    }

    /**
     * Today is shown on a 12-hour clock with an AM/PM marker, yesterday as the label plus 24-hour
     * time, and every other day, future ones included, as yyyy-MM-dd.
     */
    public static String transformMessageTimeFor12(Context context, long timestamp) {
        if (String.valueOf(timestamp).length() != 13) {
            timestamp *= 1000;
        }
        String time;
        long now = getTimeInMillis();
        int diffDay = daysBetween(timestamp, now);
        if (diffDay == 0) { //today
            time = formatDateToHMFor12(timestamp);

        } else if (diffDay == 1) {//yesterday
            time = context.getString(R.string.message_yesterday) + " " + formatDateToHM(timestamp);
        } else {
            time = formatMessageTime(timestamp, "yyyy-MM-dd");
        }
        return time;
    }

    /**
     * 判断两个日期之间差几天
     */
    public static final int daysBetween(long startTimeInMillis, long endTimeInMillis) {
        // Subtracting (DAY_MILLIS - rawOffset) shifts each instant by the zone's raw offset, up to
        // a whole day, so dividing by DAY_MILLIS counts local midnights. In UTC+8, 23:00 and 01:00
        // the next day are two hours apart but give 1. The raw offset leaves daylight saving out.
        long startDayTime = startTimeInMillis - (DAY_MILLIS - Calendar.getInstance().getTimeZone().getRawOffset());
        long endDayTime = endTimeInMillis - (DAY_MILLIS - Calendar.getInstance().getTimeZone().getRawOffset());

        return (int) (endDayTime / DAY_MILLIS - startDayTime / DAY_MILLIS);
    }

    public static String timeTransform(Context context,long timestamp) {

        if (String.valueOf(timestamp).length() != 13) {
            timestamp *= 1000;
        }
        String[] timeArray = context.getResources().getStringArray(R.array.message_reminder_tip);
        String time = "";
        long now = getTimeInMillis();
        // Seconds elapsed: 7500 gives 7500 / 3600 = 2 followed by timeArray[2]; a future timestamp
        // gives a negative value and so timeArray[0]. The array needs four entries.
        long unit = (now - timestamp) / 1000;
        if (unit < minute) {
            time = timeArray[0];

        } else if (unit >= minute && unit < hour) {
            time = (unit / minute) + timeArray[1];

        } else if (unit >= hour && unit < day) {
            time = (unit / hour) + timeArray[2];

        } else if (unit >= day) {
            time = (unit / day) + timeArray[3];

        } else {
            time = timeArray[0];
        }
        return time;
    }

    public static long getTimeInMillis() {
        // Current system time plus the shared offset.
        return Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis()+offset;
    }

    public static String formatMessageTime(long timestamp, String pattern) {
        // The same scaling as in the transform methods, so values already in milliseconds pass
        // through unchanged.
        if (String.valueOf(timestamp).length() != 13) {
            timestamp *= 1000;
        }
        DateFormat dfs = new SimpleDateFormat(pattern, Locale.getDefault());
        dfs.setTimeZone(TimeZone.getDefault());
        return dfs.format(timestamp);
    }

    public static String formatDate(long time) {
        return formatMessageTime(time, "MM-dd HH:mm");
    }
    public static String formatDateYMD(long time) {
        return formatMessageTime(time, "yyyy-MM-dd");
    }

    public static String formatDateMDHM(long time) {
        return formatMessageTime(time, "MM-dd HH:mm");
    }

    public static String formatDateToYMDHM(long time) {
        return formatMessageTime(time, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateToHM(long time) {
        return formatMessageTime(time, "HH:mm");
    }

    public static String formatDateToHMFor12(long time) {
        return formatMessageTime(time, "a hh:mm");
    }

    public static String formatDateToYMDHMS(long time) {
        return formatMessageTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateToYM(long time) {
        return formatMessageTime(time, "yyyy-MM");
    }

    public static Date stringToDate(String strTime, String formatType) {
        // Null or empty format falls back to yyyy-MM-dd HH:mm:ss; an unparseable string yields the
        // current date, not null.
        if (formatType == null || ("").equals(formatType)) {
            formatType = PATTERN;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(formatType, Locale.getDefault());
        try {
            return formatter.parse(strTime);
        } catch (ParseException e) {
            return new Date();
        }
    }

    //性能记录start
    public static void startRecording(Class clazz, String key) {
        // Starting again with the same class and key overwrites the earlier start time.
        RECORDING_MAP.put(getRecordingKey(clazz, key), System.currentTimeMillis());
    }

    public static long endRecording(Class clazz, String key) {
        long result = 0;
        String recordingKey = getRecordingKey(clazz, key);
        // Without a matching start it returns 0; the entry is removed, so a second end call for
        // the same key also returns 0.
        if (RECORDING_MAP.containsKey(recordingKey)) {
            result = System.currentTimeMillis() - RECORDING_MAP.get(recordingKey);
            RECORDING_MAP.remove(recordingKey);
        }
        return result;
    }

    private static String getRecordingKey(Class clazz, String key) {
        return clazz.getName() + "-" + key;
    }

    private static long getCurrentYear() {
        int year;
        Calendar c;
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR); //获取年份

        // Midnight on January 1 of the current year in the default time zone, used as the lower
        // bound for "this year".
        c.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        return c.getTimeInMillis();
    }

}
