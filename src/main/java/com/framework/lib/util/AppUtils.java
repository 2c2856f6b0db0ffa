package com.framework.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.framework.lib.application.FrameworkInitializer;

import java.security.MessageDigest;

/**
 * This app's package name, version and signing certificate.
 */
public final class AppUtils {

    private AppUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static PackageInfo packageInfo(int flags) {
        Context context = FrameworkInitializer.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppPackageName() {
        return FrameworkInitializer.getContext().getPackageName();
    }

    public static String getAppVersionName() {
        PackageInfo pi = packageInfo(0);
        return pi == null ? "" : pi.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo pi = packageInfo(0);
        return pi == null ? -1 : pi.versionCode;
    }

    /**
     * The SHA-1 of the signing certificate as colon-separated upper-case hex, "" when unknown.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getAppSignatureSHA1() {
        PackageInfo pi = packageInfo(PackageManager.GET_SIGNATURES);
        if (pi == null || pi.signatures == null || pi.signatures.length == 0) {
            return "";
        }
        try {
            Signature signature = pi.signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
