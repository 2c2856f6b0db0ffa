/*
 * Encodes and decodes one framed message: a 40-byte header, an optional body, and a 16-byte
 * signature area at the end. buildDatagram fills the fields, encrypts the body if asked, and calls
 * encodeToBytes, which caches the frame for toBytes. parseDataBytes reverses the layout from
 * received bytes. MESSAGE_ID is a process-wide counter shared by every caller of createMessageID.
 */
package com.branoro.msmartsdk.access.common;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wifi数据模板
 */


public final class WifiDatagram {

    /**
     * Starts at 1; createMessageID hands out each value once across all threads.
     */
    public static final AtomicInteger MESSAGE_ID = new AtomicInteger(1);
    public static final byte ENCRYPT_TYPE_AES128 = 0x01;
    public static final byte ENCRYPT_TYPE_NONE = 0x00;
    public static final byte SING_TYPE_MD5 = 0x01;
    public static final byte SING_TYPE_NONE = 0x00;
    /**
     * parseDataBytes rejects any input that does not start with these two bytes.
     */
    private byte[] header = {0x5A, 0x5A};
    private byte version = 0x01;
    private byte encryptType;//加密类型
    private byte signType;//签名类型
    /**
     * Total frame size in bytes, header and signature area included, as written by encodeToBytes.
     */
    private short length;
    private short msgType;
    private int msgID;
    private byte[] timestamp;
    private byte[] devID;
    private byte[] respTimeout;
    /**
     * channelID and reserve stay all-zero unless set internally; parseDataBytes fills channelID
     * but never reserve.
     */
    private byte[] channelID = new byte[6];
    private byte[] reserve = new byte[6];
    private byte[] body;
    private byte[] signature;
    /**
     * Cached frame returned by toBytes; set by encodeToBytes and by parseDataBytes.
     */
    private byte[] rawDataBytes;

    public byte getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(byte encryptType) {
        this.encryptType = encryptType;
    }

    public byte getSignType() {
        return signType;
    }

    public void setSignType(byte signType) {
        this.signType = signType;
    }

    public short getLength() {
        return length;
    }

    public short getMsgType() {
        return msgType;
    }

    public void setMsgType(short msgType) {
        this.msgType = msgType;
    }

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public byte[] getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(byte[] timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Turns the stored bytes back into a decimal string by going through hex, the reverse of
     * buildDatagram's decimal-to-hex-to-bytes step.
     */
    public String getDevID() {
        return Util.hexToDecString(Util.bytesToHexString(devID));
    }

    public void setDevID(byte[] devID) {
        this.devID = devID;
    }

    public byte[] getRespTimeout() {
        return respTimeout;
    }

    public void setRespTimeout(byte[] respTimeout) {
        this.respTimeout = respTimeout;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Checks only the argument, not this datagram's msgType; only 0x44 yields true.
     */
    public boolean needResponse(short msgType) {
        return msgType == 0x44 ? true : false;
    }

    /**
     * Encodes only on first use, so later setter calls are not reflected unless encodeToBytes is
     * called directly.
     */
    public byte[] toBytes() {
        if (rawDataBytes == null || rawDataBytes.length == 0)
            rawDataBytes = encodeToBytes();
        return rawDataBytes;
    }


    public byte[] encodeToBytes() {

        // 56 = 40 header bytes + 16 signature bytes, so a 24-byte body gives 80. Bodies longer
        // than 32711 bytes overflow the short.
        length = (short) ((body == null ? 0 : body.length) + 56);
        // The timestamp is refreshed on every encode, so re-encoding changes the frame and its
        // signature.
        timestamp = getTimeStamp();
        byte[] data = new byte[length];
        int index = 0;
        //协议头
        System.arraycopy(header, 0, data, index, 2);
        index += 2;
        //协议版本
        data[index] = version;
        index += 1;

        //数据加密方式 + 数据签名方式
        int x = (signType << 4);
        int y = encryptType;
        data[index] = (byte) (x | y);
        index++;

        //总长度
        byte[] lengthBytes = Util.shortToByte(length);
        System.arraycopy(lengthBytes, 0, data, index, 2);
        index += 2;

        //消息类型
        byte[] msgTypeBytes = Util.shortToByte(msgType);
        System.arraycopy(msgTypeBytes, 0, data, index, 2);
        index += 2;

        byte[] msgIDBytes = Util.intToBytes(msgID);
        System.arraycopy(msgIDBytes, 0, data, index, 4);
        index += 4;

        //时间戳
        System.arraycopy(timestamp, 0, data, index, 8);
        index += 8;

        //设备ID
        System.arraycopy(devID, 0, data, index, 6);
        index += 6;

        //消息应答超时时间
        System.arraycopy(respTimeout, 0, data, index, 2);
        index += 2;
        //渠道ID
        System.arraycopy(channelID, 0, data, index, 6);
        index += 6;
        //预留字段
        System.arraycopy(reserve, 0, data, index, 6);
        index += 6;

        //数据载荷
        if (body != null && body.length > 0) {
            System.arraycopy(body, 0, data, index, body.length);
        }

        //数字签名
        signature = new byte[16];
        if (SING_TYPE_MD5 == signType) {
            byte[] tb = Arrays.copyOfRange(data, 0, length - 16);
            byte[] t2 = EncodeAndDecodeUtils.getInstance().emd5WithoutKey(tb);
            int len2 = t2.length < 16 ? t2.length : 16;
            System.arraycopy(t2, 0, signature, 0, len2);
        }
        if (signature != null)
            System.arraycopy(signature, 0, data, length - 16, 16);
        rawDataBytes = data;
        return data;
    }


    public static WifiDatagram parseDataBytes(byte[] dataBytes) {
        WifiDatagram wifiDatagram = null;
        // Frames shorter than 46 bytes or with the wrong header give null rather than an
        // exception.
        if (dataBytes == null || dataBytes.length < 46)
            return wifiDatagram;
        if (0x5A != dataBytes[0] || 0x5A != dataBytes[1])
            return wifiDatagram;
        try {

            wifiDatagram = new WifiDatagram();

            wifiDatagram.header = new byte[]{dataBytes[0], dataBytes[1]};
            wifiDatagram.version = dataBytes[2];
            wifiDatagram.encryptType = dataBytes[3];
            // Byte 3 is split back into sign type (high nibble) and encryption type (low nibble).
            wifiDatagram.signType = (byte) ((wifiDatagram.encryptType >> 4) & 0x0F);
            wifiDatagram.encryptType = (byte) (wifiDatagram.encryptType & (0x0F));

            byte[] lengthBytes = new byte[2];
            lengthBytes[0] = dataBytes[4];
            lengthBytes[1] = dataBytes[5];
            // The declared length is stored but not used; the body size comes from the array
            // length instead.
            wifiDatagram.length = Util.byteToShort(lengthBytes);

            byte[] msgTypeBytes = new byte[2];
            msgTypeBytes[0] = dataBytes[6];
            msgTypeBytes[1] = dataBytes[7];
            wifiDatagram.msgType = Util.byteToShort(msgTypeBytes);

            byte[] msgIDBytes = new byte[4];
            msgIDBytes[0] = dataBytes[8];
            msgIDBytes[1] = dataBytes[9];
            msgIDBytes[2] = dataBytes[10];
            msgIDBytes[3] = dataBytes[11];
            wifiDatagram.msgID = Util.bytesToInt(msgIDBytes);

            wifiDatagram.timestamp = Arrays.copyOfRange(dataBytes, 12, 12 + 8);
            wifiDatagram.devID = Arrays.copyOfRange(dataBytes, 20, 20 + 6);
            wifiDatagram.respTimeout = new byte[]{dataBytes[26], dataBytes[27]};
            wifiDatagram.channelID = Arrays.copyOfRange(dataBytes, 28, 28 + 6);

            // Body size is the total minus 40, minus 16 more when signed; an 80-byte signed frame
            // yields a 24-byte body.
            int dataBodyLen = dataBytes.length - (wifiDatagram.signType != SING_TYPE_NONE ? (40 + 16) : 40);
            byte[] dataBodyBytes = new byte[dataBodyLen];
            System.arraycopy(dataBytes, 40, dataBodyBytes, 0, dataBodyBytes.length);
            if (dataBodyBytes.length > 0) {
                if (wifiDatagram.encryptType == ENCRYPT_TYPE_AES128) {
                    wifiDatagram.body = EncodeAndDecodeUtils.getInstance().daes32WithoutKey(dataBodyBytes);
                } else {
                    wifiDatagram.body = dataBodyBytes;
                }
            } else {
                wifiDatagram.body = null;
            }
            if (wifiDatagram.signType != SING_TYPE_NONE) {
                byte[] dataSignBodyBytes = new byte[16];
                System.arraycopy(dataBytes, dataBytes.length - 16, dataSignBodyBytes, 0, 16);
                wifiDatagram.signature = dataSignBodyBytes;
            }

            // Keeping the input means toBytes returns the received bytes unchanged.
            wifiDatagram.rawDataBytes = dataBytes;
        } catch (Exception e) {
            e.printStackTrace();
            wifiDatagram = null;
        }
        return wifiDatagram;
    }

    public static WifiDatagram buildDatagram(byte[] data, short msgType, int msgID, String deviceID, boolean sign, boolean encrypt) {

        WifiDatagram mWifiDatagram = null;
        // An empty or null device ID yields null before any work is done.
        if (TextUtils.isEmpty(deviceID))
            return mWifiDatagram;

        try {

            mWifiDatagram = new WifiDatagram();

            mWifiDatagram.encryptType = encrypt ? ENCRYPT_TYPE_AES128 : ENCRYPT_TYPE_NONE;
            mWifiDatagram.signType = sign ? SING_TYPE_MD5 : SING_TYPE_NONE;

            mWifiDatagram.msgType = msgType;
            mWifiDatagram.msgID = msgID;

            //将设备ID转换成十六进制 再转换成bytes
            byte[] tDevID = Util.hexStringToBytes(Util.decToHexString(deviceID));
            mWifiDatagram.devID = new byte[6];
            System.arraycopy(tDevID, 0, mWifiDatagram.devID, 0, tDevID.length < 6 ? tDevID.length : 6);

            // The response timeout is always sent as zero.
            mWifiDatagram.respTimeout = new byte[2];

            if (data != null && data.length > 0) {
                // Copies the caller's array so the unencrypted body does not share it.
                byte[] dataBodyBytes = Arrays.copyOfRange(data, 0, data.length);
                if (mWifiDatagram.encryptType == ENCRYPT_TYPE_AES128) {
                    mWifiDatagram.body = EncodeAndDecodeUtils.getInstance().eaes32WithoutKey(dataBodyBytes);
                } else {
                    mWifiDatagram.body = dataBodyBytes;
                }
            }

            // Encodes now so the frame, timestamp and signature are fixed and cached at build
            // time.
            mWifiDatagram.encodeToBytes();
        } catch (Exception e) {
            e.printStackTrace();
            mWifiDatagram = null;
        }

        return mWifiDatagram;
    }

    public static byte[] getTimeStamp() {
        // 时间戳
        byte[] timestamp = new byte[8];
        Calendar c = Calendar.getInstance();
        String strYear = String.valueOf(c.get(Calendar.YEAR));
        byte bHiYearTmp = (byte) Integer.parseInt(strYear.substring(0, 2));
        timestamp[7] = bHiYearTmp;
        byte bLoYearTmp = (byte) Integer.parseInt(strYear.substring(2, 4));
        timestamp[6] = bLoYearTmp;
        byte bMonth = (byte) c.get(Calendar.MONTH);
        timestamp[5] = bMonth;
        byte bDate = (byte) c.get(Calendar.DATE);
        timestamp[4] = bDate;
        byte bHour = (byte) c.get(Calendar.HOUR_OF_DAY);
        timestamp[3] = bHour;
        byte bMinute = (byte) c.get(Calendar.MINUTE);
        timestamp[2] = bMinute;
        byte bSecond = (byte) c.get(Calendar.SECOND);
        timestamp[1] = bSecond;
        byte strMillSecond = (byte) c.get(Calendar.MILLISECOND);
        timestamp[0] = strMillSecond;
        return timestamp;
    }

    public static int createMessageID() {
        // Returns the current value, then increments it atomically; after Integer.MAX_VALUE it
        // wraps to negative values.
        return MESSAGE_ID.getAndIncrement();
    }

}
