package com.branoro.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.branoro.im.sdk.model.IMMessage;

/**
 * The map picture of a location message: a fixed 240 x 150 dp view, so the static map is asked
 * for in that size.
 */
public class ChatLocationTarget extends ImageViewTarget<Drawable> {

    private static final int WIDTH_DP = 240;
    private static final int HEIGHT_DP = 150;

    private final IMMessage message;
    private final int width;
    private final int height;

    public ChatLocationTarget(ImageView view, IMMessage message) {
        super(view);
        this.message = message;
        float density = view.getResources().getDisplayMetrics().density;
        this.width = Math.round(WIDTH_DP * density);
        this.height = Math.round(HEIGHT_DP * density);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public IMMessage getMessage() {
        return message;
    }

    @Override
    protected void setResource(@Nullable Drawable resource) {
        view.setImageDrawable(resource);
    }
}
