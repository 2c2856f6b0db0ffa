/*
 * Carries a device-added push: which device was added to which home group, with a description.
 * getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:设备添加推送消息
 */
public class ApplianceAdd extends DataPushMsg {
    /**
     * 事件码，24578是 设备添加的本地广播消息代码
     */
    public int eventCode = 0x6002;


    /**
     * 美居设备id
     */
    private String applianceId;
    /**
     * 家庭id
     */
    private String homegroupId;
    /**
     * 家庭号码
     */
    private String homegroupNumber;
    /**
     *  消息描述
     */
    private String tips;


    /**
     * getExtras emits this as deviceID and adds the locally stored device details when found.
     */
    public String getApplianceId() {
        return applianceId;
    }


    /**
     * getExtras emits this under the key familyID.
     */
    public String getHomegroupId() {
        return homegroupId;
    }


    /**
     * getExtras emits this under the key familyNumber.
     */
    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    @Override
    public String getTips() {
        return tips;
    }


    @Override
    public int getEventCode() {
        return eventCode;
    }

}
