package com.jallatro.base.view.calender;

import com.framework.view.calendar.bizs.themes.DPBaseTheme;

/**
 * The calendar dialogs' look: the framework's default palette with the app's blue title and
 * today marks.
 */
public class CalendarTheme extends DPBaseTheme {
    @Override
    public int colorTitleBG() {
        return 0xff2f86f6;
    }

    @Override
    public int colorToday() {
        return 0x882f86f6;
    }

    @Override
    public int colorF() {
        return 0xee2f86f6;
    }
}
