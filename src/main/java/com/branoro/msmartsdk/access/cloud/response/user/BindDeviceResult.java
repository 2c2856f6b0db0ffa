package com.branoro.msmartsdk.access.cloud.response.user;

/**
 * 绑定（激活）设备后服务器分配的设备ID
 */
public class BindDeviceResult {

    public String id;
}
