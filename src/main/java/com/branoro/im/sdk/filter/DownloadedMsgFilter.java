package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

/**
 * Drops a file-downloaded tip the current user sent from another device: only the file's sender
 * is told of a download.
 */
public class DownloadedMsgFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage msg) {
        return msg.isSender() && msg.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP;
    }
}

