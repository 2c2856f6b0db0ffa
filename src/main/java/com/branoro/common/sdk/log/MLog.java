package com.branoro.common.sdk.log;

import android.util.Log;

/**
 * The app's logger. A message is either any object (its toString; a Throwable gives its stack
 * trace) or a format with arguments for String.format.
 */
public final class MLog {

    private static final String TAG = "MLog";

    private MLog() {
    }

    public static void d(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void i(Object msg) {
        Log.i(TAG, text(msg));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void e(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void wtf(Object msg) {
        Log.wtf(TAG, text(msg));
    }

    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
