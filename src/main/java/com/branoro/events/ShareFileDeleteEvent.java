package com.branoro.events;

/**
 * A shared file of a group was deleted: the body of its message.
 */
public class ShareFileDeleteEvent {

    private final String body;

    public ShareFileDeleteEvent(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
