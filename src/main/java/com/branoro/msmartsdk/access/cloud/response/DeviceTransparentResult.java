package com.branoro.msmartsdk.access.cloud.response;

/**
 * 设备透传接口的返回：设备应答，AES128 加密的十进制字节串
 */
public class DeviceTransparentResult {

    public String reply;
}
