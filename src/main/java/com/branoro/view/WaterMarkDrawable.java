/*
 * Paints a tiled text watermark over its bounds. The constructor renders the text once into a
 * bitmap and installs it as a repeating shader on the paint. setBounds stores the target
 * rectangle, and draw fills a zigzag of rotated strips with that shader. With empty text, the
 * constructor returns before creating the paint or the rectangle. draw, setAlpha, setColorFilter
 * and setBounds each return early on that same check.
 */
package com.branoro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * 对外暴露的视图
 */
public class WaterMarkDrawable extends Drawable {
    private BitmapShader mShader;
    private String mMarkStr;
    private Paint mPaint;
    /**
     * Height of the rendered text, used both as the strip height and as the step between strips in
     * draw.
     */
    private int itemHeight = 0;
    private int bgColor = 0;
    private MarkDrawable mMarkDrawable;
    private RectF mBoundRect;

    public WaterMarkDrawable(String markStr, final String textColor, final float textSize, Context context) {
        if (TextUtils.isEmpty(markStr)) return;
        mMarkStr = markStr;
        mMarkDrawable = new MarkDrawable(markStr, 2, textColor, textSize, context);
        mBoundRect = new RectF();
        //根据文字创建bitmap
        int markWidth = mMarkDrawable.getIntrinsicWidth();
        int markHeight = mMarkDrawable.getIntrinsicHeight();
        itemHeight = markHeight;
        // Bitmap.createBitmap throws if the measured text width or height is 0.
        Bitmap waterMarkBitmap = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(waterMarkBitmap);
        //通过drawable来绘制文字
        mMarkDrawable.setBounds(0, 0, markWidth, markHeight);
        mMarkDrawable.draw(bitmapCanvas);
        //创建shader类，平铺模式REPEAT  水平和竖直两个方向填充
        mShader = new BitmapShader(waterMarkBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        //设置画笔，边缘抗锯齿
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔为填充模式
        mPaint.setStyle(Paint.Style.FILL);
        //给画笔设置shader
        mPaint.setShader(mShader);

    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(mMarkStr)) return;
        if (0 != bgColor) canvas.drawColor(bgColor);
        canvas.save();
        // Moving the origin back by half the bounds, and drawing strips twice the bounds' width,
        // keeps the -8 degree rotation from leaving edges of the area bare.
        canvas.translate(-mBoundRect.right / 2, -mBoundRect.bottom / 2);
        canvas.rotate(-8);
        //针对对角线绘制
        int count = (int) (mBoundRect.bottom / itemHeight) * 2;
        for (int i = 0; i < count; i++) {
            // Even steps move right and odd steps move left by itemHeight, so x swings back and
            // forth instead of drifting.
            if (i % 2 == 0) canvas.translate(itemHeight, itemHeight);
            else canvas.translate(-itemHeight, itemHeight);
            canvas.drawRect(0, 0, mBoundRect.right * 2, itemHeight, mPaint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (TextUtils.isEmpty(mMarkStr)) return;
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (TextUtils.isEmpty(mMarkStr)) return;
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (TextUtils.isEmpty(mMarkStr)) return;
        mBoundRect.set(left, top, right, bottom);
    }
}
