package com.framework.lib.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookies the servers set, kept in memory and in a preferences file so they outlive the
 * process; as a CookieJar (OkHttpProxy.updateCookieManager) it stores and sends them on requests.
 */
public class PersistentCookieStore implements CookieJar {

    private static final String PREF_NAME = "framework_cookies";
    private static volatile PersistentCookieStore sInstance;

    /** name|domain|path -> cookie */
    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();
    private final SharedPreferences mPrefs;

    private PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            String[] parts = ((String) value).split("\n", 2);
            if (parts.length < 2) {
                continue;
            }
            HttpUrl url = HttpUrl.parse(parts[0]);
            Cookie cookie = url == null ? null : Cookie.parse(url, parts[1]);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                mCookies.put(entry.getKey(), cookie);
            }
        }
    }

    public static PersistentCookieStore getInstance() {
        if (sInstance == null) {
            synchronized (PersistentCookieStore.class) {
                if (sInstance == null) {
                    sInstance = new PersistentCookieStore(FrameworkInitializer.getContext());
                }
            }
        }
        return sInstance;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            String key = key(cookie);
            if (cookie.expiresAt() <= System.currentTimeMillis()) {
                mCookies.remove(key);
                editor.remove(key);
            } else {
                mCookies.put(key, cookie);
                editor.putString(key, url.toString() + "\n" + cookie.toString());
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = mCookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized List<Cookie> getAllCookies() {
        return new ArrayList<>(mCookies.values());
    }

    /**
     * All cookies as one Cookie header value, "a=1; b=2".
     */
    public synchronized String getAllCookiesStr() {
        List<String> pairs = new ArrayList<>();
        for (Cookie cookie : mCookies.values()) {
            pairs.add(cookie.name() + "=" + cookie.value());
        }
        return TextUtils.join("; ", pairs);
    }

    public synchronized void removeAll() {
        mCookies.clear();
        mPrefs.edit().clear().apply();
    }
}
