/*
 * Serializes Wi-Fi credentials into one provisioning payload. The layout is a 16-byte random code,
 * then the SSID in UTF-8, the password, the BSSID as 6 MAC bytes, and the SSID again in GBK, each
 * after a one-byte length. toBytes first computes every length to size the buffer exactly. It then
 * writes the fields in that order, advancing a running index.
 */
package com.branoro.msmartsdk.access.local.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * 网络配置请求类
 * </p>
 *
 */
public class WifiConfigRequest {

    private static final String CHARSET_NAME_UTF8 = "UTF-8";
    private static final String CHARSET_NAME_GBK = "GBK";
    /**
     * toBytes always copies exactly 16 bytes from mRandomCode, so the array passed to the
     * constructor must hold at least 16 entries.
     */
    private static final int LENGTH_RANDOM_CODE_SIZE = 16;
    /**
     * These three constants are the one-byte length prefixes for the SSID, the password and the
     * BSSID; the SSID prefix is used twice.
     */
    private static final int LENGTH_SSID_SIZE = 1;
    private static final int LENGTH_PASSWORD_SIZE = 1;
    private static final int LENGTH_BSSID_SIZE = 1;
    /**
     * Any non-empty BSSID string is written as 6 bytes, whatever the string's own length.
     */
    private static final int LENGTH_BSSID = 6;

    private static final String TAG = WifiConfigRequest.class.getSimpleName();

    private String mSSID;
    private String mPassword;
    private String mBSSID;
    private byte[] mRandomCode;

    /**
     * @param SSID englishHint="网络SSID" comment="网络SSID"
     * @param password englishHint="网络密码" comment="网络密码"
     * @param BSSID englishHint="网络BSSID" comment="网络BSSID"
     * @param randomCode englishHint="随机码" comment="随机码"
     */
    public WifiConfigRequest(String SSID, String password, String BSSID, byte[] randomCode) {
        mSSID = SSID;
        mPassword = password;
        mBSSID = BSSID;
        mRandomCode = randomCode;
    }

    public byte[] toBytes() {

        byte[] dataBytesUTF8 = null;
        byte[] dataBytesGBK = null;

        int ssidLengthUTF8 = 0;
        int ssidLengthGBK = 0;
        int passwordLength = 0;
        int bssidLength = 0;

        // A null or empty SSID leaves both SSID lengths at 0 and the byte arrays null. The copy
        // steps below are then skipped and only zero prefixes are written.
        if (!TextUtils.isEmpty(mSSID)) {
            try {
                dataBytesUTF8 = mSSID.getBytes(CHARSET_NAME_UTF8);
                ssidLengthUTF8 = dataBytesUTF8.length;
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e.getMessage());
                // dataBytesGBK is still null here, so a charset failure makes toBytes return null.
                return dataBytesGBK;
            }
        }

        if (!TextUtils.isEmpty(mSSID)) {
            try {
                dataBytesGBK = mSSID.getBytes(CHARSET_NAME_GBK);
                ssidLengthGBK = dataBytesGBK.length;
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e.getMessage());
                // getBytes threw before assigning, so dataBytesGBK is still null and this branch
                // also returns null.
                return dataBytesGBK;
            }
        }

        if (!TextUtils.isEmpty(mPassword)) {
            // The password is encoded with the platform default charset here and again at the copy
            // below, so both give the same length.
            passwordLength = mPassword.getBytes().length;
        }

        if (!TextUtils.isEmpty(mBSSID)) {
            bssidLength = LENGTH_BSSID;
        }

        // For example, SSID "ab", password "1234" and a BSSID give 16+1+2+1+4+1+6+1+2 = 34 bytes.
        byte[] bytes = new byte[LENGTH_RANDOM_CODE_SIZE + LENGTH_SSID_SIZE + ssidLengthUTF8
                + LENGTH_PASSWORD_SIZE + passwordLength
                + LENGTH_BSSID_SIZE + bssidLength
                + LENGTH_SSID_SIZE + ssidLengthGBK];

        int index = 0;

        /*
         * 设置 RandomCode
         */
        System.arraycopy(mRandomCode, 0, bytes, index, LENGTH_RANDOM_CODE_SIZE);
        index += LENGTH_RANDOM_CODE_SIZE;

        /*
         * 设置 SSID（优先使用UTF-8编码）
         * 格式: | SSID长度:1 | SSID:N | 密码长度:1 | 密码:N | BSSID长度:1 | BSSID:N | SSID_GBK长度：1 | SSID_GBK：N
         */
        bytes[index] = (byte) ssidLengthUTF8;
        index += LENGTH_SSID_SIZE;
        // The prefix holds only the low 8 bits of the length, while the copy below writes every
        // byte of the SSID.
        if (ssidLengthUTF8 > 0) {
            System.arraycopy(dataBytesUTF8, 0, bytes, index, ssidLengthUTF8);
            index += ssidLengthUTF8;
        }

        /*
         * 设置 Password
         */
        bytes[index] = (byte) passwordLength;
        index += LENGTH_PASSWORD_SIZE;
        if (passwordLength > 0) {
            System.arraycopy(mPassword.getBytes(), 0, bytes, index, passwordLength);
            index += passwordLength;
        }

        /*
         * 设置 BSSID
         */
        bytes[index] = (byte) bssidLength;
        index += LENGTH_BSSID_SIZE;
        if (bssidLength > 0) {
            // Only the first 6 bytes returned by Util.getMacBytes are copied, so it must return at
            // least 6.
            System.arraycopy(Util.getMacBytes(mBSSID), 0, bytes, index, LENGTH_BSSID);
            index += LENGTH_BSSID;
        }

        /*
         * 设置 SSID_GBK
         * 格式: SSID_GBK长度 + SSID_GBK;
         */
        bytes[index] = (byte) ssidLengthGBK;
        index += LENGTH_SSID_SIZE;
        // The GBK SSID is the last field, so index is not advanced after it.
        if (ssidLengthGBK > 0) {
            System.arraycopy(dataBytesGBK, 0, bytes, index, ssidLengthGBK);
        }
        return bytes;
    }
}
