/*
 * Mutable description of one device message: target device ID, request and expected reply types,
 * message ID, body bytes, timeout, and whether a reply is awaited and whether the datagram is
 * signed and encrypted. TransportHelper reads it to build the datagram and to match and time out
 * the reply.
 */
package com.branoro.msmartsdk.access.common.transport;

import java.io.Serializable;

public class TransportRequest implements Serializable {

    /**
     * Five seconds in milliseconds; TransportHelper waits this long on its latch unless another
     * timeout is given.
     */
    public static final int DEFAULT_REQUEST_TIMEOUT = 5 * 1000;
    protected String mDeviceID;
    protected short mMessageType;
    protected short mResponseMessageType;
    protected int mMessageID;
    protected byte[] mBodyData;
    protected int mTimeout;
    protected boolean mNeedResponse;
    protected boolean mNeedSign;
    protected boolean mNeedEncrypt;

    public TransportRequest(String deviceID, short reqmsgType, short responseMsgType,
                            int cdID, byte[] data) {
        mDeviceID = deviceID;
        mMessageType = reqmsgType;
        mResponseMessageType = responseMsgType;
        mMessageID = cdID;
        mBodyData = data;
        mTimeout = DEFAULT_REQUEST_TIMEOUT;
        // The reply type is read as an unsigned 16-bit value, and a reply is awaited only above
        // 0x8000: (short)0x8001 gives 0x8001, so true, while 0x8000 itself or any value from 0 to
        // 0x7FFF gives false.
        mNeedResponse = (0xffff & responseMsgType) > 0x8000;
        // Signing and encryption default to on in both constructors; only the setters turn them
        // off.
        mNeedSign = true;
        mNeedEncrypt = true;
    }

    public TransportRequest(String deviceID, short reqmsgType, short responseMsgType,
                            int cdID, byte[] data, int timeout) {
        mDeviceID = deviceID;
        mMessageType = reqmsgType;
        mResponseMessageType = responseMsgType;
        mMessageID = cdID;
        mBodyData = data;
        mTimeout = timeout;
        // The same response type rule as the other constructor decides whether a reply is awaited.
        mNeedResponse = (0xffff & responseMsgType) > 0x8000;
        mNeedSign = true;
        mNeedEncrypt = true;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public short getMessageType() {
        return mMessageType;
    }

    public short getResponseMessageType() {
        return mResponseMessageType;
    }

    public int getMessageID() {
        return mMessageID;
    }

    public boolean isNeedSign() {
        return mNeedSign;
    }

    public boolean isNeedEncrypt() {
        return mNeedEncrypt;
    }

    public byte[] getBodyData() {
        return mBodyData;
    }

    public void setDeviceID(String deviceID) {
        this.mDeviceID = deviceID;
    }

    public void setMessageType(short messageType) {
        this.mMessageType = messageType;
    }

    public void setMessageID(int messageID) {
        this.mMessageID = messageID;
    }

    public void setBodyData(byte[] bodyData) {
        this.mBodyData = bodyData;
    }

    public void setNeedSign(boolean needSign) {
        this.mNeedSign = needSign;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.mNeedEncrypt = needEncrypt;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public boolean isNeedResponse() {
        return mNeedResponse;
    }

    /**
     * Overrides the value the constructor derived from the response type.
     */
    public void setNeedResponse(boolean needResponse) {
        this.mNeedResponse = needResponse;
    }
}
