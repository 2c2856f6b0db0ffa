/*
 * Stand-in for the logging library com.common.log (not served by any registry), used by the BLE
 * lock transport (app.ble). Writes to android.util.Log under the given tag.
 */
package com.common.log;

import android.util.Log;

public final class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger get(String tag) {
        return new Logger(tag);
    }

    public static Logger withTag(String tag) {
        return new Logger(tag);
    }

    public void verbose(String msg) {
        Log.v(tag, msg);
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void debugFormat(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public void errorFormat(String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
