/*
 * Kinds of group chat invitation event, including invited and request to join.
 */
package com.branoro.im.sdk.type;

public enum InviteType {
    GROUPCHAT,
    GROUPCHAT_REGISTER,
    GROUPCHAT_INVITE,//被邀请加入群聊,
    GROUPCHAT_REQ//申请加入群聊
}
