package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A message the server refused, or that could not be sent, with the reason.
 */
public class MessageSentErrorEvent {
    private IMMessage message;
    private String msg;

    public MessageSentErrorEvent(IMMessage message, String msg) {
        this.message = message;
        this.msg = msg;
    }

    public IMMessage getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }
}
