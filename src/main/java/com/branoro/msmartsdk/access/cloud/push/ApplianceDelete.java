/*
 * Carries a device-deleted push: the device, its home group and the users it concerned, with a
 * description. getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:设备删除推送消息
 */
public class ApplianceDelete extends DataPushMsg {
    /**
     * 事件码，24579是 设备删除的本地广播消息代码
     */
    public int eventCode = 0x6003;


    /**
     * 家庭id
     */
    private String homegroupId;

    /**
     * 美居设备id
     */
    private String applianceId;
    /**
     * 家庭号码
     */
    private String homegroupNumber;
    /**
     * 用户信息（收到这条推送的所有者账户）
     */
    private String userIds;

    /**
     * 消息描述
     */
    private String tips;

    @Override
    public String getTips() {
        return tips;
    }

    /**
     * getExtras emits this as familyID, and homegroupNumber as familyNumber.
     */
    public String getHomegroupId() {

        return homegroupId;
    }

    /**
     * Bundled as deviceID, with database details added only if the device is still stored locally
     * when getExtras runs.
     */
    public String getApplianceId() {
        return applianceId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    /**
     * A single string, not a list, that getExtras puts under its own name, userIds.
     */
    public String getUserIds() {
        return userIds;
    }


    @Override
    public int getEventCode() {
        return eventCode;
    }

}
