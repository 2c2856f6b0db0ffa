package com.framework.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.consts.FilePathConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files: writing, shrinking and time-stamping.
 */
public final class ImageUtils {

    private static final int MAX_SIDE = 1280;

    private ImageUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Writes the bitmap as a PNG file.
     */
    public static boolean createFileByBitmap(String filePath, Bitmap bitmap) {
        if (bitmap == null || !FileUtils.createFileByDeleteOldFile(new File(filePath))) {
            return false;
        }
        return save(bitmap, new File(filePath), Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * A JPEG copy at most MAX_SIDE pixels on its longer side in the compressed-image folder; its
     * path, or the original path when the picture cannot be read.
     */
    public static String compressImage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return srcPath;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        FileUtils.createOrExistsDir(FilePathConst.getCompressImageCachePath());
        File dest = new File(FilePathConst.getCompressImageCachePath(), System.currentTimeMillis() + ".jpg");
        boolean ok = save(bitmap, dest, Bitmap.CompressFormat.JPEG, 80);
        bitmap.recycle();
        return ok ? dest.getAbsolutePath() : srcPath;
    }

    /**
     * Stamps the current date and time on a band across the bottom of the picture, after the
     * icon from assets when it exists, and writes the picture back to the same file.
     */
    public static String addWaterRemark(String path, String assetIconName, int textSize, int textColor, int bgColor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) {
            return path;
        }
        Bitmap bitmap = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int padding = textSize / 2;
        int bandHeight = (int) (fm.bottom - fm.top) + padding * 2;
        Paint bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAlpha(128);
        canvas.drawRect(0, bitmap.getHeight() - bandHeight, bitmap.getWidth(), bitmap.getHeight(), bgPaint);
        int x = padding;
        Bitmap icon = loadAsset(assetIconName);
        if (icon != null) {
            int size = bandHeight - padding * 2;
            canvas.drawBitmap(icon, null, new Rect(x, bitmap.getHeight() - bandHeight + padding, x + size, bitmap.getHeight() - padding), null);
            x += size + padding;
            icon.recycle();
        }
        canvas.drawText(text, x, bitmap.getHeight() - padding - fm.bottom, textPaint);
        save(bitmap, new File(path), path.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90);
        return path;
    }

    private static Bitmap loadAsset(String name) {
        InputStream in = null;
        try {
            in = FrameworkInitializer.getContext().getAssets().open(name);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
