package com.branoro.common.sdk.util;

import android.os.Environment;

import java.text.DecimalFormat;

public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A size in bytes as text, in steps of 1000: "999 B", "2.05 MB". */
    public static String size(long size) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (size >= 1000L * 1000 * 1000) {
            return format.format(size / 1000000000.0) + " GB";
        } else if (size >= 1000L * 1000) {
            return format.format(size / 1000000.0) + " MB";
        } else if (size >= 1000L) {
            return format.format(size / 1000.0) + " KB";
        }
        return size + " B";
    }
}
