/*
 * Carries the push received after an invitation to a home group: the account, user and home group,
 * with a description. getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:家庭管理被邀请后的推送消息
 */
public class HomeMemberAddRequest extends DataPushMsg {
    /**
     * 事件码，24595是 家庭管理被邀请的本地广播消息代码
     */
    public int eventCode = 0x6013;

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
     * Bundled under its own name; getExtras writes a null value as "".
     */
    public String getUserId() {
        return userId;
    }

    /**
     * getExtras emits this as familyID.
     */
    public String getHomegroupId() {
        return homegroupId;
    }

    /**
     * getExtras emits this as familyNumber.
     */
    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

}
