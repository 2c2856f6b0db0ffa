/*
 * A Glide bitmap transformation that writes watermark text into the bottom-right corner of each
 * loaded image. It takes either one string or an array of lines. transform hands the bitmap to
 * addWaterMark, which sizes the shared paints from the image width and draws each line through
 * drawWaterMark, stacking lines upward. The disk cache key is built from the class name, the
 * single string and the current time.
 */
package com.drarezo.web.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.branoro.common.sdk.log.MLog;

import java.security.MessageDigest;
import java.util.Date;

public class WaterMarkTransformation extends BitmapTransformation {
    private String waterMarkStr;
    private String[] waterMarkStrs;
    private static final double WIDTH_RIGHT_PADDING_SCALE = 0.032;
    private static final double HEIGHT_BOTTOM_PADDING_SCALE = 0.016;
    private static final double FONT_SIZE_SCALE = 0.032;

    /**
     * Shared by all instances. The fill is white text, and paintStroke is drawn first under it as
     * a half-transparent gray outline. Both paints align right, so text ends at the given x.
     */
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint paintStroke;

    static {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);

        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setColor(Color.GRAY);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(2f);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);
        paintStroke.setAlpha(128);
        paintStroke.setTextAlign(Paint.Align.RIGHT);
    }


    public WaterMarkTransformation(Context context, String waterMarkStr) {
        this.waterMarkStr = waterMarkStr;
    }

    public WaterMarkTransformation(Context context, String[] waterMarkStrs) {
        this.waterMarkStrs = waterMarkStrs;
    }


    /**
     * Draws into the incoming bitmap itself and returns it, so that bitmap must be mutable.
     * Paddings and font size all scale with width: for a 1000x800 image the font is 32 px, text
     * ends at x 968 and the first line sits at y 784. Each further line moves up 40 px, and
     * drawing stops once y drops below 32.
     */
    private Bitmap addWaterMark(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int width_right_padding = (int) (width * WIDTH_RIGHT_PADDING_SCALE);
        int height_bottom_padding = (int) (width * HEIGHT_BOTTOM_PADDING_SCALE);

        int fontSize = (int) (width * FONT_SIZE_SCALE);
        paint.setTextSize(fontSize);
        paintStroke.setTextSize(fontSize);

        Canvas canvas = new Canvas(srcBitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, null);

        int pointX = width - width_right_padding;
        int pointY = height - height_bottom_padding;
        // A non-empty single string takes precedence over the line array.
        if (!TextUtils.isEmpty(waterMarkStr)) {
            drawWaterMark(canvas, waterMarkStr, pointX, pointY);
        } else if (waterMarkStrs != null) {
            for (String line : waterMarkStrs) {
                drawWaterMark(canvas, line, pointX, pointY);
                pointY -= (fontSize + 8);
                if (pointY < fontSize) {
                    return srcBitmap;
                }
            }
        }
        return srcBitmap;
    }


    private void drawWaterMark(Canvas canvas, String text, int pointX, int pointY) {
        // Skips text whose anchor would fall at or beyond the top or left edge.
        if (pointX > 0 && pointY > 0) {
            MLog.i("waterMark on (" + pointX + "," + pointY + ") ");
            canvas.drawText(text, pointX, pointY, paintStroke);
            canvas.drawText(text, pointX, pointY, paint);
        }
    }


    /**
     * Ignores outWidth, outHeight and the pool, and returns the same bitmap with the text drawn on
     * it.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The shared paints are resized per bitmap, so loader threads draw one at a time.
        synchronized (WaterMarkTransformation.class) {
            return addWaterMark(toTransform);
        }
    }

    public String getId() {
        //为了确认所有Transformation都会执行，如果Transformation内容变了，但是key不变，从其缓存的bitmap就不会调用transform
        //transform和getid类似于一个equals和hashcode的关系
        return "com.branoro.glide.WaterMarkTransformation" + waterMarkStr + new Date().getTime();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes());
    }
}
