package com.jallatro.base.module.owner.model;

/**
 * A message of the message centre (getMsgForEe.json, table message): who sent it, its text, the
 * business object it is about (type, businessType, objectId), whether it is a supervision notice,
 * read state (messageStatus 0 unread, 1 read) and time.
 */
public class MessageInfo {
    public String msgId;
    public String senderId;
    public String senderName;
    public String senderHeadImg;
    public String receiverId;
    public String title;
    public String content;
    public String groupId;
    public String objectId;
    public int isSupervise;
    public String type;
    public int businessType;
    public int messageStatus;
    public String updateTime;
    public String communityId;
    /** shows the red dot */
    public boolean isAddRedPoint;
    /** ticked for deletion */
    public boolean isChecked;
}
