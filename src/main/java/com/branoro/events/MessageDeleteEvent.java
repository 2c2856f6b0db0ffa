package com.branoro.events;

/**
 * A message was deleted: its body.
 */
public class MessageDeleteEvent {

    private final String body;

    public MessageDeleteEvent(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
