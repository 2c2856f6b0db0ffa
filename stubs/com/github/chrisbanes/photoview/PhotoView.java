package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the PhotoView library's zoomable image view: an image view (zoomed by setScale,
 * no pinch zoom) that reports taps with their position to its OnViewTapListener.
 */
public class PhotoView extends AppCompatImageView {
    private OnViewTapListener onViewTapListener;
    private float downX;
    private float downY;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoViewAttacher getAttacher() {
        return new PhotoViewAttacher(this);
    }

    /** The zoom of the picture; 1 is the picture fitted to the view. */
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onViewTapListener != null) {
            onViewTapListener.onViewTap(this, downX, downY);
            return true;
        }
        return handled;
    }
}
