package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.TidInfo;

/**
 * Delivery ids of received messages, confirmed to the server in receipts.
 */
public interface TidManager {
    void add(TidInfo tidInfo);

    /**
     * Confirms the collected ids to the server.
     */
    void receipt();

    void clear();
}
