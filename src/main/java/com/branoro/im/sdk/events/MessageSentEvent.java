package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * The server took a message: it now carries the server mid and timestamp.
 */
public class MessageSentEvent {
    private IMMessage message;

    public MessageSentEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
