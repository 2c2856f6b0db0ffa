// Stand-in for the Tray library's net.grandcentrix.tray.AppPreferences (preferences shared across
// the app's processes through a content provider; the library is not on Maven Central). Here it
// keeps the values in the app's SharedPreferences file "tray".
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences sp;

    public AppPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public boolean put(String key, boolean value) {
        return sp.edit().putBoolean(key, value).commit();
    }

    public boolean put(String key, int value) {
        return sp.edit().putInt(key, value).commit();
    }

    public boolean put(String key, String value) {
        return sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }
}
