package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 设备类型与其显示名称
 */
public class DeviceTypeName implements Serializable {

    private String deviceType;
    private String deviceTypeName;

    public DeviceTypeName() {
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

}

