/*
 * Shows a download icon, a circular progress ring with a percentage label, or a play icon, chosen
 * by a STATE that callers set directly or derive from a 0–1 progress fraction. Both setState and
 * setProcess route through refresh, which swaps the image drawable to match the state. The draw
 * override paints the percentage text over that image only while progress is in flight. It uses
 * bounds captured in onSizeChanged and the paint and offset prepared once in init.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.solrorix.dc.R;

public class VideoProgressButton extends AppCompatImageView {

    /**
     * Created lazily on the first PROGRESS refresh and reused afterwards, so its diameter stays at
     * the width measured at that moment.
     */
    private CircularProgressDrawable progressDrawable;

    private STATE curState = STATE.START;
    /**
     * Progress fraction where 0 is not started and 1 is finished; refresh forces it to exactly 0
     * or 1 in the START and COMPLETE states.
     */
    private float process = 0f;
    /**
     * Ring thickness in pixels, converted from 4dp in init.
     */
    private int strokeWidth;

    private Paint textPaint;
    private Rect bounds;
    private int offsetY;

    /**
     * Label size in dp, turned into textSize pixels by dip2px.
     */
    private int tipTextSize = 16;
    private boolean showText = true;
    private int textSize;
    private int strokeColor;

    private static final int LOADING_TEXT_COLOR = Color.WHITE;
    private static final int LOADING_TEXT_SIZE = 16;

    /**
     * Icon shown in START; COMPLETE uses completeDrawableRes instead.
     */
    private int startDrawableRes = R.drawable.chat_video_download;
    private int completeDrawableRes = R.drawable.chat_video_play;

    public VideoProgressButton(Context context) {
        super(context);
        init(context);
    }

    public VideoProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoProgressButton(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public enum STATE {
        START, PROGRESS, COMPLETE, ERROR,
    }


    private void init(Context context) {
        strokeColor = Color.WHITE;
        strokeWidth = dip2px(context, 4);

        textSize = dip2px(context, tipTextSize);

        textPaint = new Paint();
        textPaint.setColor(LOADING_TEXT_COLOR);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        // Vertical offset that roughly centers the percentage text on the baseline
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        offsetY = (int) (Math.ceil(fm.leading - fm.ascent) - 6) / 2;

    }


    public void setState(STATE state) {
        this.curState = state;
        refresh();
    }

    public STATE getState() {
        return curState;
    }

    /**
     * Maps the fraction to a state: 0 gives START, 0.3 gives PROGRESS, and 1.2 gives COMPLETE,
     * after which refresh clamps process back to 1. A negative value is stored but leaves the
     * state unchanged.
     */
    public void setProcess(float process) {
        this.process = process;
        if (process == 0f) {
            curState = STATE.START;
        } else if (process > 0f && process < 1f) {
            curState = STATE.PROGRESS;
        } else if (process >= 1f) {
            curState = STATE.COMPLETE;
        }
        refresh();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drawing rect in view coordinates; draw centers the label on it.
        bounds = new Rect();
        getDrawingRect(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Only mid-progress shows a label, so START, COMPLETE and ERROR draw just the image.
        if (curState == STATE.PROGRESS && process >= 0f && process < 1f && showText) {
            // Truncates rather than rounds, so 0.456 shows as "45%".
            String str = ((int) (process * 100)) + "%";
            final float textLength = textPaint.measureText(str);
            // Shifts left by half the measured width to center the text horizontally; offsetY
            // lowers the baseline so the glyphs sit near the vertical center.
            canvas.drawText(str, bounds.centerX() - textLength / 2, bounds.centerY() + offsetY, textPaint);
        }
    }

    private void refresh() {
        // ERROR has no case, so the previously shown image remains.
        switch (curState) {
            case START:
                process = 0f;
                setImageResource(startDrawableRes);
                break;
            case COMPLETE:
                process = 1f;
                setImageResource(completeDrawableRes);
                break;
            case PROGRESS:
                if (progressDrawable == null) {
                    progressDrawable = new CircularProgressDrawable(getMeasuredWidth(), strokeWidth, strokeColor);
                }
                // The drawable is pushed the current fraction on every update, then invalidated so
                // the ring redraws even when the same drawable is already set.
                progressDrawable.setProcess(process);
                setImageDrawable(progressDrawable);
                progressDrawable.invalidateSelf();
                break;
        }
    }

    public static int dip2px(Context context, float dipValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.0, 4dp gives
            // 8.5 and becomes 8. If resources cannot be read, the raw dp value is returned
            // unscaled.
            return (int) (dipValue * scale + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
            return (int) dipValue;
        }
    }
}
