package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

/**
 * Drops the online-file finished or cancelled notices the current user sent himself.
 */
public class OnLineFileSenderFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage msg) {
        MessageType.SubType subType = msg.getMessageSubType();
        return msg.isSender() && (subType == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_ONLINE_FINISHED
                || subType == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_ONLINE_CANCEL);
    }
}
