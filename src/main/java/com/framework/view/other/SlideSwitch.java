package com.framework.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track with a knob that a tap moves across; SlideListener hears open and
 * close. Shape 1 is square, 2 round.
 */
public class SlideSwitch extends View implements View.OnClickListener {

    public interface SlideListener {
        void open();

        void close();
    }

    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mColorTheme = Color.parseColor("#ff00ee00");
    private int mShape = SHAPE_RECT;
    private boolean mOpen;
    private SlideListener mListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setShapeType(int shapeType) {
        mShape = shapeType;
        invalidate();
    }

    public void setColorTheme(int color) {
        mColorTheme = color;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    /**
     * Sets the state, telling the listener.
     */
    public void setState(boolean open) {
        mOpen = open;
        invalidate();
        if (mListener != null) {
            if (open) {
                mListener.open();
            } else {
                mListener.close();
            }
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    @Override
    public void onClick(View v) {
        setState(!mOpen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = mShape == SHAPE_CIRCLE ? h / 2f : 0;
        mPaint.setColor(mOpen ? mColorTheme : Color.LTGRAY);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        int gap = Math.max(2, h / 10);
        float knob = h - 2 * gap;
        float left = mOpen ? w - gap - knob : gap;
        mPaint.setColor(Color.WHITE);
        mRect.set(left, gap, left + knob, gap + knob);
        float knobRadius = mShape == SHAPE_CIRCLE ? knob / 2f : 0;
        canvas.drawRoundRect(mRect, knobRadius, knobRadius, mPaint);
    }
}
