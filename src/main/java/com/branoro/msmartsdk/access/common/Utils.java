/*
 * Builds device IDs and display names, checks whether the caller is on the main thread, and
 * decrypts AES payloads with the SDK's data key. Both getDeviceName overloads ask the device-type
 * DAO to turn a type code into a type name, then append a short fragment of the SN or SSID.
 * createDeviceName does the same without any database lookup. Lookup misses return null, but
 * malformed SN or SSID strings throw.
 */
package com.branoro.msmartsdk.access.common;

import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

/**
 * 常用工具
 */

public final class Utils {


    /**
     * 创建唯一设备ID
     *
     * @param sn 设备SN
     * @param type 设备类型
     * @return 设备ID
     */
    public static String createDeviceId(String sn, String type) {

        StringBuilder deviceId = new StringBuilder("");

        if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(type)) {
            // The SN's hash code, as bytes in hex, gives the ID prefix; the type has its "0x"
            // removed, so "0xAC" contributes "AC", and a fixed "FF" subtype ends the ID.
            String smartUID = Util.bytesToHexString(Util.intToBytes(sn.hashCode()));
            String smartType = type.replace("0x", "");
            String smartSubType = "FF";
            deviceId.append(smartUID);
            deviceId.append(smartType);
            deviceId.append(smartSubType);
        } else {
            // Used whenever either the SN or the type is null or empty.
            deviceId.append("000000000000");
        }
        return deviceId.toString();

    }

    /**
     * 判断是否为主线程
     *
     * @return 是为true 反之为false
     */
    public static boolean isMainThread() {
        // Compares the main looper's thread with the calling thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * AES128协议解码
     *
     * @param encrypt 加密字符串
     * @return 解码后数据
     */
    public static String decodeAES128(String encrypt) {
        String datakey = SDKContext.getInstance().getDataKey();
        String jsonData = null;
        try {
            // Any decryption exception is swallowed, and null is returned, so callers must handle
            // null.
            jsonData = EncodeAndDecodeUtils.getInstance().decodeAES(encrypt, datakey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * 根据设备SN查询设备名称
     *
     * @param deviceType 设备类型
     * @param deviceId 设备SN
     * @return 设备名称
     */
    public static String getDeviceName(String deviceType,String deviceId) {

        String type = "";
        DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDao().query(deviceType);
        if (deviceTypeName != null) {
            type = deviceTypeName.getDeviceTypeName();
        }
        if (TextUtils.isEmpty(type)) {
            LogUtils.e("type is null:" + deviceType);
            return null;
        } else {
            // Takes the four characters that end four before the end; for a 20-character ID that
            // is index 12 to 15. IDs shorter than eight characters throw here.
            String number = deviceId.substring(deviceId.length() - 8, deviceId.length() - 4);
            return type + "_" + number;
        }
    }

    /**
     * 根据设备扫描结果查询设备名称
     *
     * @param deviceScanResult 扫描结果
     * @return 设备名称
     */

    public static String getDeviceName(DeviceScanResult deviceScanResult) {

        String type = "";

        // A non-zero type byte is looked up directly as "0x" followed by its hex.
        if (deviceScanResult.getDeviceType() != 0) {

            DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDao().query("0x" + Util.byteToHexString(deviceScanResult.getDeviceType()));
            if (deviceTypeName != null) {
                type = deviceTypeName.getDeviceTypeName();
            }

        } else {

            // Without a type byte, the type code is read between the first and second underscore,
            // so an SSID "xx_AC_1234" queries "0xAC". If there is a first underscore but no
            // second, end is -1 and substring throws.
            String ssid = deviceScanResult.getDeviceSSID();
            int start = ssid.indexOf("_");
            if (start != -1) {
                int end = ssid.indexOf("_", start + 1);
                DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDao().query("0x" + ssid.substring(start + 1, end));
                if (deviceTypeName != null) {
                    type = deviceTypeName.getDeviceTypeName();
                }

            }
        }
        if (TextUtils.isEmpty(type)) {
            LogUtils.e("type is null:" + deviceScanResult.toString());
            return null;
        } else {
            String number = "";

            // The SSID's last four characters are preferred; the SN fragment is used only when the
            // SSID is empty. Unlike the other overload, no underscore is inserted.
            if (!TextUtils.isEmpty(deviceScanResult.getDeviceSSID())) {
                number = deviceScanResult.getDeviceSSID().substring(deviceScanResult.getDeviceSSID().length() - 4, deviceScanResult.getDeviceSSID().length());
            } else {
                number = deviceScanResult.getDeviceSN().substring(deviceScanResult.getDeviceSN().length() - 8, deviceScanResult.getDeviceSN().length() - 4);
            }
            return type + number;
        }
    }

    /**
     * Needs no DAO: an empty typeName falls back to SN characters 4–5, or to SSID characters 6–7
     * when the SN is empty. The suffix is the same SN or SSID fragment used by getDeviceName,
     * joined with an underscore.
     */
    public static String createDeviceName(String typeName,String deviceSN,String deviceSSID) {

        if(!TextUtils.isEmpty(deviceSN)){
            String deviceType = deviceSN.substring(4,6);
            return String.format("%s_%s",TextUtils.isEmpty(typeName)?deviceType:typeName,deviceSN.substring(deviceSN.length() - 8, deviceSN.length() - 4));
        }else {
            String deviceType = deviceSSID.substring(6,8);
            return String.format("%s_%s",TextUtils.isEmpty(typeName)?deviceType:typeName,deviceSSID.substring(deviceSSID.length() - 4, deviceSSID.length()));
        }

    }
}
