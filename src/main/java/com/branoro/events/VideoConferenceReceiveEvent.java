/*
 * Wraps one IMMessage that is set at construction and can be replaced later through setMessage.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.IMMessage;

public class VideoConferenceReceiveEvent {

    private IMMessage message;

    public VideoConferenceReceiveEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
