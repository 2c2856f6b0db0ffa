package com.branoro.commonui.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * Extras handed to the next H5 page that asks for them (for example from a scanned code or a
 * notification); the reader clears them after taking them.
 */
public final class PluginUtil {

    private static PluginUtil instance;

    private JSONObject extras;
    private String scanExtras;

    private PluginUtil() {
    }

    public static synchronized PluginUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PluginUtil();
        }
        return instance;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public String getScanExtras() {
        return scanExtras;
    }

    public void setScanExtras(String scanExtras) {
        this.scanExtras = scanExtras;
    }
}
