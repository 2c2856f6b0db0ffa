package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.utils.constants.PrefConstant;

/**
 * The app's key-value settings. Keys of the system ("sys_...", and any other unprefixed key) go to
 * the device-wide file {@link PrefConstant#PRE_DEFAULT_NAME}; keys of the user ("user_...") go to
 * the file of the last logged-in user ({@link PrefConstant#PRE_USER_NAME} with his uid). The forms
 * taking a last {@code user} flag put any key into the user's file.
 */
public class ConfigBean {

    private static ConfigBean instance;

    private ConfigBean() {
    }

    public static ConfigBean getInstance() {
        if (instance == null) {
            synchronized (ConfigBean.class) {
                if (instance == null) {
                    instance = new ConfigBean();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return CommonApplication.getAppContext();
    }

    private SharedPreferences system() {
        return context().getSharedPreferences(PrefConstant.PRE_DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    /** The file of the last logged-in user (the system file while nobody has logged in). */
    private SharedPreferences user() {
        String uid = system().getString(PrefConstant.SYS_LAST_LOGIN_UID, null);
        if (TextUtils.isEmpty(uid)) {
            return system();
        }
        return context().getSharedPreferences(String.format(PrefConstant.PRE_USER_NAME, uid), Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs(String key, boolean user) {
        return user || (key != null && key.startsWith(PrefConstant.USER_)) ? user() : system();
    }

    public void config(String key, String value) {
        config(key, value, false);
    }

    public void config(String key, String value, boolean user) {
        prefs(key, user).edit().putString(key, value).commit();
    }

    public void config(String key, boolean value) {
        config(key, value, false);
    }

    public void config(String key, boolean value, boolean user) {
        prefs(key, user).edit().putBoolean(key, value).commit();
    }

    public void config(String key, int value) {
        config(key, value, false);
    }

    public void config(String key, int value, boolean user) {
        prefs(key, user).edit().putInt(key, value).commit();
    }

    public void config(String key, long value) {
        prefs(key, false).edit().putLong(key, value).commit();
    }

    /** The text stored under the key, or "" when there is none. */
    public String get(String key) {
        return get(key, "", false);
    }

    public String get(String key, String defaultValue) {
        return get(key, defaultValue, false);
    }

    public String get(String key, String defaultValue, boolean user) {
        SharedPreferences prefs = prefs(key, user);
        try {
            return prefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return String.valueOf(prefs.getAll().get(key));
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs(key, false).getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return prefs(key, false).getInt(key, 0);
    }

    public long getLong(String key) {
        return prefs(key, false).getLong(key, 0);
    }

    public void remove(String key) {
        prefs(key, false).edit().remove(key).commit();
    }

    /** Drops every value of the last logged-in user. */
    public void clearUser() {
        SharedPreferences user = user();
        if (user != system()) {
            user.edit().clear().commit();
        }
    }
}
