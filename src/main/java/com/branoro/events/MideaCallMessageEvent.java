/*
 * Holds one IMMessage, which stays null until setMessage is called.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.IMMessage;

public class MideaCallMessageEvent {

    private IMMessage message;

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
