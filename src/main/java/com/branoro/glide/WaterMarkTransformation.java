/*
 * Glide bitmap transformation that writes a caption string into the bottom-right corner of each
 * decoded bitmap. Glide calls transform, which hands the bitmap to addWaterMark; addWaterMark
 * scales the font and padding from the bitmap width and draws the text twice: a gray
 * half-transparent outline, then a white fill on top. The two static paints hold the shared style
 * and are copied on every call, so setting the text size for one bitmap never changes them. The
 * disk cache key combines the class name, the caption and the current time.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.branoro.common.sdk.log.MLog;

import java.security.MessageDigest;
import java.util.Date;

public class WaterMarkTransformation extends BitmapTransformation {

    private static final double FONT_SIZE_SCALE = 0.032;
    private static final double WIDTH_RIGHT_PADDING_SCALE = 0.032;
    private static final double HEIGHT_BOTTOM_PADDING_SCALE = 0.016;
    private String waterMarkStr;
    private static Paint paint;

    private static Paint paintStroke;

    static {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setColor(Color.GRAY);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(2);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);//设置描边端点样式
        paintStroke.setAlpha(128);
    }

    public WaterMarkTransformation(Context context, String waterMarkStr) {
        this.waterMarkStr = waterMarkStr;
    }

    /**
     * Draws on the bitmap it receives and returns that same object, not a new bitmap from the
     * pool. Example: a 1000x800 bitmap gives a font size of 32 and a right padding of 32. The
     * bottom padding is 16, because it is also taken from the width. Right alignment makes the
     * text end at x=968, with its baseline at y=784.
     */
    private Bitmap addWaterMark(Bitmap src) {
        int mWidth = src.getWidth();
        int mHeight = src.getHeight();
        Paint paint = new Paint(WaterMarkTransformation.paint);
        Paint paintStroke = new Paint(WaterMarkTransformation.paintStroke);
        int width_right_padding = (int) ((double) mWidth * WIDTH_RIGHT_PADDING_SCALE);
        int height_bottom_padding = (int) ((double) mWidth * HEIGHT_BOTTOM_PADDING_SCALE);
        int fontSize = (int) ((double) mWidth * FONT_SIZE_SCALE);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        paintStroke.setTextSize(fontSize);
        // Measured only for the log line below.
        float waterMaskWidth = paint.measureText(waterMarkStr);

        Canvas canvas = new Canvas(src);
        canvas.drawBitmap(src, 0.0F, 0.0F, null);
        int pointX = mWidth - width_right_padding;
        int pointY = mHeight - height_bottom_padding;
        // Skips drawing when the padding leaves no room, for example on a zero-sized bitmap.
        if (pointX > 0 && pointY > 0) {
            MLog.i("waterMark on (" + pointX + "," + pointY + ") ,width_right_padding:" + width_right_padding + ",width:" + mWidth + ",waterMaskWidth:" + waterMaskWidth);
            // The stroke is drawn first so the white fill covers its inner half and only a gray
            // outline shows around the glyphs.
            canvas.drawText(waterMarkStr, pointX, pointY, paintStroke);
            canvas.drawText(waterMarkStr, pointX, pointY, paint);
        }
        return src;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return addWaterMark(toTransform);
    }

    /**
     * Appends the current time in milliseconds, so every call yields a different key even for the
     * same caption.
     */
    private String getId() {
        return WaterMarkTransformation.class.getCanonicalName() + waterMarkStr + new Date().getTime();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes());
    }
}
