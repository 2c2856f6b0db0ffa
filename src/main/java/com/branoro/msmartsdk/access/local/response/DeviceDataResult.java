package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * <p>
 * 设备应答数据的基类：各类应答从 WifiDatagram 中解析自身
 * </p>
 */
public abstract class DeviceDataResult {

    /**
     * 解析设备应答报文
     *
     * @param datagram 应答报文
     * @return 解析结果，失败返回 null
     */
    public abstract DeviceDataResult parseDataBytes(WifiDatagram datagram);
}
