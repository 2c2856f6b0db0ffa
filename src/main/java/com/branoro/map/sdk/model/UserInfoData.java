/*
 * Holds the parts of a user record: the creation time, the user itself, privileges, app version
 * and device details. Plain getters and setters with no checks.
 */
package com.branoro.map.sdk.model;

/**
 * 功能描述：用户信息 <br>
 */
public class UserInfoData {
    //create_time
    private String createTime;
    //userInfo: 用户信息
    private MapUserInfo userInfo;
    //privileges: 权限信息
    private Privileges privileges;
    //appVersion: app版本信息
    private AppVersionInfo appVersionInfo;
    //deviceInfo: 设备信息
    private DeviceInfo deviceInfo;

    /**
     * createTime is kept as the raw string; nothing here parses it, and every field is null until
     * its setter is called.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public MapUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(MapUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Privileges getPrivileges() {
        return privileges;
    }

    public void setPrivileges(Privileges privileges) {
        this.privileges = privileges;
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    public void setAppVersionInfo(AppVersionInfo appVersionInfo) {
        this.appVersionInfo = appVersionInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
