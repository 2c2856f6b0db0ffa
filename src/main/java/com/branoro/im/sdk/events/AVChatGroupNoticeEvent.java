package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * An audio/video group notice that arrived online.
 */
public class AVChatGroupNoticeEvent {
    private IMMessage noticeMessage;

    public AVChatGroupNoticeEvent(IMMessage noticeMessage) {
        this.noticeMessage = noticeMessage;
    }

    public IMMessage getNoticeMessage() {
        return noticeMessage;
    }
}
