package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.model.CacheInfo;

/**
 * Values the SDK keeps on the device, and the settings cache the server sends.
 */
public interface SettingManager {
    String getLocal(String key);

    void saveLocal(String key, String value);

    CacheInfo getCacheInfo();

    void saveCacheInfo(CacheInfo cacheInfo);

    DiffCacheEvent diffCache(CacheInfo old, CacheInfo cacheInfo);
}
