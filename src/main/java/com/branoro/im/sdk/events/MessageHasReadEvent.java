package com.branoro.im.sdk.events;

/**
 * The other side read my messages: body is the read notice's body, {"mids":[...]}; null when the
 * app cleared its own @-marks.
 */
public class MessageHasReadEvent {
    public String body;

    public MessageHasReadEvent(String body) {
        this.body = body;
    }
}
