package com.branoro.events;

/**
 * The session's messages were read (from a notification).
 */
public class MessageSetReadEvent {

    private final String sid;

    public MessageSetReadEvent(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
