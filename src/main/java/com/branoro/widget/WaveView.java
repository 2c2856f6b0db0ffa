package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars that rise and fall while a voice message plays.
 */
public class WaveView extends View {

    private static final int BARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2d, 0x7d, 0xf6));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BARS * 2f);
        for (int i = 0; i < BARS; i++) {
            float level = 0.3f + 0.7f * Math.abs((float) Math.sin((phase + i) * 0.6));
            float height = getHeight() * level;
            float left = barWidth * (2 * i + 0.5f);
            canvas.drawRect(left, (getHeight() - height) / 2, left + barWidth, (getHeight() + height) / 2, paint);
        }
        if (getVisibility() == VISIBLE) {
            phase++;
            postInvalidateDelayed(120);
        }
    }
}
