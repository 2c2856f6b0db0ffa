package com.branoro.msmartsdk.b2blibs.common;

import android.os.Environment;

/**
 * 存储卡路径
 */
public final class SdCardUtil {

    private SdCardUtil() {
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getNormalSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getDataPath() {
        return Environment.getDataDirectory().getPath();
    }
}
