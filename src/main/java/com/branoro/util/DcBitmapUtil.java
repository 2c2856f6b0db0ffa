package com.branoro.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws a drawing on top of a photo.
 */
public class DcBitmapUtil {

    private DcBitmapUtil() {
    }

    /** The background with the foreground drawn over it, stretched to the background's size. */
    public static Bitmap merge(Bitmap background, Bitmap foreground) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        if (foreground != null) {
            canvas.drawBitmap(foreground, null, new Rect(0, 0, background.getWidth(), background.getHeight()), null);
        }
        return result;
    }
}
