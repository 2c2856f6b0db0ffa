package com.raltero.open.door.utils;

import android.util.Log;

/**
 * Door SDK logging; silent unless SegiDoorSystemManager.setDebug(true).
 */
public final class MyLog {

    private static final String TAG = "SegiDoor";
    private static boolean debug = false;

    private MyLog() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
