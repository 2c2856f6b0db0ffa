package com.branoro.mideacountlysdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The device and app facts every report starts from. */
final class DeviceInfo {

    private DeviceInfo() {
    }

    /** For login, logout, start-up, install and background reports. */
    static JSONObject getBasicDataJson(Context context) {
        JSONObject json = common(context);
        put(json, "network_type", networkType(context));
        put(json, "device_brand", Build.BRAND);
        return json;
    }

    /** For clicks, slides and H5 actions. */
    static JSONObject getBehaviorData(Context context) {
        return common(context);
    }

    /** For crash reports. */
    static JSONObject getCrashData(Context context) {
        JSONObject json = common(context);
        put(json, "device_brand", Build.BRAND);
        return json;
    }

    private static JSONObject common(Context context) {
        JSONObject json = new JSONObject();
        put(json, "device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        put(json, "device_model", Build.MODEL);
        put(json, "os_name", "Android");
        put(json, "os_version", Build.VERSION.RELEASE);
        put(json, "app_package", context.getPackageName());
        put(json, "app_version", appVersion(context));
        put(json, "action_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        return json;
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    private static String networkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "unknown";
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
