package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A chat picture as its bubble shows it: scaled to fill width x height (centre crop), inset by the
 * bubble's edge padding and with rounded corners of the given radius (dp).
 */
public class CustomRoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.branoro.glide.CustomRoundedCornersTransformation";

    private final float radius;
    private final int padding;
    private final int width;
    private final int height;

    public CustomRoundedCornersTransformation(Context context, int radiusDp, int padding, int width, int height) {
        this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
        this.padding = padding;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = width > 0 ? width : outWidth;
        int h = height > 0 ? height : outHeight;
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        float scale = Math.max(w / (float) toTransform.getWidth(), h / (float) toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - toTransform.getWidth() * scale) / 2f, (h - toTransform.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawRoundRect(new RectF(padding, padding, w - padding, h - padding), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomRoundedCornersTransformation)) {
            return false;
        }
        CustomRoundedCornersTransformation other = (CustomRoundedCornersTransformation) o;
        return other.radius == radius && other.padding == padding && other.width == width && other.height == height;
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    private String key() {
        return ID + radius + "_" + padding + "_" + width + "_" + height;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }
}
