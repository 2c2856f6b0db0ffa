/*
 * Abstract contract for calendar color themes: nine methods, each returning a color int, all of
 * which DPBaseTheme implements with fixed values.
 */
package com.framework.view.calendar.bizs.themes;

public abstract class DPTheme {
    public abstract int colorBG();
    public abstract int colorBGCircle();
    public abstract int colorTitle();

    public abstract int colorTitleBG();

    public abstract int colorToday();

    public abstract int colorG();

    public abstract int colorF();

    public abstract int colorWeekend();

    public abstract int colorHoliday();

}
