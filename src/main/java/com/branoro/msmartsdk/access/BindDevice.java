package com.branoro.msmartsdk.access;

/**
 * B2B 绑定设备下行控制的返回：设备在网关中的ID
 */
public class BindDevice {

    public String devId;
}
