package com.drarezo.web.camera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Puts the drawing over the picture.
 */
public final class DcBitmapUtil {

    private DcBitmapUtil() {
    }

    /**
     * A new picture of the background's size: the background with the foreground (the drawing,
     * of the view's size) stretched over it.
     */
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
