package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that tells a listener when an image has been set on it, and shades the part of
 * the image still loading while a download is under way (setPercent, 0 to 1).
 */
public class LoadingImageView extends AppCompatImageView {

    public interface OnLoadImageListener {
        void onLoad();
    }

    private OnLoadImageListener onLoadImageListener;

    /** The share loaded, 0 to 1; 1 shows the image unshaded. */
    private float percent = 1f;

    private final Paint shade = new Paint();

    {
        shade.setColor(0x80000000);
    }

    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLoadImageListener(OnLoadImageListener listener) {
        this.onLoadImageListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && onLoadImageListener != null) {
            onLoadImageListener.onLoad();
        }
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percent < 1f) {
            canvas.drawRect(0, getHeight() * percent, getWidth(), getHeight(), shade);
        }
    }
}
