package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** An image view that tells a listener when an image has been set on it. */
public class LoadingImageView extends AppCompatImageView {

    public interface OnLoadImageListener {
        void onLoad();
    }

    private OnLoadImageListener onLoadImageListener;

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
}
