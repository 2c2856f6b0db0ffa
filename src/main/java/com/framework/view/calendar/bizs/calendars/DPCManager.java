package com.framework.view.calendar.bizs.calendars;

import com.framework.view.calendar.entities.DPInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The days of a month as the calendar views show them, and the dates marked as chosen.
 * Dates are "yyyy-M-d", months "yyyy-M".
 */
public final class DPCManager {

    private static final DPCManager INSTANCE = new DPCManager();
    private final Set<String> mDecorBG = new HashSet<>();

    private DPCManager() {
    }

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    /**
     * The dates (or months) drawn as chosen.
     */
    public void setDecorBG(List<String> dates) {
        mDecorBG.clear();
        if (dates != null) {
            mDecorBG.addAll(dates);
        }
    }

    public boolean isDecorBG(String date) {
        return mDecorBG.contains(date);
    }

    /**
     * Six weeks of seven days (Sunday first); days outside the month have an empty strG.
     */
    public DPInfo[][] obtainDPInfo(int year, int month) {
        DPInfo[][] info = new DPInfo[6][7];
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 42; i++) {
            DPInfo item = new DPInfo();
            int day = i - offset + 1;
            item.isDay = day >= 1 && day <= days;
            item.strG = item.isDay ? String.valueOf(day) : "";
            item.isWeekend = i % 7 == 0 || i % 7 == 6;
            item.isToday = item.isDay && today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month - 1
                    && today.get(Calendar.DAY_OF_MONTH) == day;
            item.isDecorBG = item.isDay && isDecorBG(year + "-" + month + "-" + day);
            info[i / 7][i % 7] = item;
        }
        return info;
    }

    /**
     * Every date from start to end (either order), both included.
     */
    public static List<String> datesBetween(int[] start, int[] end) {
        Calendar a = Calendar.getInstance();
        a.clear();
        a.set(start[0], start[1] - 1, start[2]);
        Calendar b = Calendar.getInstance();
        b.clear();
        b.set(end[0], end[1] - 1, end[2]);
        if (a.after(b)) {
            Calendar t = a;
            a = b;
            b = t;
        }
        List<String> dates = new ArrayList<>();
        while (!a.after(b)) {
            dates.add(a.get(Calendar.YEAR) + "-" + (a.get(Calendar.MONTH) + 1) + "-" + a.get(Calendar.DAY_OF_MONTH));
            a.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
