package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * Another user read one of my messages; item holds its new read ids.
 */
public class MessageReadStatusChangeEvent {
    private IMMessage item;

    public MessageReadStatusChangeEvent(IMMessage item) {
        this.item = item;
    }

    public IMMessage getItem() {
        return item;
    }
}
