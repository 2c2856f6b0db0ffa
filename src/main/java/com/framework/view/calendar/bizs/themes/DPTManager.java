package com.framework.view.calendar.bizs.themes;

/**
 * The colours the calendar views draw with, from the theme set last.
 */
public final class DPTManager {

    private static final DPTManager INSTANCE = new DPTManager();
    private DPTheme mTheme = new DPBaseTheme();

    private DPTManager() {
    }

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPTheme theme) {
        if (theme != null) {
            mTheme = theme;
        }
    }

    public int colorBG() {
        return mTheme.colorBG();
    }

    public int colorTitleBG() {
        return mTheme.colorTitleBG();
    }

    public int colorTitle() {
        return mTheme.colorTitle();
    }

    public int colorToday() {
        return mTheme.colorToday();
    }

    public int colorG() {
        return mTheme.colorG();
    }

    public int colorWeekend() {
        return mTheme.colorWeekend();
    }
}
