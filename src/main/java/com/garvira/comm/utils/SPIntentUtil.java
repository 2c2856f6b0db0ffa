package com.garvira.comm.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

/**
 * Main-thread posting, local broadcasts, permission requests and starting other apps.
 */
public class SPIntentUtil {
    private static Handler sHandler;

    private static synchronized Handler handler() {
        if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
        return sHandler;
    }

    public static void runOnMainThread(Runnable r, long delayMillis) {
        handler().postDelayed(r, Math.max(0, delayMillis));
    }

    public static void sendLocalBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registLocalReceiver(Context context, String action, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregistLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Starts another app: the named activity of the package, or its launcher activity when no
     * activity is named. Returns false when neither can be found.
     */
    public static boolean loadApp(Context context, String pkgname, String activity, Bundle extras) {
        Intent intent;
        if (!TextUtils.isEmpty(activity)) {
            intent = new Intent();
            intent.setComponent(new ComponentName(pkgname, activity));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
        }
        if (intent == null) return false;
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
