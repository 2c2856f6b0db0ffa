/*
 * Groups one day's weekday and day labels with its list of TimeInfo entries.
 */
package com.jallatro.order.module.apply.model;

import java.util.List;

public class DayInfo {

    public String weekDay;
    public String dayStr;
    public String day;
    public List<TimeInfo> times;
}
