/*
 * Carries the answer to a home-group invitation: the responding account, the home group and an
 * accept flag. isAccept turns the flag into a boolean, and getEventCode exposes the eventCode
 * field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.text.TextUtils;

/**
 * class function description:家庭管理成员被邀请后的推送消息
 */
public class HomeMemberAddResponse extends DataPushMsg {
    /**
     * 事件码，24596是 家庭管理成员邀请被响应的本地广播消息代码
     */
    public int eventCode = 0x6014;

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
     * 1，同意
     * 0，拒绝
     */
    private String accept;

    /**
     * 用户id
     */
    private String userId;


    @Override
    public String getTips() {
        return tips;
    }

    /**
     * 是否同意
     */
    public boolean isAccept() {
        // True only for "1". Null, "" or "0" give false. getExtras emits the same result as the
        // boolean isAccept.
        return !TextUtils.isEmpty(accept) && accept.equals(DataPushMsg.ACCEPT);
    }

    public String getLoginAccount() {
        return loginAccount;
    }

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
