package com.drarezo.sticker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.drarezo.sticker.R;

/**
 * The download button of a sticker package: a label, and while downloading (state 1) the part
 * done filled in from the left.
 */
public class StickerProgressButton extends AppCompatTextView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NORMAL;
    private int progress;

    public StickerProgressButton(Context context) {
        this(context, null);
    }

    public StickerProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.sticker_progress));
    }

    public int getState() {
        return state;
    }

    /** STATE_NORMAL drops the progress. */
    public void setState(int state) {
        this.state = state;
        if (state == STATE_NORMAL) {
            progress = 0;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Percent done (0-100); shows the downloading state. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.state = STATE_DOWNLOADING;
        invalidate();
    }

    public void setCurrentText(int resId) {
        setText(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_DOWNLOADING && progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
