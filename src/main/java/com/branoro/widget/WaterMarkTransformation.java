/*
 * Glide bitmap transformation that writes text onto the bottom-right corner of an image, in white
 * fill with a half-transparent gray outline. Padding and font size are fractions of the bitmap
 * width, so the mark scales with the image. One string is drawn on its own; otherwise array
 * entries are stacked upward from the corner. Both paints are static and resized for each bitmap,
 * which is why transform locks on the class.
 */
package com.branoro.widget;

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

    private static final double FONT_SIZE_SCALE = 0.032;
    private static final double WIDTH_RIGHT_PADDING_SCALE = 0.032;
    private static final double HEIGHT_BOTTOM_PADDING_SCALE = 0.016;

    /**
     * Right-aligned, so the x passed to drawText is where each line ends.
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
        paintStroke.setStrokeWidth(2);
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

    private Bitmap addWaterMark(Bitmap srcBitmap) {
        final int width = srcBitmap.getWidth();
        final int height = srcBitmap.getHeight();

        // Every size derives from width, including the bottom padding. For a 1000px-wide bitmap
        // this gives 32px right padding, 16px bottom padding and a 32px font.
        final int width_right_padding = (int) (width * WIDTH_RIGHT_PADDING_SCALE);
        final int height_bottom_padding = (int) (width * HEIGHT_BOTTOM_PADDING_SCALE);
        final int fontSize = (int) (width * FONT_SIZE_SCALE);

        paint.setTextSize(fontSize);
        paintStroke.setTextSize(fontSize);

        Canvas canvas = new Canvas(srcBitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        int pointX = width - width_right_padding;
        int pointY = height - height_bottom_padding;

        // A non-empty single string wins; the array is read only when that string is null or
        // empty.
        if (!TextUtils.isEmpty(waterMarkStr)) {
            drawWaterMark(canvas, waterMarkStr, pointX, pointY);
        } else if (waterMarkStrs != null) {
            // Lines are stacked upward from the bottom-right corner
            for (String str : waterMarkStrs) {
                drawWaterMark(canvas, str, pointX, pointY);
                // Each line rises by fontSize plus 8px, which is 40px at a 1000px width. The loop
                // stops once the next baseline would fall above one font height, so a top line is
                // not drawn past the image edge.
                pointY -= fontSize + 8;
                if (pointY < fontSize) {
                    break;
                }
            }
        }
        return srcBitmap;
    }


    private void drawWaterMark(Canvas canvas, String text, int pointX, int pointY) {
        // Text is drawn only at positive coordinates, so a bitmap too narrow or short for the
        // padding gets no mark.
        if (pointX > 0 && pointY > 0) {
            MLog.i("waterMark on (" + pointX + "," + pointY + ") ");
            // The outline goes down first and the fill on top, leaving a thin gray border around
            // white glyphs.
            canvas.drawText(text, pointX, pointY, paintStroke);
            canvas.drawText(text, pointX, pointY, paint);
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and requested output size are ignored; the same bitmap comes back with the mark
        // drawn on it. The shared paints are resized per bitmap, so loader threads draw one at a
        // time.
        synchronized (WaterMarkTransformation.class) {
            return addWaterMark(toTransform);
        }
    }

    // The timestamp makes every key unique, so results are never reused from the cache
    public String getId() {
        // Only the single string enters the key, so for the array constructor it reads as "null"
        // followed by the time.
        return "com.branoro.glide.WaterMarkTransformation" + waterMarkStr + new Date().getTime();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes());
    }
}
