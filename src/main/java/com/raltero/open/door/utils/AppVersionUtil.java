package com.raltero.open.door.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version name of the host app, sent with open requests and open records.
 */
public final class AppVersionUtil {

    private AppVersionUtil() {
    }

    /**
     * Returns "" when the context is null or the package cannot be read.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
