/*
 * Stand-in for the obfuscated usage-statistics class com.b.a.o bundled with the BLE lock SDK
 * (com.dranoto), which no registry serves: a(event), b(event, label), c(event, json value). The
 * stand-in only logs the events; nothing is sent anywhere.
 */
package com.b.a;

import android.content.Context;
import android.util.Log;

public final class o {

    private static final String TAG = "LockStat";

    private o() {
    }

    public static void a(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void b(Context context, String event, String label) {
        Log.d(TAG, event + " " + label);
    }

    public static void c(Context context, String event, String value) {
        Log.d(TAG, event + " " + value);
    }
}
