package com.branoro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and over what.
 */
public class NetWorkUtil {

    public static final int TYPE_NONE = -1;

    private NetWorkUtil() {
    }

    private static NetworkInfo active(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /** ConnectivityManager's type of the active network (TYPE_WIFI, TYPE_MOBILE, ...), TYPE_NONE offline. */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }
}
