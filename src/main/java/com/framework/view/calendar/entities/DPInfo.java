/*
 * Carries the display state of one calendar day and has no logic of its own: the strG and strF
 * texts, a shift alias, status flags, and flags for which border lines and background to draw.
 */
package com.framework.view.calendar.entities;

/**
 * 日期装饰信息
 */
public class DPInfo {
    public boolean isDay;
    public String strG;
    public String strF;
    public String shiftAlias;
    public boolean isDeferred;
    public boolean isHoliday;
    public boolean isWeekend;
    public boolean isFestival;
    public boolean isSolarTerms;
    public boolean isOnTime;
    public boolean isNotOnTime;
    public boolean isToday;

    public boolean isDecorT;//上线条
    public boolean isDecorL;//左侧线
    public boolean isDecorR;//右侧线
    public boolean isDecorTL;//左上线
    public boolean isDecorTR;//右上线
    public boolean isDecorBG;//日期背景
}
