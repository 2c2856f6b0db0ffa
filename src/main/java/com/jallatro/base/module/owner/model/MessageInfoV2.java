package com.jallatro.base.module.owner.model;

/**
 * A message of the new message centre (table message_v2): its text, kind (contentType: text,
 * picture, picture and text), picture, link, extra data, times (ms) and group.
 */
public class MessageInfoV2 {
    public String messageId;
    public String title;
    public String content;
    public int contentType;
    public String banner;
    public String url;
    public String extra;
    public long invalidTime;
    public long createTime;
    public String groupId;
    public String remark;
    /** createTime as shown. */
    public String createTimeStr;
}
