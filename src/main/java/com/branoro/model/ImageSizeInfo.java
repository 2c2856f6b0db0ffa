package com.branoro.model;

import android.widget.ImageView;

/**
 * The size to show a picture of a message at, and how to fit it.
 */
public class ImageSizeInfo {

    public int width;
    public int height;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public ImageSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ImageSizeInfo(int width, int height, ImageView.ScaleType scaleType) {
        this(width, height);
        this.scaleType = scaleType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
