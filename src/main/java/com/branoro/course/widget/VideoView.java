package com.branoro.course.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The course player's video view: plays under the course controller and keeps the video's size. */
public class VideoView extends android.widget.VideoView {
    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The controller shows this player's state and drives it. */
    public void setMediaController(MediaController controller) {
        controller.setPlayer(this);
    }

    /** The size the video is shown at (it keeps its aspect ratio). */
    public void setVideoScale(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec), getDefaultSize(videoHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
