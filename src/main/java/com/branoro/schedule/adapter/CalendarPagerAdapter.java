package com.branoro.schedule.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.schedule.R;
import com.branoro.schedule.listener.OnCalendarClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The pages of the month and week calendars: rows of seven day cells, the chosen day and the days
 * with entries marked; a tap on a day chooses it.
 */
abstract class CalendarPagerAdapter extends PagerAdapter {
    protected final Context context;
    private final SparseArray<ViewGroup> pages = new SparseArray<>();
    private OnCalendarClickListener listener;
    private List<String> scheduleData = new ArrayList<>();
    protected int selectedYear = -1, selectedMonth, selectedDay;

    CalendarPagerAdapter(Context context) {
        this.context = context;
    }

    /** The rows of a page. */
    protected abstract int rows();

    /** The first day (a Sunday) of a page. */
    protected abstract Calendar firstDay(int position);

    /** Whether a day belongs to the page (days of the next or previous month are dimmed on month pages). */
    protected boolean inPage(int position, Calendar day) {
        return true;
    }

    public void setOncCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    /** The days with entries ("yyyy-M-d"). */
    public void setScheduleData(List<String> data) {
        scheduleData = data == null ? new ArrayList<String>() : data;
        refresh();
    }

    /** Chooses a day (month 0-11). */
    public void setSelectView(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        refresh();
    }

    /** A page became the current one. */
    public void selectMarkView(int position) {
        refresh();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        for (int r = 0; r < rows(); r++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                View cell = LayoutInflater.from(context).inflate(R.layout.item_calendar, row, false);
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            page.addView(row);
        }
        bind(position, page);
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    private void refresh() {
        for (int i = 0; i < pages.size(); i++) {
            bind(pages.keyAt(i), pages.valueAt(i));
        }
    }

    private void bind(int position, ViewGroup page) {
        Calendar day = firstDay(position);
        for (int r = 0; r < rows(); r++) {
            ViewGroup row = (ViewGroup) page.getChildAt(r);
            for (int d = 0; d < 7; d++) {
                final int year = day.get(Calendar.YEAR), month = day.get(Calendar.MONTH), date = day.get(Calendar.DAY_OF_MONTH);
                final int rowIndex = r;
                View cell = row.getChildAt(d);
                TextView text = (TextView) cell.findViewById(R.id.text);
                text.setText(String.valueOf(date));
                boolean selected = year == selectedYear && month == selectedMonth && date == selectedDay;
                text.setBackgroundResource(selected ? R.drawable.background_select_item : R.drawable.background_item);
                text.setTextColor(selected ? 0xffffffff : inPage(position, day) ? 0xff000000 : 0xff9299a1);
                String key = String.format(Locale.US, "%d-%d-%d", year, month + 1, date);
                cell.findViewById(R.id.mark).setVisibility(scheduleData.contains(key) ? View.VISIBLE : View.INVISIBLE);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelected(rowIndex, year, month, date);
                        setSelectView(year, month, date);
                        if (listener != null) {
                            listener.click(v, String.format(Locale.US, "%d-%02d-%02d", year, month + 1, date));
                        }
                    }
                });
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /** A day was tapped, in a row of its page. */
    protected void onSelected(int row, int year, int month, int day) {
    }
}
