package com.branoro.im.sdk.events;

/**
 * Messages were recalled: body is the recall notice's body, {"mids":[...]}.
 */
public class MessageRecallEvent {
    public String body;
    public long timestamp;

    public MessageRecallEvent(String body, long timestamp) {
        this.body = body;
        this.timestamp = timestamp;
    }
}
