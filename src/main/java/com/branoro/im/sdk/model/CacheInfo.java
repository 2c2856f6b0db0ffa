package com.branoro.im.sdk.model;

import android.text.TextUtils;

/**
 * The user's settings cache the server keeps (cid setCache).
 */
public class CacheInfo {
    private Long timestamp;
    private Boolean push_plain;
    private String mute_start_time;
    private String mute_end_time;

    public Long getTimestamp() {
        return timestamp;
    }

    public Boolean getPush_plain() {
        return push_plain;
    }

    public String getMute_start_time() {
        return mute_start_time;
    }

    public String getMute_end_time() {
        return mute_end_time;
    }

    public boolean isSetMuteStartEndTime() {
        return !TextUtils.isEmpty(mute_start_time) && !TextUtils.isEmpty(mute_end_time);
    }
}
