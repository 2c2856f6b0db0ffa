/*
 * Carries a device-share request push: the requesting account and the device's identity and
 * description. ApplianceUserShareResponse extends this type and overrides every getter to read its
 * own copies of these fields.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:分享设备请求的推送消息
 */
public class ApplianceUserShareRequest extends DataPushMsg {
    /**
     * 事件码，24592是 分享设备请求的本地广播消息代码
     */
    public int eventCode = 0x6010;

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
    private long userId;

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

    public String getLoginAccount() {
        return loginAccount;
    }

    /**
     * A primitive long, so getExtras writes the default as "0".
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Bundled as deviceID with stored device details when found.
     */
    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    /**
     * Bundled as sn, apart from any SN key from the database.
     */
    public String getSn() {
        return sn;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public String getApplianceDes() {
        return applianceDes;
    }

    /**
     * Returns this class's eventCode field. The subclass declares its own eventCode and overrides
     * this getter.
     */
    @Override
    public int getEventCode() {
        return eventCode;
    }

}
