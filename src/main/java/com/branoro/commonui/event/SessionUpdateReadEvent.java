package com.branoro.commonui.event;

/**
 * fileName：SessionUpdateReadEvent <br>
 * for:刷新会话消息已读状态 <br>
 *
 */

public class SessionUpdateReadEvent {
    /**
     * Stored as given; a null sid is not rejected.
     */
    public String sid;

    /**
     * @param sid 会话sid
     */
    public SessionUpdateReadEvent(String sid) {
        this.sid = sid;
    }
}
