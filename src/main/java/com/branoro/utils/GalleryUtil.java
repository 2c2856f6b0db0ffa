package com.branoro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.branoro.common.sdk.log.MLog;

import java.io.File;

/**
 * Saves a chat's picture to the phone's gallery, with a watermark drawn over it when one is given.
 */
public class GalleryUtil {

    private GalleryUtil() {
    }

    /** The path of the saved picture, or null when it could not be read or written. */
    public static String saveImageToGallery(Context context, String path, Drawable waterMark) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (waterMark != null) {
            waterMark.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            waterMark.draw(new Canvas(bitmap));
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (!BitmapUtil.saveBitmap(bitmap, file.getAbsolutePath())) {
            return null;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            MLog.e(e);
        }
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
