package com.branoro.schedule.widget.calendarexaple;

import com.branoro.schedule.adapter.CalendarAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/** The month calendar: one page a month, this month in the middle, today chosen at first. */
public class CalendarDateView extends ViewPager {
    private static final int MONTHS = 1200;

    private final SparseArray<CalendarView> views = new SparseArray<>();
    private CalendarAdapter<?> adapter;
    private CalendarView.OnItemClickListener listener;
    private final int thisYear;
    private final int thisMonth;

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        thisYear = now.get(Calendar.YEAR);
        thisMonth = now.get(Calendar.MONTH) + 1;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CalendarView view = views.get(position);
                if (view != null) {
                    view.select(view.positionOf(1));
                }
            }
        });
    }

    public void setAdapter(CalendarAdapter<?> adapter) {
        this.adapter = adapter;
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MONTHS;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int offset = position - MONTHS / 2;
                int months = thisYear * 12 + thisMonth - 1 + offset;
                CalendarView view = new CalendarView(getContext(), months / 12, months % 12 + 1);
                view.setOnItemClickListener(listener);
                view.setAdapter(CalendarDateView.this.adapter);
                if (offset == 0) {
                    view.select(view.positionOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
                }
                container.addView(view);
                views.put(position, view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                views.remove(position);
            }
        });
        setCurrentItem(MONTHS / 2, false);
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        this.listener = listener;
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setOnItemClickListener(listener);
        }
    }

    /** The month shown now. */
    public CalendarView getCurrentView() {
        return views.get(getCurrentItem());
    }

    /** Redraws the months with the adapter's data. */
    public void notifyDataSetChanged() {
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 7 * 6, MeasureSpec.EXACTLY));
    }
}
