/*
 * Filters for the session list: all, unread, group or service-number sessions.
 */
package com.branoro.im.sdk.type;

/**
 * 某些情况下过滤会话
 */
public enum SessionFilterType {
    ALL,
    UNREAD,
    GROUP,
    SERVICE_NO;
}
