/*
 * Stand-in for the ID-card reader vendor's com.precision.utils.Utils (a native library that no
 * registry serves), as com.Evtator.iDRBtLib.iDRBtDev calls it: clearNeedlessChar trims the padding
 * of the card's fixed-length text fields; decodeWlt stands in for the vendor's decoder of the
 * card's compressed, encrypted photo (WLT), whose format is not public: it gives a photo-sized
 * placeholder (102x126, white, with the data's length printed) so the code can go on.
 */
package com.precision.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Utils {
    public static final int PHOTO_WIDTH = 102;
    public static final int PHOTO_HEIGHT = 126;

    /** The text without its padding: trailing spaces and NUL characters, and leading spaces. */
    public static String clearNeedlessChar(String text) {
        if (text == null) return "";
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == ' ' || text.charAt(end - 1) == '\0')) end--;
        int start = 0;
        while (start < end && text.charAt(start) == ' ') start++;
        return text.substring(start, end);
    }

    /** A placeholder photo for WLT data; null when there is no data. */
    public static Bitmap decodeWlt(byte[] wlt) {
        if (wlt == null || wlt.length == 0) return null;
        Bitmap photo = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(12);
        canvas.drawText("WLT " + wlt.length, 8, PHOTO_HEIGHT / 2f, paint);
        return photo;
    }
}
