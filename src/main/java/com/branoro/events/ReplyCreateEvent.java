/*
 * Wraps one IMMessage passed to the constructor, which can be replaced later through setMessage.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.IMMessage;

public class ReplyCreateEvent {

    private IMMessage message;

    public ReplyCreateEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
