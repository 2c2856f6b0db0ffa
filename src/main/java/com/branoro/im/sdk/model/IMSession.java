package com.branoro.im.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One conversation in the session list, stored in table Session keyed by its sid. uid is the
 * other party of a one-to-one chat (the team id of a group chat), extra is a JSON object of
 * extra values (drafts and the like).
 */
@DatabaseTable(tableName = "Session")
public class IMSession implements Serializable {
    @DatabaseField(id = true)
    private String sid;
    @DatabaseField
    private String uid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String extra;
    @DatabaseField
    private int unread;
    @DatabaseField
    private boolean hasAt;
    @DatabaseField
    private boolean top;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private String lastMid;
    @DatabaseField
    private int lastDeliveryState;

    private transient Map<String, Object> extraMap;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
        extraMap = null;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isHasAt() {
        return hasAt;
    }

    public void setHasAt(boolean hasAt) {
        this.hasAt = hasAt;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLastMid() {
        return lastMid;
    }

    public void setLastMid(String lastMid) {
        this.lastMid = lastMid;
    }

    public int getLastDeliveryState() {
        return lastDeliveryState;
    }

    public void setLastDeliveryState(int lastDeliveryState) {
        this.lastDeliveryState = lastDeliveryState;
    }

    /**
     * Parses extra into the map getExtraMap returns; text that is not a JSON object gives an
     * empty map.
     */
    @SuppressWarnings("unchecked")
    public void serial() {
        Map<String, Object> map = null;
        try {
            map = TextUtils.isEmpty(extra) ? null : new Gson().fromJson(extra, HashMap.class);
        } catch (Exception e) {
            map = null;
        }
        extraMap = map == null ? new HashMap<String, Object>() : map;
    }

    public Map<String, Object> getExtraMap() {
        if (extraMap == null) {
            serial();
        }
        return extraMap;
    }
}

