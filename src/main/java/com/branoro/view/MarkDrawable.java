package com.branoro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * One mark of a watermark: its text repeated a number of times in a row, in a light colour, with
 * space around it; WaterMarkDrawable tiles it.
 */
public class MarkDrawable extends Drawable {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;

    /**
     * @param repeat   how often the text stands in a row
     * @param color    "#rrggbb" (a light grey when empty)
     * @param textSize in sp
     */
    public MarkDrawable(String markStr, int repeat, String color, float textSize, Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(1, repeat); i++) {
            sb.append(i > 0 ? "    " : "").append(markStr);
        }
        text = sb.toString();
        paint.setColor(TextUtils.isEmpty(color) ? Color.argb(0x33, 0x99, 0x99, 0x99) : Color.parseColor(color));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int gap = (int) paint.getTextSize();
        width = (int) paint.measureText(text) + gap * 2;
        height = (int) (metrics.bottom - metrics.top) + gap * 2;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, getBounds().left + paint.getTextSize(), getBounds().top + paint.getTextSize() - metrics.top, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(1, width);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.max(1, height);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
