package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;
import java.util.List;

/**
 * Messages that arrived from the server, online or offline, in timestamp order.
 */
public class MessageReceivedEvent {
    private List<IMMessage> list;

    public MessageReceivedEvent(List<IMMessage> list) {
        this.list = list;
    }

    public List<IMMessage> getList() {
        return list;
    }
}
