/*
 * Action modes for an organization picker, from forwarding and sharing to member or single
 * selection. The constants carry no data, so callers can only compare them by identity.
 */
package com.branoro.type;

public enum OrganizationActionType {
    /**
     * 转发
     */
    FORWARDING,

    /**
     * 创建会话
     */
    CREATE_SESSION,

    /**
     * 单选
     */
    SINGLE_CHOOSE,


    /**
     * 添加成员
     */
    ADD_MEMBER,
    /**
     * 创建讨论组
     */
    CREATE_GROUP,
    /**
     * 分享
     */
    SHARE,
    SHARE_FROM_INTENT,

    /**
     * 美信分享
     */
    SHARE_TO_MEIXIN,

    /**
     * 美信多选分享
     */
    SHARE_TO_MEXIN_MULTI,
    /**
     * 选中插件
     */
    SELECT_FOR_PLUGIN

}
