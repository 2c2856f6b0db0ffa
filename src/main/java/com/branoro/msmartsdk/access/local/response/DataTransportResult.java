/*
 * Keeps the body of a received WifiDatagram unchanged as the result data.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * <p>
 * 设备数据透传结果类
 * </p>
 *
 */
public class DataTransportResult extends DeviceDataResult {

    private byte[] mData;           // 数据内容

    public byte[] getData() {
        return mData;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram data) {
        // Stores the array returned by getBody without copying it, and returns this so the
        // resolver can use the instance directly.
        mData = data.getBody();
        return this;
    }
}
