package com.branoro.im.sdk.filter;

import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

/**
 * Drops a typing notice that is not addressed to the current user.
 */
public class NotAtMeMsgFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage msg) {
        return msg.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING
                && !TextUtils.equals(msg.getToId(), MIMClient.getUsername());
    }
}
