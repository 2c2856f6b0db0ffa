package com.branoro.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.branoro.commonui.CommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Taking a new head picture: from the camera (0x1001 gallery, 0x1002 camera), into one temporary
 * file, then cropped by the crop screen (0x1003), which answers "image-path".
 */
public class TakePhotoUtil {

    public static final int REQUEST_GALLERY = 0x1001;
    public static final int REQUEST_CAMERA = 0x1002;
    public static final int REQUEST_CROP = 0x1003;

    /** The picture being taken or picked. */
    public static final String USER_TEMP_FILE = new File(tempDir(), "user_head_temp.jpg").getAbsolutePath();

    private static final String CROP_ACTIVITY = "com.branoro.crop.CropImageActivity";

    private TakePhotoUtil() {
    }

    private static File tempDir() {
        CommonApplication app = CommonApplication.getApp();
        File dir = app != null ? app.getExternalCacheDir() : null;
        if (dir == null && app != null) {
            dir = app.getCacheDir();
        }
        return dir != null ? dir : new File(Environment.getExternalStorageDirectory(), "connect");
    }

    public static void takePicture(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(USER_TEMP_FILE)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void takeGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Crops the temporary picture. */
    public static void startCropImage(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, CROP_ACTIVITY));
        intent.putExtra("image-path", USER_TEMP_FILE);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static void copyStream(InputStream in, FileOutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
