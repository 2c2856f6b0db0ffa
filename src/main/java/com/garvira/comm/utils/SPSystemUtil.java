package com.garvira.comm.utils;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Threads, system properties and package facts.
 */
public class SPSystemUtil {

    public static boolean isRunInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Sleeps, returning early when interrupted (the interrupt is kept). */
    public static void sleepEx(long millis) {
        sleepEx(millis, 0);
    }

    public static void sleepEx(long millis, int nanos) {
        try {
            Thread.sleep(millis, nanos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A system property (android.os.SystemProperties), "" when unset or unreadable. */
    public static String getProperty(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object v = c.getMethod("get", String.class, String.class).invoke(null, name, "");
            return v == null ? "" : v.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /** The package's first signing certificate as a hex string, "" when unknown. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context, String pkgname) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
            Signature[] sigs = info.signatures;
            return sigs != null && sigs.length > 0 ? sigs[0].toCharsString() : "";
        } catch (Exception ex) {
            return "";
        }
    }

    /** When the installed package was last written: it changes with every new build installed. */
    public static long getAppPackTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception ex) {
            return 0;
        }
    }

    /** Only a real process id (above 0) is killed; 0 and -1 would reach whole process groups. */
    public static void killProcess(Context context, int pid, String pkgname) {
        if (pid <= 0) return;
        try {
            android.os.Process.killProcess(pid);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(pkgname);
        } catch (Exception ignored) {
        }
    }

    public static List<String> getActiveAdminPkgnames(Context context) {
        List<String> names = new ArrayList<>();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm != null ? dpm.getActiveAdmins() : null;
        if (admins != null) {
            for (ComponentName cn : admins) names.add(cn.getPackageName());
        }
        return names;
    }
}
