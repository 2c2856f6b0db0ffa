package com.branoro.im.sdk.events;

/**
 * The current user read messages on another device: by session ids or by message ids.
 */
public class MessageMineReadEvent {
    private String[] sids;
    private String[] mids;

    public MessageMineReadEvent(String[] sids, String[] mids) {
        this.sids = sids;
        this.mids = mids;
    }

    public String[] getSids() {
        return sids;
    }

    public String[] getMids() {
        return mids;
    }

    public boolean containSid(String sid) {
        return sids != null && java.util.Arrays.asList(sids).contains(sid);
    }

    public boolean containMid(String mid) {
        return mids != null && java.util.Arrays.asList(mids).contains(mid);
    }
}
