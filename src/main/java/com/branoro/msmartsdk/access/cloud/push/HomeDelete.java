/*
 * Carries the push a member receives after being removed from a home group: the account, user and
 * home group, with a description. getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:成员被家庭管理删除后收到的消息
 */
public class HomeDelete extends DataPushMsg {
    /**
     * 事件码，24594是 成员被家庭管理删除的本地广播消息代码
     */
    public int eventCode = 0x6012;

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

    /**
     * Bundled under its own name, loginAccount. There is no applianceId, so no device lookup
     * happens.
     */
    public String getLoginAccount() {
        return loginAccount;
    }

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
