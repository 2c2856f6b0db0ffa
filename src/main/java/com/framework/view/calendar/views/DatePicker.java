package com.framework.view.calendar.views;

import android.content.Context;

import com.framework.view.calendar.bizs.calendars.DPCManager;
import com.framework.view.calendar.entities.DPInfo;

import java.util.Calendar;
import java.util.List;

/**
 * The days of a month, a week a row from Sunday, to pick from; previous and next change the
 * month. Dates are "yyyy-M-d".
 */
public class DatePicker extends CalendarGridView {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private int mYear;
    private int mMonth;
    private DPInfo[][] mInfo;

    public DatePicker(Context context) {
        super(context);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    public void setDate(int year, int month) {
        mYear = year;
        mMonth = month;
        mInfo = DPCManager.getInstance().obtainDPInfo(year, month);
        mChosen.clear();
        for (DPInfo[] week : mInfo) {
            for (DPInfo day : week) {
                if (day.isDecorBG) {
                    mChosen.add(mYear + "-" + mMonth + "-" + day.strG);
                }
            }
        }
        invalidate();
    }

    @Override
    protected int rows() {
        return 6;
    }

    @Override
    protected int columns() {
        return 7;
    }

    @Override
    protected String title() {
        return mYear + "-" + mMonth;
    }

    @Override
    protected String[] header() {
        return WEEK;
    }

    @Override
    protected String cellText(int row, int column) {
        return mInfo[row][column].strG;
    }

    @Override
    protected String cellValue(int row, int column) {
        DPInfo info = mInfo[row][column];
        return info.isDay ? mYear + "-" + mMonth + "-" + info.strG : null;
    }

    @Override
    protected boolean isToday(int row, int column) {
        return mInfo[row][column].isToday;
    }

    @Override
    protected void previous() {
        if (mMonth == 1) {
            setDate(mYear - 1, 12);
        } else {
            setDate(mYear, mMonth - 1);
        }
    }

    @Override
    protected void next() {
        if (mMonth == 12) {
            setDate(mYear + 1, 1);
        } else {
            setDate(mYear, mMonth + 1);
        }
    }

    @Override
    protected List<String> between(String from, String to) {
        return DPCManager.datesBetween(parts(from), parts(to));
    }
}
