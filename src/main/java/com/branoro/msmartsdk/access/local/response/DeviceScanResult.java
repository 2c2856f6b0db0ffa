/*
 * Decodes the body of a device's scan reply. The static parseDataBytes walks a fixed field layout
 * with a running offset. Each field is filled only when enough bytes remain, and the offset
 * advances even past a field that was skipped, so a short reply leaves the later fields at their
 * defaults. The WifiDatagram override delegates to the static method. After parsing, a device type
 * of 0 is replaced by one derived from the SSID when an SSID is present.
 */
package com.branoro.msmartsdk.access.local.response;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * <p>
 * 设备搜索结果类
 * </p>
 *
 */
public class DeviceScanResult extends DeviceDataResult implements Serializable {

    // First generation identification code
    public static final int CONFIGURATION_TYPE_FIRST_GENERATION = 0x00;

    // Second generation identification code
    public static final int CONFIGURATION_TYPE_SECOND_GENERATION = 0x01;

    // The third generation identification code
    public static final int CONFIGURATION_TYPE_THIRD_GENERATION = 0x02;

    /**
     * These are the two values of the bit that parseDataBytes extracts into identificationType.
     */
    public static final int IDENTIFICATION_TYPE_DEVICE = 0x00;
    public static final int IDENTIFICATION_TYPE_SDK = 0x01;

    /**
     * DEFAULT_TIMEOUT is also the default for udpVersion, not only for the identification timeout.
     */
    public static final int DEFAULT_TIMEOUT = 0x00;
    /**
     * identificationType stays -1 when the reply ends before the identification byte.
     */
    public static final int DEFAULT_TYPE = -1;

    // 固定值，1表示已连接
    private static final byte IS_CONNECT_SERVER = 0x01;

    /**
     * Byte widths of the reply fields. Reserve widths count bytes that are skipped but must be
     * present for the field before them to be read.
     */
    private static final int LENGTH_RESERVE_SIZE = 4;
    private static final int LENGTH_DEVICE_IP = 4;
    private static final int LENGTH_DEVICE_PORT = 4;
    private static final int LENGTH_DEVICE_SN = 32;
    private static final int LENGTH_SSID_SIZE = 1;
    private static final int LENGTH_TYPE_SIZE = 1;
    private static final int LENGTH_IS_CONNECT_SERVER_SIZE = 1;
    private static final int LENGTH_UDP_VERSION_SIZE = 4;
    private static final int LENGTH_PROTOCOL_CODE_SIZE = 1;
    private static final int LENGTH_MANUFACTURER_HIGH_SIZE = 1;
    private static final int LENGTH_MANUFACTURER_LOW_SIZE = 1;
    private static final int LENGTH_TYPE_RESERVE_SIZE = 1;
    private static final int LENGTH_SUBTYPE_HIGH_SIZE = 1;
    private static final int LENGTH_SUBTYPE_LOW_SIZE = 1;
    private static final int LENGTH_SUBTYPE_RESERVE_SIZE = 4;
    private static final int LENGTH_RANDOM_CODE_SIZE = 16;
    private static final int LENGTH_IDENTIFICATION_SIZE = 1;
    private static final int LENGTH_TCP_MAX_SIZE = 1;
    private static final int LENGTH_TCP_CURRENT_SIZE = 1;
    private static final int LENGTH_FUNCTION_RESERVE_SIZE = 3;
    private static final int LENGTH_IDENTIFICATION_RESERVE_SIZE = 3;
    private static final int LENGTH_VERSION_SIZE = 6;
    private static final int LENGTH_MAC_SIZE = 6;

    /**
     * deviceIP is built from the first four reply bytes, read in reverse order.
     */
    private String deviceIP;
    private int devicePort;
    private String deviceSN;// 设备序列号(SN)
    private String deviceSSID;
    /**
     * parseDataBytes never fills deviceID; it is set only through setDeviceID.
     */
    private String deviceID;// 设备ID

    private byte[] reserve;// 保留
    private int identificationType = DEFAULT_TYPE;// 鉴权类型（第4位）：0-设备，1-SDK
    private int identificationTimeOut = DEFAULT_TIMEOUT;// 鉴权超时时间，低4bit
    private byte[] identificationReserve;// 保留
    private int udpVersion = DEFAULT_TIMEOUT;// UDP协议版本
    private byte protocolCode;// 智能协议代码
    private byte[] functionReserve;// 可空-保留
    private int manufacturerCode;
    private byte deviceType;
    private short deviceSubType;
    private byte[] deviceMAC;
    private String protocolVersion;
    private boolean serverConnected;
    private int maxTcpCount;
    private int currentTcpCount;
    private String randomCode;

    public DeviceScanResult() {
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Only a 12-character ID is converted with Util.hexToDecString, and other lengths are returned
     * as they are. deviceID must have been set first, because a null ID throws
     * NullPointerException here.
     */
    public String getDecDeviceID() {
        return deviceID.length() == 12 ? Util.hexToDecString(deviceID) : deviceID;
    }

    public int getIdentificationType() {
        return identificationType;
    }

    public int getIdentificationTimeOut() {
        return identificationTimeOut;
    }

    public byte[] getIdentificationReserve() {
        return identificationReserve;
    }

    public byte getProtocolCode() {
        return protocolCode;
    }

    public byte[] getFunctionReserve() {
        return functionReserve;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public short getDeviceSubType() {
        return deviceSubType;
    }

    public byte[] getDeviceMAC() {
        return deviceMAC;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public boolean isServerConnected() {
        return serverConnected;
    }

    public int getMaxTcpCount() {
        return maxTcpCount;
    }

    public int getCurrentTcpCount() {
        return currentTcpCount;
    }

    public int getUdpVersion() {
        return udpVersion;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public byte[] getReserve() {
        return reserve;
    }

    /**
     * Returns null only for null input. Otherwise it returns an object, which may be partly
     * filled.
     */
    public static DeviceScanResult parseDataBytes(byte[] dataBytes) {
        DeviceScanResult resultDevice = null;

        if (dataBytes == null) {
            return resultDevice;
        }

        resultDevice = new DeviceScanResult();
        try {
            int dataLength = dataBytes.length;
            int curFiledStartIndex = 0;

            /*
             * 设置设备IP
             */
            if (dataLength >= curFiledStartIndex + LENGTH_DEVICE_IP) {
                byte[] devIP = new byte[]{dataBytes[3], dataBytes[2], dataBytes[1], dataBytes[0]};
                resultDevice.deviceIP = InetAddress.getByAddress(devIP).getHostAddress();
            }
            curFiledStartIndex += LENGTH_DEVICE_IP;

            /*
             * 设置设备端口
             */
            if (dataLength >= curFiledStartIndex + LENGTH_DEVICE_PORT) {
                // The port is read from bytes 4–7, in the byte order that Util.bytesToInt uses.
                resultDevice.devicePort = Util.bytesToInt(
                        Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_DEVICE_PORT));
            }

            curFiledStartIndex += LENGTH_DEVICE_PORT;

            /*
             * 设置设备SN
             */
            if (dataLength >= curFiledStartIndex + LENGTH_DEVICE_SN) {
                byte[] snByte = Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_DEVICE_SN);
                // The 32 SN bytes are decoded with the default charset, so any padding bytes stay
                // in the string.
                resultDevice.deviceSN = new String(snByte);
            }

            curFiledStartIndex += LENGTH_DEVICE_SN;

            /*
             * 设置设备SSID
             */
            int devSSIDLength = 0;
            if (dataLength >= curFiledStartIndex + LENGTH_SSID_SIZE) {
                // The length byte is read as signed, so 0x80–0xFF become negative. copyOfRange
                // then throws, and the catch below returns the object as parsed so far.
                devSSIDLength = dataBytes[curFiledStartIndex];
            }
            curFiledStartIndex += LENGTH_SSID_SIZE;
            // If the declared length runs past the end, the SSID stays null but the offset still
            // advances, so every later field is skipped too.
            if (dataLength >= curFiledStartIndex + devSSIDLength) {
                byte[] ssid = Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + devSSIDLength);
                resultDevice.deviceSSID = new String(ssid);
            }

            curFiledStartIndex += devSSIDLength;

            /*
             * 设置 identificationType 和 identificationTimeOut
             */
            if (dataLength >= curFiledStartIndex + 1) {
                // For example, the byte 0x1A gives type 1 (bit 4) and timeout 10 (the low 4 bits);
                // bits 5–7 are ignored.
                int byteTimeout = dataBytes[curFiledStartIndex] & 0xFF;
                resultDevice.identificationType = (byteTimeout & 0x10) >> 4;
                resultDevice.identificationTimeOut = byteTimeout & 0x0F;
            }

            curFiledStartIndex += LENGTH_IDENTIFICATION_SIZE;

            /*
             * 设置鉴权预留
             */
            if (dataLength >= curFiledStartIndex + LENGTH_IDENTIFICATION_RESERVE_SIZE) {
                resultDevice.identificationReserve = Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_IDENTIFICATION_RESERVE_SIZE);
            }

            curFiledStartIndex += LENGTH_IDENTIFICATION_RESERVE_SIZE;

            /*
             * 设置UDP版本号
             */
            if (dataLength >= curFiledStartIndex + LENGTH_UDP_VERSION_SIZE) {
                resultDevice.udpVersion = Util.bytesToInt(
                        Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_UDP_VERSION_SIZE));
            }

            curFiledStartIndex += LENGTH_UDP_VERSION_SIZE;

            /*
             * 设置智能协议代码
             */
            if (dataLength >= curFiledStartIndex + LENGTH_PROTOCOL_CODE_SIZE) {
                resultDevice.protocolCode = dataBytes[curFiledStartIndex];
            }

            curFiledStartIndex += LENGTH_PROTOCOL_CODE_SIZE;

            /*
             * 设置功能预留
             */
            if (dataLength >= curFiledStartIndex + LENGTH_FUNCTION_RESERVE_SIZE) {
                resultDevice.functionReserve = Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_FUNCTION_RESERVE_SIZE);
            }

            curFiledStartIndex += LENGTH_FUNCTION_RESERVE_SIZE;

            /*
             * 设置厂商代码
             */
            if (dataLength >= curFiledStartIndex + LENGTH_MANUFACTURER_HIGH_SIZE + LENGTH_MANUFACTURER_LOW_SIZE) {
                // The two manufacturer bytes fill the first two slots of a 4-byte array, so the
                // resulting value depends on Util.bytesToInt's byte order.
                resultDevice.manufacturerCode = Util.bytesToInt(new byte[]{
                        dataBytes[curFiledStartIndex],
                        dataBytes[curFiledStartIndex + 1],
                        0x00, 0x00});
            }

            curFiledStartIndex += (LENGTH_MANUFACTURER_HIGH_SIZE + LENGTH_MANUFACTURER_LOW_SIZE);

            /*
             * 设置设备类型
             */
            if (dataLength >= curFiledStartIndex + LENGTH_TYPE_SIZE + LENGTH_TYPE_RESERVE_SIZE) {
                // Two bytes must remain, the type and one reserved byte, even though only the
                // first is read.
                resultDevice.deviceType = dataBytes[curFiledStartIndex];
            }

            curFiledStartIndex += (LENGTH_TYPE_SIZE + LENGTH_TYPE_RESERVE_SIZE);

            /*
             * 设置设备子类型
             */
            if (dataLength >= curFiledStartIndex + LENGTH_SUBTYPE_HIGH_SIZE + LENGTH_SUBTYPE_LOW_SIZE
                    + LENGTH_SUBTYPE_RESERVE_SIZE) {
                // The check also requires the 4 reserved bytes that follow the two subtype bytes.
                resultDevice.deviceSubType = Util.byteToShort(new byte[]{
                        dataBytes[curFiledStartIndex],
                        dataBytes[curFiledStartIndex + 1]
                });
            }

            curFiledStartIndex += LENGTH_SUBTYPE_HIGH_SIZE + LENGTH_SUBTYPE_LOW_SIZE + LENGTH_SUBTYPE_RESERVE_SIZE;

            /*
             * 设置MAC地址
             */
            if (dataLength >= curFiledStartIndex + LENGTH_MAC_SIZE) {
                resultDevice.deviceMAC = Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_MAC_SIZE);
            }

            curFiledStartIndex += LENGTH_MAC_SIZE;

            /*
             * 设置版本号
             */
            if (dataLength >= curFiledStartIndex + LENGTH_VERSION_SIZE) {
                // The 6 version bytes are converted with Util.bcd2Str.
                resultDevice.protocolVersion = Util.bcd2Str(
                        Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_VERSION_SIZE));
            }

            curFiledStartIndex += LENGTH_VERSION_SIZE;

            /*
             * 是否连接到服务端
             */
            if (dataLength >= curFiledStartIndex + LENGTH_IS_CONNECT_SERVER_SIZE) {
                // Only the exact value 0x01 counts as connected.
                resultDevice.serverConnected = dataBytes[curFiledStartIndex] == IS_CONNECT_SERVER;
            }

            curFiledStartIndex += LENGTH_IS_CONNECT_SERVER_SIZE;

            /*
             * 最大 / 当前 TCP 连接数
             */
            if (dataLength >= curFiledStartIndex + LENGTH_TCP_MAX_SIZE + LENGTH_TCP_CURRENT_SIZE) {
                // The counts are read as signed bytes, so values above 127 come out negative.
                resultDevice.maxTcpCount = dataBytes[curFiledStartIndex];
                resultDevice.currentTcpCount = dataBytes[curFiledStartIndex + 1];
            }

            curFiledStartIndex += (LENGTH_TCP_MAX_SIZE + LENGTH_TCP_CURRENT_SIZE);

            /*
             * 设备端生成的随机码
             */
            if (dataLength >= curFiledStartIndex + LENGTH_RANDOM_CODE_SIZE) {
                // The 16 random-code bytes are stored as the string from Util.bytesToHexString.
                resultDevice.randomCode = Util.bytesToHexString(
                        Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_RANDOM_CODE_SIZE));
            }

            curFiledStartIndex += LENGTH_RANDOM_CODE_SIZE;

            /*
             * 保留字段
             */
            if (dataLength >= curFiledStartIndex + LENGTH_RESERVE_SIZE) {
                resultDevice.reserve = Arrays.copyOfRange(dataBytes, curFiledStartIndex, curFiledStartIndex + LENGTH_RESERVE_SIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // resultDevice is never null at this point. The type is also 0 when the reply was too
        // short to contain it, and then it is taken from the SSID through
        // Util.getDeviceTypeFromSSID.
        if (resultDevice != null && !TextUtils.isEmpty(resultDevice.getDeviceSSID())
                && resultDevice.getDeviceType() == 0x00) {
            resultDevice.deviceType = Util.getDeviceTypeFromSSID(resultDevice.getDeviceSSID());
        }
        return resultDevice;
    }

    /**
     * 解析返回的字节数组
     *
     * @param data 数据字节数组
     * @return Result 返回结果
     */
    @Override
    public DeviceScanResult parseDataBytes(WifiDatagram data) {
        // data must not be null. A null body makes the static parser return null.
        return parseDataBytes(data.getBody());
    }

    @Override
    public String toString() {
        // Only some fields are listed; the identification, manufacturer and TCP count fields are
        // left out.
        return "DeviceScanResult{, deviceSSID='" + deviceSSID + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", deviceType=" + deviceType +
                ", protocolVersion=" + protocolVersion +
                ", deviceMAC='" + Arrays.toString(deviceMAC) + '\'' +
                ", udpVersion='" + udpVersion + '\'' +
                ", randomCode='" + randomCode + '\'' +
                ", deviceIP=" + deviceIP +
                ", devicePort=" + devicePort + "} " + super.toString();
    }
}
