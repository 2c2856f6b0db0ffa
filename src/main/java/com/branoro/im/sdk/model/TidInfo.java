package com.branoro.im.sdk.model;

import java.util.List;

/**
 * Delivery ids of pushed messages; the client returns them in a receipt so the server stops
 * holding the messages for offline sync.
 */
public class TidInfo {
    private List<String> tids;

    public List<String> getTids() {
        return tids;
    }

    public void setTids(List<String> tids) {
        this.tids = tids;
    }
}
