package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.CacheInfo;

/**
 * The user settings cache the server sent, and what changed.
 */
public class CacheInfoEvent {
    private CacheInfo cacheInfo;
    private DiffCacheEvent diffCacheEvent;

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public DiffCacheEvent getDiffCacheEvent() {
        return diffCacheEvent;
    }

    public void setDiffCacheEvent(DiffCacheEvent diffCacheEvent) {
        this.diffCacheEvent = diffCacheEvent;
    }
}
