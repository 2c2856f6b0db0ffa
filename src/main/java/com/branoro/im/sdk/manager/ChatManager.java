package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.IMMessage;

import java.util.List;

/**
 * Sends chat messages and notices.
 */
public interface ChatManager {
    void sendMsg(IMMessage msg);

    void sendGroupAssistantMsg(List<IMMessage> messages);

    void forwardMsg(IMMessage msg);

    void sendBytes(byte[] bytes);
}
