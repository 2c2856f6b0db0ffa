package com.branoro.msmartsdk.h5;

/**
 * 按配网随机码在云端查到的设备：设备ID和SN
 */
public class RandomBean {
    private String applianceId;
    private String sn;

    public String getApplianceId() {
        return applianceId;
    }

    public String getSn() {
        return sn;
    }
}
