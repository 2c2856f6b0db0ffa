package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.branoro.im.sdk.model.IMMessage;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * The map of a location message with its address: the map fills width x height, and the address
 * is written on a dark band along the bottom.
 */
public class ChatLocationTransformation extends BitmapTransformation {

    private static final String ID = "com.branoro.glide.ChatLocationTransformation";

    private final String address;
    private final int width;
    private final int height;
    private final float textSize;

    public ChatLocationTransformation(Context context, IMMessage message, int width, int height) {
        IMMessage.ElementLocation location = message.getElementLocation();
        this.address = location != null && location.desc != null ? location.desc : "";
        this.width = width;
        this.height = height;
        this.textSize = 13 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap map = TransformationUtils.centerCrop(pool, toTransform, width, height);
        Bitmap result = map.isMutable() ? map : map.copy(Bitmap.Config.ARGB_8888, true);
        if (!TextUtils.isEmpty(address)) {
            Canvas canvas = new Canvas(result);
            Paint band = new Paint();
            band.setColor(0x99000000);
            float bandHeight = textSize * 2;
            canvas.drawRect(0, height - bandHeight, width, height, band);
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(textSize);
            String shown = TextUtils.ellipsize(address, new android.text.TextPaint(text), width - textSize, TextUtils.TruncateAt.END).toString();
            canvas.drawText(shown, textSize / 2, height - bandHeight / 2 + textSize / 3, text);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatLocationTransformation && ((ChatLocationTransformation) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    private String key() {
        return ID + address + "_" + width + "_" + height;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }
}
