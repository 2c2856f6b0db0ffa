/*
 * Message filter that, for each message that is not offline, calls IMTime.fix with it and then
 * returns false so the message keeps passing down the chain.
 */
package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.manager.IMTime;
import com.branoro.im.sdk.model.IMMessage;

/**
 * fix服务器返回的时间校准信息
 */
public class IMTimeFixHandler implements MsgFilter {
    @Override
    public boolean filter(IMMessage msg) {
        if (!msg.isOffline()) {
            IMTime.fix(msg);
        }
        return false;
    }
}
