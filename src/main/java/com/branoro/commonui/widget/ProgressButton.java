package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The button of an app or file that can be downloaded: in the normal state (0) a filled button,
 * while downloading (1) the part done is filled, when opened/installed (3) an outlined button,
 * and (4) a plain disabled label.
 */
public class ProgressButton extends AppCompatTextView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_OPEN = 3;
    public static final int STATE_DISABLED = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = STATE_NORMAL;
    private int progress;
    private int color = Color.rgb(0x2d, 0x8c, 0xf0);

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        applyState();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        applyState();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Shows the download as done to progress percent; the button takes the downloading state. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.state = STATE_DOWNLOADING;
        applyState();
        invalidate();
    }

    public void setCurrentText(int resId) {
        setText(resId);
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    private void applyState() {
        setEnabled(state != STATE_DISABLED);
        setTextColor(state == STATE_NORMAL ? Color.WHITE : state == STATE_DISABLED ? Color.GRAY : color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = getHeight() / 2f;
        paint.setColor(color);
        switch (state) {
            case STATE_NORMAL:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
            case STATE_DOWNLOADING:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(rect, radius, radius, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(0x40);
                canvas.save();
                canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
                canvas.drawRoundRect(rect, radius, radius, paint);
                canvas.restore();
                paint.setAlpha(0xff);
                break;
            case STATE_OPEN:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
            default:
                break;
        }
        super.onDraw(canvas);
    }
}
