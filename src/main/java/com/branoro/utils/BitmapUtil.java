package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.model.ImageSizeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures of the chat: how big to show them, shrinking photos before they are sent, and saving
 * views and bitmaps as files.
 */
public class BitmapUtil {

    /** The largest side of a picture in a chat, and the smallest. */
    private static final int MAX_SIDE = 400;
    private static final int MIN_SIDE = 120;
    /** Photos are sent at most this many pixels on their longer side. */
    private static final int SEND_MAX_SIDE = 1280;

    public static final ImageSizeInfo DEF_IMAGE_SIZE_INFO = new ImageSizeInfo(MAX_SIDE / 2, MAX_SIDE / 2);

    private BitmapUtil() {
    }

    /** The size of a picture in a chat: scaled to fit MAX_SIDE; very long ones are cropped. */
    public static ImageSizeInfo calcImageSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return DEF_IMAGE_SIZE_INFO;
        }
        float ratio = (float) width / height;
        if (ratio > 3 || ratio < 1 / 3f) {
            return ratio > 1 ? new ImageSizeInfo(MAX_SIDE, MIN_SIDE, ImageView.ScaleType.CENTER_CROP)
                    : new ImageSizeInfo(MIN_SIDE, MAX_SIDE, ImageView.ScaleType.CENTER_CROP);
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        int w = Math.max(MIN_SIDE, Math.round(width * scale));
        int h = Math.max(MIN_SIDE, Math.round(height * scale));
        return new ImageSizeInfo(w, h);
    }

    /** The same, two thirds as big (the user's own rich-text pictures). */
    public static ImageSizeInfo calcImageSizeTwoThirds(int width, int height) {
        ImageSizeInfo info = calcImageSize(width, height);
        return new ImageSizeInfo(info.width * 2 / 3, info.height * 2 / 3, info.getScaleType());
    }

    public static ImageSizeInfo calcImageSize(String path) {
        int[] wh = getImageWidthHeight(path);
        return calcImageSize(wh[0], wh[1]);
    }

    /** A square cell of the gallery: the picture's size scaled to cover it. */
    public static int[] calcGalleryImageSize(String path, int sideLength) {
        int[] wh = getImageWidthHeight(path);
        if (wh[0] <= 0 || wh[1] <= 0) {
            return new int[]{sideLength, sideLength};
        }
        float scale = (float) sideLength / Math.min(wh[0], wh[1]);
        return new int[]{Math.round(wh[0] * scale), Math.round(wh[1] * scale)};
    }

    /** The width and height of a picture file, without loading it. */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap loadBitmap(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            MLog.e(e);
            return false;
        }
    }

    /** A photo shrunk to at most SEND_MAX_SIDE pixels, as a new file in the cache; the path. */
    public static String compressImage(Context context, String path) {
        int[] wh = getImageWidthHeight(path);
        int longer = Math.max(wh[0], wh[1]);
        if (longer <= SEND_MAX_SIDE) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while ((longer + options.inSampleSize - 1) / options.inSampleSize > SEND_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        String out = FileUtil.getCachePath(context) + File.separator + "compress_" + System.currentTimeMillis() + ".jpg";
        return saveBitmap(bitmap, out) ? out : path;
    }

    /** Draws the view into a picture in the pictures folder, named after the text; its path. */
    public static String viewSaveToImage(String name, View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String path = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return saveBitmap(bitmap, path) ? path : null;
    }
}
