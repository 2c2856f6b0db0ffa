package com.branoro.utils;

import android.content.Context;

/**
 * Whether the app runs inside a "virtual app" container (a cloned app): its data folder is then
 * not under /data/data or /data/user of its own package.
 */
public class VirtualApkCheckUtil {

    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();

    private VirtualApkCheckUtil() {
    }

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean isOpenVirtualApp(Context context) {
        String dataDir = context.getFilesDir().getAbsolutePath();
        String pkg = context.getPackageName();
        return !(dataDir.contains("/" + pkg + "/") || dataDir.endsWith("/" + pkg + "/files"));
    }
}
