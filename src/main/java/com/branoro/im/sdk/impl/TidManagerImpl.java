package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.MIMClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects delivery ids and confirms them with a "receipt"; ids sent while the link is down stay
 * for the next receipt.
 */
public class TidManagerImpl implements TidManager {
    private final Set<String> pending = new LinkedHashSet<>();

    @Override
    public synchronized void add(TidInfo tidInfo) {
        if (tidInfo != null && tidInfo.getTids() != null) {
            pending.addAll(tidInfo.getTids());
        }
    }

    @Override
    public void receipt() {
        List<String> tids;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            IMSocketClient client = MIMClient.getManager(IMSocketClient.class);
            if (client == null || !client.isConnected()) {
                return;
            }
            tids = new ArrayList<>(pending);
            pending.clear();
        }
        try {
            IMRequest.prepare(IMRequest.SID_TALK, "receipt", new JSONObject().put("tids", new JSONArray(tids))).send();
        } catch (Exception e) {
            synchronized (this) {
                pending.addAll(tids);
            }
        }
    }

    @Override
    public synchronized void clear() {
        pending.clear();
    }
}
