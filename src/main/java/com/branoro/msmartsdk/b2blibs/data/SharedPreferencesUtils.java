/*
 * Wraps Android SharedPreferences files selected by name, always opened in private mode.
 * initialize must be called once before any other method, because each one resolves its file
 * through the stored Context. Reads go through getAll. Writes map Java value types onto the typed
 * editor methods and are saved with apply, which updates memory at once and the disk
 * asynchronously.
 */
package com.branoro.msmartsdk.b2blibs.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 *  持久化存储(Shared Preferences封装)
 *
 */

public class SharedPreferencesUtils {

    //单例
    private static final SharedPreferencesUtils sInstance = new SharedPreferencesUtils();

    public static SharedPreferencesUtils getInstance() {
        return sInstance;
    }

    private SharedPreferencesUtils() {

    }

    /**
     * Stays null until initialize is called, and every accessor dereferences it.
     */
    private Context mContext;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void initialize(Context context) {

        mContext = context;
    }

    /**
     * 根据Name,Key获取特定值
     *
     * @param prefName name
     * @param key      想要取得的key
     */
    public Object getValue(String prefName, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        // Linear scan over a copy of all entries. Null means either that the key is absent or that
        // no entry matched.
        for (String s : map.keySet()) {
            if (s.equals(key)) {
                return map.get(s);
            }
        }
        return null;
    }

    /**
     * 根据Name,获取所有值
     *
     * @param prefName name
     */
    public Map<String, ?> getAllValue(String prefName) {
        SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getAll();
    }


    /**
     * 根据Name，Key设置特定的值
     *
     * @param prefName name
     * @param key      想要设置的key
     * @param value    值
     */
    public void setValue(String prefName, String key, Object value) {
        SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Byte is widened to int, so it reads back as Integer. Values of other types, such as
        // Double, Short, a string set or null, match no branch and leave the editor unchanged, so
        // setValue("p", "k", 2.5d) stores nothing.
        if (value instanceof Integer || value instanceof Byte) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        // The call returns before the data reaches disk, but reads through this class see the new
        // value at once.
        editor.apply();
    }

    /**
     * 根据Name设置所有值
     *
     * @param prefName name
     * @param map      key-value Map对象
     */
    public void setAllValue(String prefName, Map<String, ?> map) {
        SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        Object object;
        // Entries are handled with the same type rules as setValue. Unsupported or null values are
        // skipped while the rest are still written in the same apply.
        for (String s : map.keySet()) {
            object = map.get(s);
            if (object instanceof Integer || object instanceof Byte) {
                editor.putInt(s, ((Number) object).intValue());
            } else if (object instanceof Boolean) {
                editor.putBoolean(s, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(s, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(s, (Long) object);
            } else if (object instanceof String) {
                editor.putString(s, (String) object);
            }
        }

        editor.apply();
    }

    /**
     * 根据Name,Key删除特定值
     *
     * @param prefName name
     * @param key      想要remove的key
     */
    public void remove(String prefName, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 根据Name清空SharedPreferences
     *
     * @param prefName name
     */
    public void clear(String prefName) {
        SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear empties the whole named file, and any puts made in the same edit would be applied
        // after the clear.
        editor.clear();
        editor.apply();
    }

}
