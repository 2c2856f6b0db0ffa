package com.jallatro.base.module.owner.model;

/**
 * A group of the new message centre (table message_group): its title, the newest message's text,
 * how many are unread and when it last changed (ms).
 */
public class MsgGroupInfo {
    public String groupId;
    public String title;
    public String desc;
    public int unreadCount;
    public long updateTime;
    /** updateTime as shown. */
    public String updateTimeStr;
}
