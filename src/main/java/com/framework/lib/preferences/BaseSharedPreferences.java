package com.framework.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.lib.application.FrameworkInitializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One preferences file per subclass (named by getFileName, read on every access), one instance
 * per subclass through getInstance. Values are typed by the default passed to get.
 */
public abstract class BaseSharedPreferences {

    private static final Map<String, BaseSharedPreferences> INSTANCES = new HashMap<>();

    protected abstract String getFileName();

    @SuppressWarnings("unchecked")
    protected static <T extends BaseSharedPreferences> T getInstance(Class<T> clazz) {
        synchronized (INSTANCES) {
            T instance = (T) INSTANCES.get(clazz.getName());
            if (instance == null) {
                try {
                    instance = clazz.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                INSTANCES.put(clazz.getName(), instance);
            }
            return instance;
        }
    }

    /**
     * Drops every instance, so the next getInstance builds them anew (files are kept).
     */
    public static void destory() {
        synchronized (INSTANCES) {
            INSTANCES.clear();
        }
    }

    protected SharedPreferences getSharedPreferences() {
        return FrameworkInitializer.getContext().getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    @SuppressWarnings("unchecked")
    public BaseSharedPreferences put(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        SharedPreferences sp = getSharedPreferences();
        Object value;
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Set) {
            Set<String> set = sp.getStringSet(key, null);
            value = set == null ? defValue : new HashSet<>(set);
        } else {
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public String getStringDefault(String key) {
        return get(key, "");
    }

    public boolean getBooleanDefault(String key) {
        return get(key, false);
    }

    public long getLongDefault(String key) {
        return get(key, 0L);
    }

    /**
     * The stored set, or an empty one.
     */
    public Set<String> getSetDefault(String key) {
        return get(key, (Set<String>) new HashSet<String>());
    }

    /**
     * Empties the whole file.
     */
    public BaseSharedPreferences clear() {
        getSharedPreferences().edit().clear().apply();
        return this;
    }

    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public BaseSharedPreferences remove(String key) {
        getSharedPreferences().edit().remove(key).apply();
        return this;
    }
}
