/*
 * Stand-in for the obfuscated logger com.a.a.d bundled with the BLE lock SDK (com.dranoto), which
 * no registry serves. d.b(tag) gives a logger; a is verbose, b error, c warning, d debug and
 * e verbose with a format. Writes to android.util.Log.
 */
package com.a.a;

import android.util.Log;

public final class d {

    private final String tag;

    private d(String tag) {
        this.tag = tag;
    }

    public static d b(String tag) {
        return new d(tag);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public void a(Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public void b(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void c(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void e(String format, Object... args) {
        Log.v(tag, format(format, args));
    }
}
