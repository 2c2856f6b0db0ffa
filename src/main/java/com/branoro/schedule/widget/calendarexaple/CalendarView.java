package com.branoro.schedule.widget.calendarexaple;

import com.branoro.schedule.adapter.CalendarAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** One month: six rows of seven day cells from the Sunday before the month's first day. */
public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        /** A cell that was selected is no longer. */
        void resetView(View view);

        /** A cell is drawn (again). */
        void beforeItemChange(View view, int position, CalendarBean bean);

        /** A cell was chosen. */
        void onItemClick(View view, int position, CalendarBean bean);
    }

    private final int year;
    private final int month;
    private final List<CalendarBean> beans = new ArrayList<>();
    private CalendarAdapter<?> adapter;
    private OnItemClickListener listener;
    private int selected = -1;

    /** The month (month 1-12). */
    public CalendarView(Context context, int year, int month) {
        super(context);
        this.year = year;
        this.month = month;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int i = 0; i < 42; i++) {
            CalendarBean bean = new CalendarBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            bean.week = c.get(Calendar.DAY_OF_WEEK);
            int diff = (bean.year - year) * 12 + bean.moth - month;
            bean.mothFlag = diff < 0 ? -1 : diff > 0 ? 1 : 0;
            beans.add(bean);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** (Re)draws the cells from the adapter. */
    public void setAdapter(CalendarAdapter<?> adapter) {
        this.adapter = adapter;
        for (int i = 0; i < beans.size(); i++) {
            final int position = i;
            View old = i < getChildCount() ? getChildAt(i) : null;
            View cell = adapter.getView(old, this, beans.get(i));
            if (old == null) {
                addViewInLayout(cell, i, cell.getLayoutParams() == null ? generateDefaultLayoutParams() : cell.getLayoutParams(), true);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(position);
                    }
                });
            }
            if (listener != null) {
                listener.beforeItemChange(cell, i, beans.get(i));
            }
        }
        requestLayout();
    }

    /** The cell of a day of this month, or -1. */
    public int positionOf(int day) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).mothFlag == 0 && beans.get(i).day == day) {
                return i;
            }
        }
        return -1;
    }

    public void select(int position) {
        if (position < 0) {
            return;
        }
        if (selected >= 0 && listener != null) {
            listener.resetView(getChildAt(selected));
            listener.beforeItemChange(getChildAt(selected), selected, beans.get(selected));
        }
        selected = position;
        if (listener != null) {
            listener.onItemClick(getChildAt(position), position, beans.get(position));
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / 7;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, cell * 6);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            int x = (i % 7) * cell;
            int y = (i / 7) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
