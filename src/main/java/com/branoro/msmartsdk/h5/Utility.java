package com.branoro.msmartsdk.h5;

import android.net.Uri;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备页面（H5）桥接用的工具：字节与十进制串互转、查询串与 JSON 互转、二维码字段
 */
public final class Utility {

    private Utility() {
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    public static byte[] decStringToBytes(String decStr) {
        return Util.decStringToBytes(decStr);
    }

    public static String bytesToDecString(byte[] bytes, boolean isUnSigned) {
        return Util.bytesToDecString(bytes, isUnSigned);
    }

    public static String jsonObjectToAppendString(JSONObject jsonObject) throws JSONException {
        return Util.jsonObjectToAppendString(jsonObject);
    }

    public static JSONObject appendStringToJsonObject(String appendStr) {
        return Util.appendStringToJsonObject(appendStr);
    }

    public static String getSSIDFromQRCode(String qrCode) {
        return Util.getSSIDFromQRCode(qrCode);
    }

    /**
     * 二维码链接中的设备类型（参数 type，如 "0xAC"）；没有时返回 null
     */
    public static String getDeviceTypeFromQrcode(String qrCode) {
        return queryParameter(qrCode, "type");
    }

    /**
     * 二维码链接中带 "0x" 前缀的设备型号（参数 model）；没有时返回 null
     */
    public static String getDviceModel(String qrCode) {
        String model = queryParameter(qrCode, "model");
        return model != null && model.toLowerCase().startsWith("0x") ? model : null;
    }

    /**
     * 组合单元（无 SSID）二维码中的设备型号（参数 model）；没有时返回 null
     */
    public static String getDeviceModelInGroupUnitQrode(String qrCode) {
        return queryParameter(qrCode, "model");
    }

    private static String queryParameter(String qrCode, String name) {
        if (TextUtils.isEmpty(qrCode) || !qrCode.contains("?")) {
            return null;
        }
        return Uri.parse(qrCode).getQueryParameter(name);
    }
}
