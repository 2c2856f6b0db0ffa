/*
 * Holds the header values and optional body of a command for a device, and toBytes passes them to
 * UartDatagram.encodeDataBytes to build the bytes sent to the device. The setters change the
 * fields in place, so toBytes encodes whatever values are set at the moment it is called.
 */
package com.branoro.msmartsdk.access.local.request;

import com.branoro.msmartsdk.access.common.UartDatagram;

/**
 * <p>
 * 设备命令请求类
 * </p>
 *
 */
public class DeviceCommandRequest {

    protected byte mDeviceType;                     // 设备的产品类型
    protected byte mMessageID;                      // 消息ID
    protected byte mMessageType;                    // 消息类型
    protected byte[] mBodyData;                     // 数据

    /**
     * This constructor leaves mBodyData null, so toBytes passes a null body to the encoder unless
     * setBodyData is called first.
     */
    public DeviceCommandRequest(byte deviceType, byte messageID, byte messageType) {
        mDeviceType = deviceType;
        mMessageID = messageID;
        mMessageType = messageType;
    }

    public DeviceCommandRequest(byte deviceType, byte messageID, byte messageType, byte[] bodyData) {
        mDeviceType = deviceType;
        mMessageID = messageID;
        mMessageType = messageType;
        mBodyData = bodyData;
    }

    public byte getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.mDeviceType = deviceType;
    }

    public byte getMessageID() {
        return mMessageID;
    }

    public void setMessageID(byte messageID) {
        this.mMessageID = messageID;
    }

    public byte getMessageType() {
        return mMessageType;
    }

    public void setMessageType(byte messageType) {
        this.mMessageType = messageType;
    }

    public byte[] getBodyData() {
        return mBodyData;
    }

    public void setBodyData(byte[] bodyData) {
        this.mBodyData = bodyData;
    }

    /**
     * 将请求内容转字节数组
     *
     * @return 字节数组
     */
    public byte[] toBytes() {
        // The encoder takes the fields in a different order than the constructors: body, message
        // type, device type, then message ID.
        UartDatagram uartDatagram = UartDatagram.encodeDataBytes(
                mBodyData, mMessageType, mDeviceType, mMessageID);

        // A null datagram from the encoder makes toBytes return null, so callers must check the
        // result before sending it.
        if (uartDatagram != null) {
            return uartDatagram.getRawDataBytes();
        }
        return null;
    }
}
