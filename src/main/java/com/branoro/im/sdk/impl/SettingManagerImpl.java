package com.branoro.im.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.model.CacheInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps values in the preferences file "im_setting".
 */
public class SettingManagerImpl implements SettingManager {
    private static final String KEY_CACHE = "cache_info";

    private SharedPreferences preferences() {
        return MIMClient.getContext().getSharedPreferences("im_setting", Context.MODE_PRIVATE);
    }

    @Override
    public String getLocal(String key) {
        return preferences().getString(key, "");
    }

    @Override
    public void saveLocal(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    @Override
    public CacheInfo getCacheInfo() {
        String json = getLocal(KEY_CACHE);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, CacheInfo.class);
    }

    @Override
    public void saveCacheInfo(CacheInfo cacheInfo) {
        saveLocal(KEY_CACHE, cacheInfo == null ? "" : new Gson().toJson(cacheInfo));
    }

    /**
     * The names of the settings whose values differ.
     */
    @Override
    public DiffCacheEvent diffCache(CacheInfo old, CacheInfo cacheInfo) {
        Gson gson = new Gson();
        JsonObject before = old == null ? new JsonObject() : gson.toJsonTree(old).getAsJsonObject();
        JsonObject after = cacheInfo == null ? new JsonObject() : gson.toJsonTree(cacheInfo).getAsJsonObject();
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : after.entrySet()) {
            if (!"timestamp".equals(entry.getKey()) && !entry.getValue().equals(before.get(entry.getKey()))) {
                changed.add(entry.getKey());
            }
        }
        for (Map.Entry<String, JsonElement> entry : before.entrySet()) {
            if (!after.has(entry.getKey()) && !"timestamp".equals(entry.getKey())) {
                changed.add(entry.getKey());
            }
        }
        return new DiffCacheEvent(changed);
    }
}
