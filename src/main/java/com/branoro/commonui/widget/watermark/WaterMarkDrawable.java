package com.branoro.commonui.widget.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background that repeats a text (the user's name and number) across its bounds, slanted and
 * faint, so screenshots of a chat show who took them.
 */
public class WaterMarkDrawable extends Drawable {

    private static final float DEGREES = -30f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    public WaterMarkDrawable(String text) {
        this.text = text == null ? "" : text;
        paint.setColor(Color.argb(0x26, 0x80, 0x80, 0x80));
        paint.setTextSize(36f);
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (text.isEmpty() || bounds.isEmpty()) {
            return;
        }
        float textWidth = paint.measureText(text);
        float stepX = textWidth + 120f;
        float stepY = paint.getTextSize() * 5;
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        canvas.save();
        canvas.rotate(DEGREES, bounds.exactCenterX(), bounds.exactCenterY());
        int row = 0;
        for (float y = bounds.centerY() - diagonal; y < bounds.centerY() + diagonal; y += stepY, row++) {
            float start = bounds.centerX() - diagonal + (row % 2) * stepX / 2;
            for (float x = start; x < bounds.centerX() + diagonal; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
