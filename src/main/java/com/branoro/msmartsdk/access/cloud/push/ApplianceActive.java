/*
 * Carries a device-activation push: the device plus the old and new home group and user it moved
 * between. There are no setters, and getEventCode exposes the eventCode field so a generic
 * DataPushMsg can be routed by its code.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:设备激活推送消息
 */
public class ApplianceActive extends DataPushMsg {
    /**
     * 事件码，24577是 设备激活的本地广播消息代码
     */
    public int eventCode = 0x6001;


    /**
     * 老的家庭ID
     */
    private String oldHomegroupId;

    /**
     * 老的家庭号码
     */
    private String oldHomegroupNumber;

    /**
     * 老的用户账号
     */
    private String oldUserAccount;

    /**
     * 老的用户ID
     */
    private String oldUserId;

    /**
     * 消息描述
     */
    private String tips;

    /**
     * 美居设备ID
     */
    private String applianceId;

    /**
     * 新的家庭ID
     */

    private String newHomegroupId;

    /**
     * 新的家庭号码
     */
    private String newHomegroupNumber;

    /**
     * 新的用户账号
     */
    private String newUserAccount;

    /**
     * 新的用户id
     */
    private String newUserId;

    /**
     * Overrides the base getTips, which returns null, so this message's own description is
     * exposed.
     */
    @Override
    public String getTips() {
        return tips;
    }

    /**
     * In the bundle from getExtras this field appears as deviceID. It is followed by the stored
     * device's name, type, subtype, SN and SSID when the local database has that device.
     */
    public String getApplianceId() {
        return applianceId;
    }

    public String getOldHomegroupNumber() {
        return oldHomegroupNumber;
    }

    /**
     * getExtras renames only a field named exactly homegroupId, so this and the other old and new
     * fields keep their own names as bundle keys.
     */
    public String getOldHomegroupId() {
        return oldHomegroupId;
    }

    public String getOldUserAccount() {
        return oldUserAccount;
    }

    public String getOldUserId() {
        return oldUserId;
    }

    public String getNewHomegroupNumber() {
        return newHomegroupNumber;
    }

    public String getNewHomegroupId() {
        return newHomegroupId;
    }

    public String getNewUserAccount() {
        return newUserAccount;
    }

    public String getNewUserId() {
        return newUserId;
    }

    /**
     * eventCode is a public field, so getExtras also writes it into the bundle as a string, for
     * example "24577".
     */
    @Override
    public int getEventCode() {
        return eventCode;
    }

}
