package com.framework.view.calendar.views;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The twelve months of a year to pick from; previous and next change the year. Months are
 * "yyyy-M".
 */
public class MonthPicker extends CalendarGridView {

    private int mYear;

    public MonthPicker(Context context) {
        super(context);
        mYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The year shown; the month is where the picker starts (its year is what counts here).
     */
    public void setDate(int year, int month) {
        mYear = year;
        invalidate();
    }

    @Override
    protected int rows() {
        return 4;
    }

    @Override
    protected int columns() {
        return 3;
    }

    @Override
    protected String title() {
        return String.valueOf(mYear);
    }

    @Override
    protected String[] header() {
        return null;
    }

    private int month(int row, int column) {
        return row * 3 + column + 1;
    }

    @Override
    protected String cellText(int row, int column) {
        return month(row, column) + "月";
    }

    @Override
    protected String cellValue(int row, int column) {
        return mYear + "-" + month(row, column);
    }

    @Override
    protected boolean isToday(int row, int column) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == mYear && now.get(Calendar.MONTH) + 1 == month(row, column);
    }

    @Override
    protected void previous() {
        mYear--;
    }

    @Override
    protected void next() {
        mYear++;
    }

    @Override
    protected List<String> between(String from, String to) {
        int[] a = parts(from);
        int[] b = parts(to);
        int start = a[0] * 12 + a[1] - 1;
        int end = b[0] * 12 + b[1] - 1;
        List<String> months = new ArrayList<>();
        for (int m = Math.min(start, end); m <= Math.max(start, end); m++) {
            months.add(m / 12 + "-" + (m % 12 + 1));
        }
        return months;
    }
}
