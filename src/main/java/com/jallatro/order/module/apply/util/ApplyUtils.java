/*
 * Normalises a day string and works out the label shown beside it, and renders a double without a
 * trailing ".0". formatTime2MD updates the given DayInfo in place: it rewrites day in the unpadded
 * year-month-day form, sets dayStr to month-day, and sets weekDay to today, tomorrow, the day
 * after, or the weekday name.
 */
package com.jallatro.order.module.apply.util;

import com.jallatro.order.module.apply.model.DayInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ApplyUtils {
    /**
     * 显示（8-9）转换为（周几）；
     *
     * @param dayInfo
     */
    public static void formatTime2MD(DayInfo dayInfo) {
        // Parsing and then formatting with the same unpadded pattern turns a zero-padded input
        // such as month "08" into "8", so day always ends up in one form.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        Date mDate;
        try {
            // If parsing fails, the exception is caught and printed, and day, dayStr and weekDay
            // keep their earlier values.
            mDate = mSimpleDateFormat.parse(dayInfo.day);
            //存储接口的时间格式
            dayInfo.day = mSimpleDateFormat.format(mDate);
            //显示(8-9)
            mSimpleDateFormat.applyPattern("M-d");
            dayInfo.dayStr = mSimpleDateFormat.format(mDate);
            //显示为周几
            Calendar mCanlendar = Calendar.getInstance();//当前日期
            // Only month and day are compared, so a date in another year with the same month and
            // day is also labelled as today.
            if (dayInfo.dayStr.equals(mSimpleDateFormat.format(mCanlendar.getTime()))) {
                dayInfo.weekDay = "今天";
            } else {
                // roll changes the day of the year without carrying into the year, so the last day
                // of the year wraps to the first day of the same year. Because only month and day
                // are compared, this still gives the right month-day for tomorrow.
                mCanlendar.roll(Calendar.DAY_OF_YEAR, 1); // 计算明天
                if (dayInfo.dayStr.equals(mSimpleDateFormat.format(mCanlendar.getTime()))) {
                    dayInfo.weekDay = "明天";
                } else {
                    mCanlendar.roll(Calendar.DAY_OF_YEAR, 1); // 计算后天
                    if (dayInfo.dayStr.equals(mSimpleDateFormat.format(mCanlendar.getTime()))) {
                        dayInfo.weekDay = "后天";
                    } else {
                        // 设置为传入的时间进行比较
                        mCanlendar.setTime(mDate);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
                        // matches the switch below. For example, Wednesday gives 4, then 3, which
                        // selects 周三.
                        int weekday = mCanlendar.get(Calendar.DAY_OF_WEEK) - 1;
                        if (weekday < 0) {
                            weekday = 0;
                        }
                        switch (weekday) {
                            case 0:
                                dayInfo.weekDay = "周日";
                                break;
                            case 1:
                                dayInfo.weekDay = "周一";
                                break;
                            case 2:
                                dayInfo.weekDay = "周二";
                                break;
                            case 3:
                                dayInfo.weekDay = "周三";
                                break;
                            case 4:
                                dayInfo.weekDay = "周四";
                                break;
                            case 5:
                                dayInfo.weekDay = "周五";
                                break;
                            case 6:
                                dayInfo.weekDay = "周六";
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole numbers lose their fraction and everything else keeps it: 3.0 gives "3" through the
     * int cast, and 2.5 gives "2.5".
     */
    public static String double2String(double num) {
        String durationStr;
        if (num == 0 || num % 1 == 0) {
            durationStr = Integer.toString((int) num);
        } else {
            durationStr = Double.toString(num);
        }
        return durationStr;
    }
}
