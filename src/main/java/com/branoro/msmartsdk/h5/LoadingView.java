/*
 * Draws a loading screen with a title line centred above a horizontal rounded progress bar and a
 * second line centred below it. setText and setPercent only store values and call invalidate.
 * onDraw recomputes all geometry from the current view size on every pass.
 */
package com.branoro.msmartsdk.h5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View{
    private String mText1;
    private String mText2;
    private float mW;
    private float mH;
    private final float BAR_H = 50;
    private final float RADIUS = BAR_H * 2;
    private float mYGauge;
    private float mXGauge;
    private int mCount;
    private final int REFRESH_DELAY = 500;
    private float mPercent = 0;
    private float mStartAngle = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mBounds = new Rect();

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both strings must be non-null before the first draw, because onDraw measures them.
     */
    public void setText(String text1, String text2){
        mText1 = text1;
        mText2 = text2;
        invalidate();
    }

    public void finish(){
    }

    public void setPercent(int percent){
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mW = getWidth();
        mH = getHeight();
        mXGauge = mW / 20;
        // The bar is 50 px high, centred vertically, with a margin of one twentieth of the width
        // on each side. Example: a 1000x600 view gives x from 50 to 950 and y from 275 to 325.
        RectF r = new RectF(mXGauge, mH/2 - BAR_H/2, mW - mXGauge, mH/2 + BAR_H/2);
        mPaint.setColor(0xff333333);
        mPaint.setTextSize(46);
        mPaint.getTextBounds(mText1, 0, mText1.length(), mBounds);
        float textW = mBounds.width();
        float textH = mBounds.height();
        // The title baseline sits its own height plus 30 px above the bar top.
        canvas.drawText(mText1, mW/2 - textW/2, r.top - textH - 30, mPaint);

        mPaint.setColor(0xffd9d9d9);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(r, BAR_H/2, BAR_H/2, mPaint);
        mPaint.setColor(0xff00b0f0);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Example: 40 percent on a bar from 50 to 950 gives 50 + 900 * 40 / 100 = 410. A percent
        // below 0 or above 100 falls outside the bar and collapses the fill to zero width.
        float barLen = r.left + (r.right - r.left) * mPercent / 100;
        if(barLen < r.left || barLen > r.right){
            barLen = r.left;
        }
        // The same rectangle is reused, so the fill keeps the track's height and corner radius.
        r.right = barLen;
        canvas.drawRoundRect(r, BAR_H/2, BAR_H/2, mPaint);

        mPaint.setColor(0xff666666);
        mPaint.setTextSize(40);
        Paint.FontMetricsInt metricsInt = mPaint.getFontMetricsInt();
        mPaint.getTextBounds(mText2, 0, mText2.length(), mBounds);
        textW = mBounds.width();
        textH = mBounds.height();
        // This uses the rectangle after its right edge was trimmed, but only its bottom matters
        // here.
        canvas.drawText(mText2, mW/2 - textW/2, r.bottom + 30 + textH, mPaint);
    }
}
