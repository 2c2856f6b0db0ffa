package com.selbemex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-encodes a shared picture as a JPEG in the app's cache folder, the form the presentation
 * upload takes. A picture that cannot be read or written is returned as it was.
 */
public class BitmapUtil {

    private final Context context;

    public BitmapUtil(Context context) {
        this.context = context;
    }

    /** A PNG's transparent parts become white. */
    public String pngToJpeg(String path) {
        Bitmap png = BitmapFactory.decodeFile(path);
        if (png == null) {
            return path;
        }
        Bitmap opaque = Bitmap.createBitmap(png.getWidth(), png.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(opaque);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(png, 0, 0, null);
        return writeJpeg(opaque, path);
    }

    public String jpgToJpeg(String path) {
        Bitmap jpg = BitmapFactory.decodeFile(path);
        return jpg == null ? path : writeJpeg(jpg, path);
    }

    private String writeJpeg(Bitmap bitmap, String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(context.getCacheDir(), "presentation_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpeg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }
}
