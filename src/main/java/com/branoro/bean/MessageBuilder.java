package com.branoro.bean;

import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.IMTime;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;

/**
 * Builds an outgoing chat message from the current user: to a person (uid) or a group (its sid),
 * with its kind, body, @-mentions, the receiver's app key and the push text.
 */
public class MessageBuilder {

    private String sid;
    private String uid;
    private MessageType.SubType subType;
    private String body;
    private String atIds;
    private String atAppkeys;
    private String toAppkey;
    private String push;

    private MessageBuilder() {
    }

    public static MessageBuilder builder() {
        return new MessageBuilder();
    }

    public MessageBuilder sid(String sid) {
        this.sid = sid;
        return this;
    }

    /** The receiver: a user, or the group itself. */
    public MessageBuilder uid(String uid) {
        this.uid = uid;
        return this;
    }

    public MessageBuilder subType(MessageType.SubType subType) {
        this.subType = subType;
        return this;
    }

    public MessageBuilder body(String body) {
        this.body = body;
        return this;
    }

    public MessageBuilder atIds(String atIds) {
        this.atIds = atIds;
        return this;
    }

    public MessageBuilder atAppkeys(String atAppkeys) {
        this.atAppkeys = atAppkeys;
        return this;
    }

    public MessageBuilder toAppkey(String toAppkey) {
        this.toAppkey = toAppkey;
        return this;
    }

    public MessageBuilder push(String push) {
        this.push = push;
        return this;
    }

    public IMMessage build() {
        String me = CommonApplication.getApp().getLastUid();
        SidManager sidManager = MIMClient.getManager(SidManager.class);
        IMMessage message = new IMMessage();
        message.setFId(me);
        message.setFName(CommonApplication.getApp().getLastName());
        message.setfApp(MIMClient.getAppKey());
        message.setToId(uid);
        if (TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)) {
            sid = sidManager.getChatSid(uid, me);
        }
        message.setSId(sid);
        if (sid != null && sidManager.getType(sid) == SidType.GROUPCHAT) {
            message.setScene(IMMessage.SCENE_TEAM_G);
            message.setApp_key(toAppkey);
        } else {
            message.setScene(TextUtils.equals(uid, me) ? IMMessage.SCENE_PC : IMMessage.SCENE_P2P);
            message.setApp_key(!TextUtils.isEmpty(toAppkey) ? toAppkey
                    : sid != null ? sidManager.getCrossDomainAppkey(sid) : MIMClient.getAppKey());
        }
        if (subType != null) {
            message.setType(mainType(subType));
            message.setSubType(subType.getValue());
        }
        message.setBody(body);
        message.setAtIds(atIds);
        message.setAtAppkeys(atAppkeys);
        message.setPush(push);
        message.setTimestamp(IMTime.currentTimeMillis());
        // The user's own messages are stored as already read.
        message.setIsLocalRead(1);
        return message;
    }

    /** The main type a sub type belongs to. */
    private static int mainType(MessageType.SubType subType) {
        for (MessageType type : MessageType.values()) {
            if (MessageType.SubType.getSubType(type.getTypeValue(), subType.getValue()) == subType) {
                return type.getTypeValue();
            }
        }
        return MessageType.MESSAGE_CHAT.getTypeValue();
    }
}
