package com.branoro.im.sdk.events;

import java.util.List;

/**
 * What changed between the stored and the new settings cache.
 */
public class DiffCacheEvent {
    private List<String> changedKeys;

    public DiffCacheEvent(List<String> changedKeys) {
        this.changedKeys = changedKeys;
    }

    public List<String> getChangedKeys() {
        return changedKeys;
    }
}
