/*
 * Carries the push sent when a home group removes a member: the account, user and home group, with
 * a description. getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:家庭管理删除成员的推送消息
 */
public class HomeMemberDelete extends DataPushMsg {
    /**
     * 事件码，24597是 家庭管理删除成员的本地广播消息代码
     */
    public int eventCode = 0x6015;

    /**
     * 消息描述
     */
    private String tips;

    /**
     * 登录邮箱或者手机号
     */
    private String loginAccount;

    /**
     * 家庭ID
     */
    private String homegroupId;

    /**
     * 家庭号码
     */
    private String homegroupNumber;


    /**
     * 用户id
     */
    private String userId;


    @Override
    public String getTips() {
        return tips;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    /**
     * Bundled under its own name; there is no device field, so no database lookup happens.
     */
    public String getUserId() {
        return userId;
    }


    /**
     * getExtras emits this as familyNumber.
     */
    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    /**
     * getExtras emits this as familyID.
     */
    public String getHomegroupId() {
        return homegroupId;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

}
