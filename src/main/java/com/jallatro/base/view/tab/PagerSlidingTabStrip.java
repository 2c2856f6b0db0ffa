package com.jallatro.base.view.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one tab per page, titled from the adapter's page titles. A tap selects
 * the page and is reported to the Listener (screens open a filter window under the tab). A tab may
 * carry an arrow on its right (the filter window's state) and a dot on its left (a filter is set).
 * The current tab is underlined and drawn in the accent colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** A tap on the tab at position. */
    public interface Listener {
        void onListener(int position);
    }

    private static final int SELECTED_COLOR = 0xFF2D7FF9;
    private static final int NORMAL_COLOR = 0xFF666666;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private Listener listener;
    private int currentPosition = 0;
    private float currentOffset = 0f;
    private int textSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(SELECTED_COLOR);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(this);
        currentPosition = pager.getCurrentItem();
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tab(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /** The titles again, from the adapter (counts in them changed). */
    public void updateTabText() {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount() && i < adapter.getCount(); i++) {
            tab(i).setText(adapter.getPageTitle(i));
        }
    }

    /** An arrow drawable on the right of the tab at index. */
    public void setTabArrow(int index, int drawableRes) {
        TextView tab = tab(index);
        if (tab != null) {
            Drawable[] d = tab.getCompoundDrawables();
            tab.setCompoundDrawablesWithIntrinsicBounds(d[0], null, ContextCompat.getDrawable(getContext(), drawableRes), null);
        }
    }

    /** A dot on the left of the tab at index. */
    public void setTextLeftDrawableByIndex(int index) {
        TextView tab = tab(index);
        if (tab != null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(SELECTED_COLOR);
            int size = indicatorHeight * 3;
            dot.setSize(size, size);
            Drawable[] d = tab.getCompoundDrawables();
            tab.setCompoundDrawablesWithIntrinsicBounds(dot, null, d[2], null);
        }
    }

    public void removeTextLeftDrawableByIndex(int index) {
        TextView tab = tab(index);
        if (tab != null) {
            Drawable[] d = tab.getCompoundDrawables();
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null, d[2], null);
        }
    }

    private TextView tab(int index) {
        return index >= 0 && index < tabsContainer.getChildCount() ? (TextView) tabsContainer.getChildAt(index) : null;
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                    if (listener != null) {
                        listener.onListener(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tab(i).setTextColor(i == currentPosition ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        currentOffset = 0f;
        updateTabColors();
        invalidate();
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }
}
