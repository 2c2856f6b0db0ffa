package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red dot drawn over the home tabs (new things to see).
 */
public class BounceCircle extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BounceCircle(Context context) {
        this(context, null);
    }

    public BounceCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xf5, 0x4d, 0x4d));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
