package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the PageIndicatorView library: a row of dots, one per page, the selected page's
 * dot filled; follows the ViewPager it is given.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private static final int DOT_DP = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
        selection = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = (int) (DOT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(dot * Math.max(1, count * 2 - 1), widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = DOT_DP * getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? 0xFF2D7FF9 : 0xFFBDBDBD);
            canvas.drawCircle(dot / 2 + i * dot * 2, dot / 2, dot / 2, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selection = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
