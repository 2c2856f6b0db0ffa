/*
 * Holds one session string in its own private preferences file, created lazily from the framework
 * context on the first getInstance call. Save and clear use commit, so they write synchronously
 * before returning.
 */
package com.jallatro.base.listener;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.lib.application.FrameworkInitializer;

/**
 * 第三方session的缓存
 */
public class SessionSharedPreferences {
    private SessionSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences("thirdparty_seesion", Context.MODE_PRIVATE);
    }

    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile SessionSharedPreferences sInstance = null;

    public static SessionSharedPreferences getInstance() {
        if (null == sInstance) {
            synchronized (SessionSharedPreferences.class) {
                if (null == sInstance) {
                    sInstance = new SessionSharedPreferences(FrameworkInitializer.getContext());
                }
            }
        }
        return sInstance;
    }

    private final String SESSION_KEY = "session_info";

    private SharedPreferences mSharedPreferences;

    public void saveSession(String session) {
        if (null != mSharedPreferences) {
            mSharedPreferences.edit().putString(SESSION_KEY, session).commit();
        }
    }

    public String getSession() {
        if (null != mSharedPreferences) {
            // Returns "" when no session has been saved.
            return mSharedPreferences.getString(SESSION_KEY, "");
        }
        return "";
    }

    public void clear() {
        if (null != mSharedPreferences) {
            // Clears every key in this file, not only the session entry.
            mSharedPreferences.edit().clear().commit();
        }
    }
}
