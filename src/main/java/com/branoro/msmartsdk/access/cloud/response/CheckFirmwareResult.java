/*
 * Holds the firmware update info text and download url from a firmware check, read through plain
 * getters.
 */
package com.branoro.msmartsdk.access.cloud.response;

/**
 * 检测固件更新JSON数据的JavaBean
 *
 */
public class CheckFirmwareResult {

    private String wifiUpdateInfo;
    private String url;

    public String getWifiUpdateInfo() {
        return wifiUpdateInfo;
    }

    public String getUrl() {
        return url;
    }
}
