/*
 * Carries the push sent when a share user is removed: the account plus the device's identity and
 * description. getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:用户删除SM用户后的推送消息
 */
public class ApplianceUserShareCancel extends DataPushMsg {
    /**
     * 事件码，24585是 用户删除SM用户后的本地广播消息代码
     */
    public int eventCode = 0x6009;

    /**
     * 消息描述
     */
    private String tips;

    /**
     * 登录邮箱或者手机号
     */
    private String loginAccount;

    /**
     * 设备ID
     */
    private String applianceId;

    /**
     * 设备类型
     */
    private String applianceType;

    /**
     * 用户id
     */
    private String userId;

    /**
     * wifi模块版本
     */
    private String wifiVersion;

    /**
     * 设备sn号
     */
    private String sn;

    /**
     * 型号
     */
    private String modelNumber;

    /**
     * 设备名
     */
    private String applianceName;

    /**
     * 设备描述
     */
    private String applianceDes;


    @Override
    public String getTips() {
        return tips;
    }

    /**
     * Bundled by getExtras under its own name.
     */
    public String getLoginAccount() {
        return loginAccount;
    }

    /**
     * getExtras renames this to deviceID and adds stored device details when the device is found
     * locally.
     */
    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceType() {
        return applianceType;
    }

    /**
     * A string here; getExtras writes null as "".
     */
    public String getUserId() {
        return userId;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    /**
     * Bundled as sn, separate from any SN key taken from the database.
     */
    public String getSn() {
        return sn;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * Kept as applianceName in the bundle, next to any deviceName from the database.
     */
    public String getApplianceName() {
        return applianceName;
    }

    public String getApplianceDes() {
        return applianceDes;
    }


    @Override
    public int getEventCode() {
        return eventCode;
    }

}
