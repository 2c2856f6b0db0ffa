/*
 * Static helpers for an Android device-setup SDK. They turn numbers, bytes and hex or decimal text
 * into one another, and every multi-byte number here is stored least significant byte first. Wi-Fi
 * SSIDs are parsed to check whether an access point belongs to a device and to derive its device
 * type and device id. BuildConfig.IS_USE_CUSTOM_SSID picks the rule: a fixed 13-character layout,
 * or a suffix-based layout checked against a prefix list. QR codes are validated and read for SSID
 * and serial, and there are JSON and query-string converters, a ping probe and formatting helpers.
 * The only mutable shared state is the static formatArr prefix list, which has no synchronization,
 * so extend it before any SSID or QR check that should see the new entries.
 */
package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Util {
    private final static String TAG = "Util";
    /**
     * Accepted SSID prefixes for the suffix-based SSID rule, also searched as substrings by
     * isQRCodeValid. Entries are compared ignoring case, and only setFormatSsidArr replaces this
     * array.
     */
    private static String[] formatArr = {"midea", "net", "B+D", "md0001"};


    /**
     * Grows the prefix list and never drops entries; null or empty input changes nothing. New
     * entries come first in their given order, and the previous entries fill the tail in reverse.
     * Example: previous [a,b,c,d] plus [x] gives [x,d,c,b,a]. Calling it twice with the same
     * values stores them twice.
     */
    public static void setFormatSsidArr(String[] formats) {
        if (formats != null && formats.length > 0) {
            int preSize = formatArr.length;
            String[] preArr=formatArr;
            formatArr = new String[formats.length+preSize];
            int i;
            for (i = 0; i < formats.length; i++) {
                formatArr[i] = formats[i];
            }
            for (i = 0; i < preArr.length; i++) {
                formatArr[formatArr.length-i-1] = preArr[i];
            }
        }
    }


    /**
     * Compiles the pattern on every call and requires the whole string to match, not a substring.
     * A null str throws.
     */
    public static boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }



    /**
     * 根据SSID获取设备Id
     *
     * @param ssid
     * @return ssid无效时默认返回"000000000000".
     */
    public static String getDeviceId(String ssid, String sn) {
        // The build flag picks the layout. With the flag off, the SSID must be exactly 13
        // characters and its two type characters sit at index 6–7. With the flag on, the
        // suffix-based rule in getDeviceIdForOverSea is used.
        if(!BuildConfig.IS_USE_CUSTOM_SSID) {
            StringBuilder deviceId = new StringBuilder("");
            if (ssid != null && ssid.length() == 13
                    && sn != null
                    ) {
                // Builds a 12-character id: 8 hex chars from the serial's hashCode in
                // little-endian byte order, the two SSID type chars, then "ff". Example: hashCode
                // 0x12345678 gives "78563412"; with "ac" at index 6–7 the result is
                // "78563412acff". intToBytes always returns 4 bytes, so bytesToHexString never
                // returns null here.
                deviceId.append(Util.bytesToHexString(Util.intToBytes(sn.hashCode())));
                deviceId.append(ssid.substring(6, 8));
                deviceId.append("ff");
            } else {
                deviceId.append("000000000000");
            }
            return deviceId.toString();
        }else {
            return getDeviceIdForOverSea(ssid,sn);
        }
    }

    public static String getDeviceIdForOverSea(String ssid, String sn){
        StringBuilder deviceId = new StringBuilder("");
        // Needs '_' at length-8 and at length-5, which is the layout "..._XY_NNNN". The length
        // check above 7 keeps index length-8 from going negative. Example: "net_ac_1234" (length
        // 11) has '_' at 3 and 6, so the type pair is substring(4,6) = "ac" and the id ends in
        // "acff".
        if (ssid != null && ssid.length() > 7  && "_".equals(""+ssid.charAt(ssid.length() - 8))&& "_".equals(""+ssid.charAt(ssid.length() - 5))
                && sn != null
                ) {
            deviceId.append(Util.bytesToHexString(Util.intToBytes(sn.hashCode())));
            deviceId.append(ssid.substring(ssid.length()-7, ssid.length()-5));
            deviceId.append("ff");

        } else {
            deviceId.append("000000000000");
        }
        return deviceId.toString();
    }



    public static byte getDeviceTypeFromSSID(String ssid) {
        if(!BuildConfig.IS_USE_CUSTOM_SSID) {
            // Parses SSID chars 6–7 as one hex byte, and returns -1 for a null or shorter SSID. -1
            // is the same byte as a type of "ff", so callers can't tell the two apart. Non-hex
            // chars come back as 0, because hexStringToBytes swallows the parse error.
            return (ssid != null && ssid.length() > 7 ? Util.hexStringToBytes(ssid.substring(6, 8))[0] : -1);
        }else {
            return getDeviceTypeFromSsidForOverSea(ssid);
        }
    }

    public static byte getDeviceTypeFromSsidForOverSea(String ssid) {
        // Uses the same suffix check as getDeviceIdForOverSea, reading the hex pair just after the
        // '_' at length-8. Any SSID failing the check gives -1.
        return (ssid != null && ssid.length() > 7  && "_".equals(""+ssid.charAt(ssid.length() - 8))&& "_".equals(""+ssid.charAt(ssid.length() - 5))? Util.hexStringToBytes(ssid.substring(ssid.length()-7, ssid.length()-5))[0] : -1);
    }

    /**
     * 将type byte类型转换成String类型
     *
     * @param deviceType
     * @return
     */
    public static String convertDeviceTypeToString(byte deviceType) {
        // Prefix plus uppercase two-digit hex. Example: byte -84 (0xAC) gives "0xAC".
        return "0x" + byteToHexString(deviceType).toUpperCase();
    }

    public static String convertStringToHexString(String  deviceType) {
        // Only uppercases and prefixes the text; it doesn't check that the input is hex. A null
        // input throws.
        return "0x" + deviceType.toUpperCase();
    }

    private static final String HEX_UC = "0123456789ABCDEF";
    private static final String HEX_LC = "0123456789abcdef";

    public static String byteToUcHexString(byte b) {
        StringBuffer sb = new StringBuffer();
        // Masking after the arithmetic shift drops the sign bits, so negative bytes still map to
        // one digit. Example: b = -1 gives (-1 >> 4) & 0x0F = 15, so the result is "FF".
        sb.append(HEX_UC.charAt((b >> 4) & 0x0F));
        sb.append(HEX_UC.charAt(b & 0x0F));
        return sb.toString();
    }

    public static String byteToLcHexString(byte b) {
        StringBuffer sb = new StringBuffer();
        sb.append(HEX_LC.charAt((b >> 4) & 0x0F));
        sb.append(HEX_LC.charAt(b & 0x0F));
        return sb.toString();
    }

    /**
     * Returns null for null input. An empty array gives "", unlike bytesToHexString, which returns
     * null.
     */
    public static String bytesToUcHexString(byte[] b) {
        String ret;
        if (b == null) {
            ret = null;
        } else {
            StringBuffer sb = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                sb.append(byteToUcHexString(b[i]));
            }
            ret = sb.toString();
        }
        return ret;
    }

    public static String bytesToLcHexString(byte[] b) {
        String ret;
        if (b == null) {
            ret = null;
        } else {
            StringBuffer sb = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                sb.append(byteToLcHexString(b[i]));
            }
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Reads two chars per byte and ignores an odd trailing char: "abc" gives [0xAB]. A pair that
     * fails to parse leaves that byte 0 and only prints the stack trace. Null or empty input gives
     * an empty array, which callers indexing [0] must not get.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] ret;
        if (TextUtils.isEmpty(hexString)) {
            ret = new byte[0];
        } else {
            int size = hexString.length() / 2;
            ret = new byte[size];
            for (int i = 0; i < size; i++) {
                try {
                    // Parsing to int and then taking byteValue lets values 0x80–0xFF wrap to
                    // negative bytes: "ff" becomes -1.
                    ret[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16).byteValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Unlike the Uc/Lc variants, an empty array also gives null, so callers must null-check
        // even for a zero-length input.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The & 0xFF keeps negative bytes from producing eight hex digits; the check below
            // pads single digits so each byte is always two lowercase chars.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Emits every byte as "0x" plus two lowercase digits, each followed by a comma, the last one
     * included. Example: [10,-1] gives "0x0a,0xff,".
     */
    public static String bytesToHexString2(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0)
            return null;

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append("0x");
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    public static String byteToHexString(byte src) {
        StringBuilder stringBuilder = new StringBuilder("");
        int v = src & 0xFF;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hv);
        return stringBuilder.toString();
    }

    /**
     * Produces an indexed dump such as "[0]=0a  [1]=ff  " with two trailing spaces. Null or empty
     * input gives null.
     */
    public static String bytesToSpaceHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hv = byteToHexString(src[i]);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append("[");
            stringBuilder.append(String.valueOf(i));
            stringBuilder.append("]=");
            stringBuilder.append(hv);
            stringBuilder.append("  ");
        }
        return stringBuilder.toString();
    }

    public static byte charToByte(char c) {
        // Looks the char up in an uppercase-only table. Lowercase hex letters and non-hex chars
        // give -1 instead of a value.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Skips the first two characters, taken as a "0x" prefix, and parses only chars 2–3. Example:
     * "0x1A" gives 26, and "0x1A2B" also gives 26. Input shorter than 4 gives 0; non-hex chars
     * make Integer.parseInt throw.
     */
    public static byte StringToByte(String hexString) {
        if (hexString != null && hexString.length() >= 4) {
            byte b;
            int tempStr = Integer.parseInt(hexString.substring(2, 4), 16);
            b = (byte) tempStr;
            return b;
        }
        return 0x0;
    }

    /**
     * Yields one byte per hex digit, not per pair: "0x1A" gives [1,10]. Input without a leading
     * "0x" returns null, and lowercase letters become -1 via charToByte.
     */
    public static byte[] stringToBytes(String hexString) {
        byte[] str = null;
        if (!TextUtils.isEmpty(hexString) && hexString.startsWith("0x")) {
            hexString = hexString.substring(hexString.indexOf("0x") + 2);
            char[] chars = new char[hexString.length()];
            hexString.getChars(0, hexString.length(), chars, 0);

            str = new byte[hexString.length()];
            for (int i = 0; i < str.length; i++) {
                str[i] = charToByte(chars[i]);
            }
        }
        return str;
    }

    /**
     * 产生一个16位16进制的随机数
     *
     * @return
     */
    public static String getRandomNumber() {
        // Draws from 0–65535 and formats without padding, so the result is 1 to 4 lowercase hex
        // chars: for example 10 gives "a".
        Random random = new Random();
        int num = random.nextInt(65536);
        return Integer.toHexString(num);
    }

    /**
     * 此方法将一个long数字转成一个字节数组(最多能转8个字节)
     * <p>字节数组中第一个元素为这个long中的第一个字节，以此类推
     * <p>高位为0的字节不会出现在返回的数组中，0转换后为空数组
     *
     * @param number 将被转换成字节数组的数字
     * @return 返回此数字转成的字节数组
     */
    public static byte[] longToBytes(long number) {
        long temp = number;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            // Stops as soon as the remaining high part is zero, so inner zero bytes are kept:
            // 0x010000 gives [0,0,1] and 0x1234 gives [0x34,0x12]. The value 0 gives an empty
            // array. A negative number keeps its sign under >>, so it always fills all 8 bytes.
            if (temp == 0) {//剩余字节都是0，只返回已转换的字节
                byte[] bb = new byte[i];
                System.arraycopy(b, 0, bb, 0, bb.length);
                return bb;
            }
            b[i] = Long.valueOf(temp & 0xff).byteValue();//将最低位保存在最低位
            temp = temp >> 8;//向右移8位
        }
        return b;
    }

    /**
     * 此方法将一个数字从字节数组转换成long(最多能从8个字节转换)
     * <p>超过8个的字节会被忽略
     *
     * @param bytes 包含要转换成long的数字的字节数组，数组第一个元素为这个数字的最低位，以此类推
     * @return 从字节数组中转换后的long数字
     */
    public static long bytesToLong(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        long ret = 0;
        long[] tempMid = new long[8];
        //首先将字节数组中的每个字节做一下处理，都变成long(为的是移位时不丢失精度)
        for (int i = 0; i < bytes.length; i++) {
            if (i >= tempMid.length) {
                break;
            }
            tempMid[i] = bytes[i] & 0xff;//byte转long时，如果最高位是1则会变成负数
        }
        for (int i = 0; i < tempMid.length; i++) {
            ret |= tempMid[i] << (i * 8);
        }
        return ret;
    }


    /**
     * 此方法将一个整形数字转成一个4字节的数组
     * <p>字节数组中第一个元素为这个int中的第一个字节，以此类推
     *
     * @param sourceNumber 将被转换成字节数组的数字
     * @return 返回此数字转成的字节数组
     */
    public static byte[] intToBytes(int sourceNumber){
        // Always returns 4 bytes, low byte first: 0x12345678 gives [0x78,0x56,0x34,0x12]. Negative
        // values keep their two's-complement bytes.
        int temp = sourceNumber;
        byte[] b = new byte[4];
        try {
            for (int i = 0; i < b.length; i++) {
                b[i] = Integer.valueOf(temp & 0xff).byteValue();//将最低位保存在最低位
                temp = temp >> 8;//向右移8位
            }
        }catch (NumberFormatException n){
            n.printStackTrace();
        }
      return b;
    }

    public static boolean isContainChinese(String str) {
        // find() succeeds if any one character falls in U+4E00–U+9FA5, so mixed text counts. A
        // null str throws.
        String regex = "[\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static byte hexStringToByte(String hexStr) {
        byte hex = 0;
        // Only a 4-character input is parsed: its first two chars are dropped and the last pair is
        // read as hex, so "0x1a" gives 26. Any other length gives 0, and a null input throws.
        if (hexStr.length() == 4) {
            byte[] bytes = Util.hexStringToBytes(hexStr.substring(2));
            hex = bytes[0];
        }
        return hex;
    }

    /**
     * 此方法将一个数字从字节数组转换成int(最多能从4个字节转换)
     * <p>超过4个的字节会被忽略
     *
     * @param bytes 包含要转换成int的数字的字节数组，数组第一个元素为这个数字的最低位，以此类推
     * @return 从字节数组中转换后的int数字
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        int ret = 0;
        int[] tempMid = new int[4];
        //首先将字节数组中的每个字节做一下处理，都变成int
        for (int i = 0; i < bytes.length; i++) {
            if (i >= tempMid.length) {
                break;
            }
            tempMid[i] = bytes[i] & 0xff;//byte转int时，如果最高位是1则会变成负数
        }
        for (int i = 0; i < tempMid.length; i++) {
            ret |= tempMid[i] << (i * 8);
        }
        return ret;
    }
    /**
     * 此方法将一个short数字转成一个2字节的数组
     * <p>字节数组中第一个元素为这个short中的第一个字节，以此类推
     *
     * @param sourceNumber 将被转换成字节数组的数字
     * @return 返回此数字转成的字节数组
     */
    public static byte[] shortToByte(short sourceNumber){
        // Always returns 2 bytes, low byte first: 0x1234 gives [0x34,0x12].
        int temp = sourceNumber;
        byte[] b = new byte[2];
        try {
            for (int i = 0; i < b.length; i++) {
                b[i] = Integer.valueOf(temp & 0xff).byteValue();//将最低位保存在最低位
                temp = temp >> 8;//向右移8位
            }
        }catch (NumberFormatException n){
            n.printStackTrace();
        }
        return b;
    }

    /**
     * 将byte数组缩小至只有2个元素
     * 并转为short类型
     *
     * @param b 将被转换的byte数组
     * @return 转换后的short类型
     */
    public static short byteToShort(byte[] b) {
        // Needs at least two elements, or it throws ArrayIndexOutOfBoundsException. b[0] is the
        // low byte and b[1] the high byte, so [0x34,0x12] gives 0x1234; any further elements are
        // ignored.
        short s0 = (short) (b[0] & 0xff);//最低位
        short s1 = (short) (b[1] & 0xff);
        s1 <<= 8;
        return (short) (s0 | s1);
    }

    /**
     * 将int转为short
     *
     * @param i 将被转换的int
     * @return
     */
    public static short intToShort(int i) {
        // Keeps only the low 16 bits: 65536 gives 0 and 40000 gives -25536.
        return (short) i;
    }

    /**
     * 将short转为unsigned short,并存储于int
     * 将二进制高位置0，低位不变
     * short的存储也为2个字节
     * @param s 将被转换的short
     * @return
     */
    public static int shortToInt(short s) {
        // Masking removes sign extension: -1 gives 65535.
        return s & 0xFFFF;
    }

    /**
     * Turns a count of minutes into "HH:MM", padding each part to two digits. Example: 125 gives
     * "02:05". Hours are not capped, so 6000 gives "100:00". Each part takes its absolute value on
     * its own, so -65 gives "01:05" with no sign.
     */
    public static String timeFormat(int time) {
        StringBuilder temp = new StringBuilder();
        String hString = String.valueOf((short) Math.abs(time / 60));
        String mString = String.valueOf((short) Math.abs(time % 60));
        if (hString.length() < 2) {
            temp.append("0");
            temp.append(hString);
        } else {
            temp.append(hString);
        }
        temp.append(":");

        if (mString.length() < 2) {
            temp.append("0");
            temp.append(mString);
        } else {
            temp.append(mString);
        }
        return temp.toString();
    }

    /**
     * 将十六进制字符串转成十进制字符串
     *
     * @param hexStr
     * @return
     */
    public static String hexToDecString(String hexStr) {
        // The first parsed byte becomes the low byte of the long, so "0102" gives bytes [1,2] and
        // then 0x0201 = 513, not 258.
        byte[] bytes = Util.hexStringToBytes(hexStr);
        return String.valueOf(bytesToLong(bytes));
    }

    /**
     * 将十进制字符串转成十六进制字符串
     *
     * @param decStr
     * @return
     */
    public static String decToHexString(String decStr) {
        // This is the inverse of hexToDecString, low byte first: "513" gives [1,2] and then
        // "0102". "0" gives an empty byte array, so the result is null. Non-numeric text throws
        // NumberFormatException.
        long nValue = Long.parseLong(decStr);
        return bytesToHexString(longToBytes(nValue));
    }

    /**
     * 将10进制字符串转换成二进制
     *
     * @param decStr
     * @return
     */
    public static byte[] decStringToBytes(String decStr) {
        byte[] bytes;
        if (decStr == null) {
            bytes = null;
        } else {
            // Each comma-separated element is parsed as decimal and cast to a byte, so "255" wraps
            // to -1. An element that fails to parse is logged and left 0. The empty string gives
            // one zero byte.
            String[] szDec = decStr.split(",");
            bytes = new byte[szDec.length];
            for (int nIndex = 0; nIndex < szDec.length; nIndex++) {
                try {
                    bytes[nIndex] = (byte) Integer.parseInt(szDec[nIndex]);
                } catch (Exception ex) {
                    LogUtils.i(TAG, "decStringToBytes()," + ex.getMessage());
                }
            }
        }

        return bytes;
    }

    public static byte[] hexPushStringToBytes(String decStr) {
        byte[] bytes;
        if (decStr == null) {
            bytes = null;
        } else {
            // Behaves the same as decStringToBytes: each element is parsed as decimal, not hex,
            // and a bad element stays 0.
            String[] szDec = decStr.split(",");
            bytes = new byte[szDec.length];
            for (int nIndex = 0; nIndex < szDec.length; nIndex++) {
                try {
                    bytes[nIndex] = (byte) Integer.parseInt(szDec[nIndex]);
                } catch (Exception e) {
                    LogUtils.i("decStringToBytes", e.getMessage());
                }
            }
        }
        return bytes;
    }

    /**
     * 将10进制字节数组转换成10进制字符串，用逗号隔开
     *
     * @param bytes
     * @return
     */
    public static String bytesToDecString(byte[] bytes) {
        String szBytes = "";
        // Writes signed decimals joined by commas: [1,-2] gives "1,-2". An empty array gives ""
        // and a null array throws.
        for (int nIndex = 0; nIndex < bytes.length; nIndex++) {
            szBytes += bytes[nIndex];
            if (nIndex != bytes.length - 1) {
                szBytes += ",";
            }
        }
        return szBytes;
    }

    /**
     * 将10进制字节数组转换成10进制字符串，不加分隔符
     *
     * @param bytes
     * @return
     */
    public static String convertBytesToDecString(byte[] bytes) {
        String szBytes = "";
        // With no separator the output can't be split back: [1,-2,12] gives "1-212".
        for (int nIndex = 0; nIndex < bytes.length; nIndex++) {
            szBytes += bytes[nIndex];
        }
        return szBytes;
    }

    public static String bytesToDecString(byte[] bytes, boolean isUnSigned) {
        String szBytes = "";
        for (int nIndex = 0; nIndex < bytes.length; nIndex++) {
            if (isUnSigned) {
                // In unsigned mode, 256 is added to negative bytes, so -2 prints as 254. Otherwise
                // output matches bytesToDecString(byte[]).
                szBytes += (bytes[nIndex] < 0 ? String.valueOf(bytes[nIndex] + 256) : bytes[nIndex]);
            } else {
                szBytes += bytes[nIndex];
            }
            if (nIndex != bytes.length - 1) {
                szBytes += ",";
            }
        }
        return szBytes;
    }

    /**
     * 合并两个byte数组
     *
     * @param bytes1
     * @param bytes2
     * @return
     */
    public static byte[] combine(byte[] bytes1, byte[] bytes2) {
        // If either side is null, the other array itself is returned rather than a new one, so
        // later writes to it affect the caller's array. Both null gives null.
        if (bytes1 == null || bytes2 == null) {
            return bytes1 == null ? bytes2 : bytes1;
        }
        byte[] bt3 = new byte[bytes1.length + bytes2.length];
        System.arraycopy(bytes1, 0, bt3, 0, bytes1.length);
        System.arraycopy(bytes2, 0, bt3, bytes1.length, bytes2.length);
        return bt3;
    }

    public static Boolean checkChineseLanguage(Context mcontex) {
        Configuration config = mcontex.getResources().getConfiguration(); // 获取设置对象
        Locale locale = config.locale; // 取得地区对象
        String str = locale.getLanguage(); // 取得语言信息
        // Gives false only when the language code starts with "en" and true for every other
        // language, not only Chinese. config.locale is the primary locale of the resource
        // configuration.
        return str.startsWith("en") ? false : true;
    }

    /**
     * 解析json返回值
     *
     * @param strJson json格式数据
     * @param key     json字段名
     * @return
     */
    public static String parseJson(String strJson, String key) {
        String strRet = null;
        try {
            JSONTokener jsonParser = new JSONTokener(strJson);
            // A top-level value that isn't an object causes a ClassCastException, and a missing
            // key throws JSONException. Both are caught and logged, and the method returns null.
            // getString turns non-string values such as numbers into text.
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
            strRet = jsonObj.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "parseJson Exception:" + e.getMessage());
        }
        return strRet;
    }

    /**
     * 将时间戳转换成指定格式的时间字符串
     *
     * @param timeStamp
     * @return
     */
    public static String timestamp2DateString(long timeStamp) {
        // Formats in the device's default time zone with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date nowDate = new Date();
        // The argument is added to the current time, so it acts as a millisecond offset from now,
        // not an absolute epoch: 0 formats the present moment.
        return sdf.format(timeStamp + nowDate.getTime());
    }

    /**
     * 十六进制String转十进制的int
     *
     * @param appType
     * @return
     */
    public static int appTypeToInt(String appType) {
        // Input shorter than 4 chars gives 0, even unprefixed hex such as "AC". A leading "0x" or
        // "0X" is stripped, and the remaining pairs are read low byte first. "0xAC" gives 172, but
        // "0x00AC" gives bytes [0x00,0xAC] and so 0xAC00 = 44032.
        return appType != null && appType.length() >= 4 ? Util.bytesToInt(Util.hexStringToBytes(
                appType.indexOf("0x") == 0 || appType.indexOf("0X") == 0 ? appType
                        .substring("0x".length()) : appType)) : 0;
    }

    /**
     * 将4字节int表示的appType转成十六进制
     *
     * @param appType
     * @return
     */
    public static String intToAppType(int appType) {
        // Only the lowest byte survives: 172 and 0x1AC both give "0xAC".
        return "0x" + Util.byteToUcHexString(Util.intToBytes(appType)[0]);
    }

    /**
     * 十六进制String转十进制的Long
     *
     * @param deviceIdString
     * @return
     */
    public static Long hexStringToLong(String deviceIdString) {
        // Follows the same steps as appTypeToInt, with up to 8 bytes read low byte first into a
        // boxed Long. Input shorter than 4 chars gives 0.
        return deviceIdString != null && deviceIdString.length() >= 4 ? Util.bytesToLong(Util
                .hexStringToBytes(deviceIdString.indexOf("0x") == 0 || deviceIdString.indexOf("0X") == 0 ? deviceIdString
                        .substring("0x".length()) : deviceIdString)) : Long.valueOf(0);
    }

    /**
     * 判断argument是否为null
     *
     * @param argument 参数
     * @param name     参数名
     * @param <T>      泛型
     * @return 传入的参数
     */
    public static <T> T notNull(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " should not be null!");
        }
        return argument;
    }

    /**
     * 检测wepkey的长度是否合法
     *
     * @param wepKey
     * @return true 在合法范围，false不合法
     */
    public static boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();
        // Only these three hex-key lengths pass. The characters themselves are not checked for
        // hex, and a null key throws.
        return len == 10 || len == 26 || len == 58;
    }

    /**
     * 将ScanResult对象转换成String类型
     *
     * @param scanResult
     * @return String
     */
    public static String covertScanResultToString(ScanResult scanResult) {
        return scanResult == null ? "null\n" : "SSID = " + scanResult.SSID + " | " + "BSSID = " + scanResult.BSSID + " | "
                + "capabilities = " + scanResult.capabilities + " | " + "level = " + scanResult.level + "\n";
    }

    public static String getSSIDFromWifiInfo(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return "";
        }
        String ssid = wifiInfo.getSSID();

        // From API 17, WifiInfo.getSSID wraps UTF-8 names in double quotes, and only a fully
        // quoted value is unwrapped. A null SSID from getSSID would throw here.
        if (Build.VERSION.SDK_INT >= 17) {
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * 通过sn获取SSID ,返回midea_**_****格式的SSID
     *
     * @param sn         设备SN
     * @param deviceType 设备类型
     * @return
     */
    public static String getSSIDFromSN(String sn, byte deviceType) {
        if (TextUtils.isEmpty(sn)) {
            return null;
        } else {
            int length = sn.length();
            // Joins the fixed prefix literal, the two-digit lowercase type and the four serial
            // chars at length-8 to length-5. Example: a 20-char serial with type 0xAC gives the
            // prefix, then "ac_", then chars 12–15. A non-empty serial shorter than 8 chars throws
            // StringIndexOutOfBoundsException.
            String ssid = "midea_" + byteToHexString(deviceType) + "_"
                    + sn.substring(length - 8, length - 4);
            return ssid;
        }
    }

    public static boolean isMideaDevice(String ssid) {
        boolean result = false;
        if(!BuildConfig.IS_USE_CUSTOM_SSID) {
           // The fixed layout: exactly 13 chars, the prefix literal (which itself ends in '_' at
           // index 5), '_' at index 8, and a hex digit of either case at index 6 and 7. The last
           // four chars are not checked.
           if (ssid == null || ssid.length() != 13) {
             result = false;
           }
           else {
            if (ssid.charAt(5) == '_' && ssid.charAt(8) == '_' && ssid.startsWith("midea_")
            //second byte of the device type
              && ((ssid.charAt(6) >= '0' && ssid.charAt(6) <= '9') || (ssid.charAt(6) >= 'A' && ssid.charAt(6) <= 'F') || (ssid.charAt(6) >= 'a' && ssid.charAt(6) <= 'f'))
            //first byte of the device type
              && ((ssid.charAt(7) >= '0' && ssid.charAt(7) <= '9') || (ssid.charAt(7) >= 'A' && ssid.charAt(7) <= 'F') || (ssid.charAt(7) >= 'a' && ssid.charAt(7) <= 'f'))) {
             result = true;
            }
          }
         }
       else {
         result = isMideaDeviceForOverSea(ssid); 
      }
        return result;
    }

    public static boolean isMideaDeviceForOverSea(String ssid) {
        boolean result = false;
        LogUtils.i(TAG,"isOverSea!");
        boolean flag = false;
        // The suffix "_XY_NNNN" needs 8 chars and the prefix at least one more, so anything
        // shorter than 9 fails.
        if (ssid == null || ssid.length() < (4 + 4 + 1)) {
            LogUtils.i(TAG, "ssid length wrong");
        } else {

            String behindStr = ssid.substring(ssid.length() - 8);
            // Indices here are relative to the last 8 chars: '_' at 0 and 3, hex digits at 1 and
            // 2. The last four chars are never checked.
            if (behindStr.charAt(0) == '_' && behindStr.charAt(3) == '_') {

                if (((behindStr.charAt(1) >= '0' && behindStr.charAt(1) <= '9') || (behindStr.charAt(1) >= 'A' && behindStr.charAt(1) <= 'F') || (behindStr.charAt(1) >= 'a' && behindStr.charAt(1) <= 'f'))
                        && ((behindStr.charAt(2) >= '0' && behindStr.charAt(2) <= '9') || (behindStr.charAt(2) >= 'A' && behindStr.charAt(2) <= 'F') || (behindStr.charAt(2) >= 'a' && behindStr.charAt(2) <= 'f'))) {
                    for (int i = 0; i < formatArr.length; i++) {
                        if (formatArr[i] != null && formatArr[i].length() > 0) {
                            // The whole part before the suffix must equal a list entry ignoring
                            // case, so it must not merely start with one. Example: "net_ac_1234"
                            // has prefix "net" and matches an entry equal to "net".
                            if (ssid.substring(0, ssid.length() - 8).equalsIgnoreCase(formatArr[i])) {
                                flag = true;
                                break;
                            }

                        }

                    }
                    if (!flag) {
                        String prefix = ssid.substring(0, ssid.length() - 8);
                        // Besides the list, any 6-char prefix starting with "ms" in either case is
                        // accepted, such as "ms1234_ac_0001".
                        if (prefix.length() == 6 && prefix.substring(0, 2).equalsIgnoreCase("ms")) {
                            flag = true;
                        }
                    }
                    result = flag;
                }

            } else {
                LogUtils.i(TAG, "ssid _ side is wrong");
            }

        }
        return result;
    }

    public static ScanResult getMaxLevel(List<ScanResult> scanResults) {
        if (scanResults == null || scanResults.size() == 0) {
            return null;
        }
        // Starts from the first element and replaces it only on a strictly higher level, so on
        // ties the earliest result wins. A null element in the list throws.
        ScanResult result = scanResults.get(0);
        for (ScanResult current : scanResults) {
            if (current.level > result.level) {
                result = current;
            }
        }
        return result;
    }

    public static boolean isQRCodeValid(String qrCode) {
        if (!TextUtils.isEmpty(qrCode)) {
            // A code containing any list entry as a substring, except the one entry excluded by
            // name, is accepted right away without the length checks below.
            for (String qr : formatArr) {
                if (qrCode.contains(qr) && !qr.equalsIgnoreCase("midea")) {
                    return true;
                }
            }
            String qrCodeWithoutMode = getQRCodeWithoutMode(qrCode);
            // The mode tag is stripped first, then only the listed total lengths go on. Codes with
            // "http:" also need one of the three markers. Codes without it pass only at length 22;
            // any other listed length without "http:" gives false.
            if (qrCodeWithoutMode.length() == 22 || qrCodeWithoutMode.length() == 106      //old qr and 2g temp
                    || qrCodeWithoutMode.length() == 61
                    || qrCodeWithoutMode.length() == 64 || qrCodeWithoutMode.length() == 65
                    || qrCodeWithoutMode.length() == 109 || qrCodeWithoutMode.length() == 70
                    || qrCodeWithoutMode.length() == 104 || qrCodeWithoutMode.length() == 98 || qrCodeWithoutMode.length() == 69) {   //new qr
                if (qrCodeWithoutMode.contains("http:")) {
                    if (qrCodeWithoutMode.contains("cd=") || qrCodeWithoutMode.contains("id=info") || qrCodeWithoutMode.contains("v=1")) {
                        return true;
                    }
                    return false;
                } else if (qrCodeWithoutMode.length() == 22) { //old
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断2G设备扫码出来的二维码是否合法（长度为106）
     *
     */
    public static boolean is2GDeviceQRCodeValid(String qrCode) {
        if (!TextUtils.isEmpty(qrCode)) {
            // Compares the raw length, so a code carrying the trailing mode tag fails even when
            // the rest is 106 chars.
            return qrCode.length() == 106 ? true : false;
        } else {
            return false;
        }
    }

    public static String getSNFromQRCode(String scanCode) {
        String sn = getQRCodeWithoutMode(scanCode);
        try {
            if(sn.toLowerCase().contains("http:")){
                if(sn.contains("cd=")){
                    String[] arrCode = sn.split("cd=");
                    if(arrCode.length > 1){
                        String snTemp = arrCode[1];
                        String[] arrSnTemp = snTemp.split("&");
                        if(arrSnTemp.length > 1){
                            sn = arrSnTemp[0];
                        }else{
                            sn = snTemp;
                        }
                    }
                }else if(sn.contains("id=info")){
                    // Takes the last 22 chars. A shorter code throws, and the catch below then
                    // leaves sn as the full code.
                    sn = sn.substring(sn.length()-22,sn.length());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return sn;
    }

    /*
     * 从二维码中获取SSID
     */
    public static String getSSIDFromQRCode(String qrCode) {
        String qrCodeWithoutMode = getQRCodeWithoutMode(qrCode);
        // One group of lengths yields the fixed prefix literal plus the last four chars. Lengths
        // 106 and 109 yield the last 13 chars as the SSID. Any other length gives "". A null code
        // throws inside getQRCodeWithoutMode.
        if (qrCodeWithoutMode.length() == 22 || qrCodeWithoutMode.length() == 64                //老设备
                || qrCodeWithoutMode.length() == 65 || qrCodeWithoutMode.length() == 70
                || qrCodeWithoutMode.length() == 69) {
            String shortId = qrCodeWithoutMode.substring(qrCodeWithoutMode.length() - 4, qrCodeWithoutMode.length());
            return "midea_ac_" + shortId;
        } else if (qrCodeWithoutMode.length() == 106
                || qrCodeWithoutMode.length() == 109) {//新设备
            String ssid = qrCodeWithoutMode.substring(qrCodeWithoutMode.length() - 13,
                    qrCodeWithoutMode.length());
            return ssid;
        } else {
            return "";
        }
    }

    /**
     * 检测是否可以联网
     *
     * @param host:要测的ip地址
     * @param timeout:超时时间
     * @return 返回 true false，如果是true 则可以连接到互联网、否则不能
     */
    public static boolean ping(String host, int timeout) {
        boolean isWanConnect=false;
        int status;
        Process p = null;
        LogUtils.d("ping host timeout:"+host+timeout);
        long time=System.currentTimeMillis();
        try {
            // host is passed as a single argument so it cannot add options to the command
            p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", String.valueOf(timeout), host});
            status = p.waitFor();
            if (status == 0) {
                isWanConnect=true;
            } else {
                isWanConnect=false;
            }
            LogUtils.d("ping  host status:"+host+status);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The child process is destroyed on every path, including failures, so none is left
            // running. Any exception leaves the result false.
            if (p != null) {
                p.destroy();
            }
        }
        time=System.currentTimeMillis()-time;
        // Logs a flag of 1 when the elapsed milliseconds reached the timeout converted from
        // seconds.
        LogUtils.d("ping  "+(time>=(timeout*1000)?1:0)+"  host time:"+host+time);
        return isWanConnect;
    }

    /**
     * SHA256加密算法
     *
     * @param cleartext 需要签名的字符串
     */
    public static String encodeSHA256(String cleartext) {
        // Lowercases the delegate's digest text with the default locale.
        return EncodeAndDecodeUtils.getInstance().encodeSHA(cleartext).toLowerCase(Locale.getDefault());
    }

    public static boolean isOnTypeApQRCode(String qrCode) {
        boolean result = false;
        if (null != qrCode) {
            // split treats '?' literally because of the escape, and only the text between the
            // first and any second '?' is read as parameters.
            String[] urlArray = qrCode.split("\\?");
            if (null != urlArray && urlArray.length > 1) {
                String[] paramsArray = urlArray[1].split("&");
                Map<String, String> paramMap = new HashMap<String, String>();// 将参数Url转换成Map

                for (String s : paramsArray) {
                    // Only the part right after the first '=' is kept, so "a=b=c" stores b. Pairs
                    // without a value are dropped, and a repeated key keeps its last value.
                    String[] param_value = s.split("=");
                    if (null != param_value && param_value.length > 1) {
                        paramMap.put(param_value[0], param_value[1]);
                    }
                }

                // Passes when v is "1" or "2", mode is exactly "0", and either a type or a tsn key
                // is present. A missing mode fails, and so does "0" written with other chars.
                result = paramMap.containsKey("v") && (paramMap.get("v").equals("1") || paramMap.get("v").equals("2"))
                        && paramMap.containsKey("mode") && paramMap.get("mode").equals("0")
                        && (paramMap.containsKey("type") || paramMap.containsKey("tsn"));
            }
        }
        return result;
    }

    public static boolean isOnTypeMSCQRCode(String qrCode) {
        boolean result = false;
        if (null != qrCode) {
            // Parses the same way as isOnTypeApQRCode; the only difference is that mode must be
            // "1".
            String[] urlArray = qrCode.split("\\?");
            if (null != urlArray && urlArray.length > 1) {
                String[] paramsArray = urlArray[1].split("&");
                Map<String, String> paramMap = new HashMap<String, String>();// 将参数Url转换成Map

                for (String s : paramsArray) {
                    String[] param_value = s.split("=");
                    if (null != param_value && param_value.length > 1) {
                        paramMap.put(param_value[0], param_value[1]);
                    }
                }

                result = paramMap.containsKey("v") && (paramMap.get("v").equals("1") || paramMap.get("v").equals("2"))
                        && paramMap.containsKey("mode") && paramMap.get("mode").equals("1")
                        && (paramMap.containsKey("type") || paramMap.containsKey("tsn"));
            }
        }
        return result;
    }

    /**
     * Trailing tag that marks a code as MSC; getQRCodeWithoutMode strips it using its length.
     */
    private static final String MSC_TAG = "&mode=1";

    /*
     * 判断是否为MSC二维码（以"&mode=1"结尾）
     *
     */
    public static boolean isQRCodeMSC(String qrCode){
        // The match ignores case, so "...&MODE=1" also counts. A null code throws.
        return qrCode.toLowerCase().endsWith(MSC_TAG);
    }

    public static String getQRCodeWithoutMode(String qrCode){
        if(isQRCodeMSC(qrCode)){
            // Removes exactly the tag's 7 chars from the end. Callers match lengths only after
            // this, so QR length rules apply to the code without the tag.
            return qrCode.substring(0,qrCode.length()-MSC_TAG.length());
        }else{
            return qrCode;
        }
    }

    public static Map<String, Object> jsonToMap(String jsonString) throws JSONException {
        if (TextUtils.isEmpty(jsonString)) {
            LogUtils.e(TAG, "jsonToMap failed : json is null");
            return new HashMap<String, Object>();
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            // Invalid JSON throws JSONException to the caller. Nested objects and arrays are
            // stored as JSONObject or JSONArray, not converted into maps or lists.
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                Object value = jsonObject.get(key);
                map.put(key, value);
            }
            return map;
        }
    }

    public static String jsonObjectToAppendString(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return null;
        } else {
            boolean isFirst = true;
            String json = "";
            // Builds "k1=v1&k2=v2" in the order keys() returns. Keys and values are not
            // URL-encoded, so an '&' or '=' inside a value can't be split back by
            // appendStringToJsonObject.
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    json += "&";
                }
                String key = String.valueOf(iterator.next());
                String value = String.valueOf(jsonObject.get(key));
                json += key + "=" + value;
            }
            return json;
        }
    }

    public static JSONObject appendStringToJsonObject(String appendStr){
        if (TextUtils.isEmpty(appendStr)) {
            return null;
        } else {
            String[] objectArray = appendStr.split("&");
            Map<String, String> map = new HashMap<>();
            for (String str : objectArray) {
               // Each segment must contain '=' followed by a non-empty value. "a=" or "a" yields a
               // one-element array, and reading index 1 then throws. Text after a second '=' is
               // dropped, and a repeated key keeps its last value. All values come back as
               // strings.
               String[] splitObjectArray = str.split("=");
               String key = splitObjectArray[0];
               String val = splitObjectArray[1];
                map.put(key, val);
            }
            return new JSONObject(map);
        }
    }

    /*
     * 根据String类型得mac地址转换成固定格式的byte[](每6个两位16进制数为一个数组元素，若为一位则前面补0)。
     */
    public static byte[] getMacBytes(String macAddress) {
        byte[] macBytes = new byte[6];
        // Each colon-separated part is parsed as hex, so "AA:BB:C:DD:EE:FF" puts 0x0C in the third
        // byte. Fewer than six parts leave the trailing bytes 0. More than six throw
        // ArrayIndexOutOfBoundsException, and non-hex parts throw NumberFormatException.
        String[] strArr = macAddress.split(":");
        for (int i = 0; i < strArr.length; i++) {
            int value = Integer.parseInt(strArr[i], 16);
            macBytes[i] = (byte) value;
        }
        return macBytes;
    }

    /**
     * BCD码转为10进制串(阿拉伯数据)
     *
     * @param bytes BCD码
     * @return 10进制串
     */
    public static String bcd2Str(byte[] bytes) {
        char temp[] = new char[bytes.length * 2], val;

        for (int i = 0; i < bytes.length; i++) {
            // Writes the high nibble first, then the low one. A nibble above 9 becomes 'A'–'F'
            // instead of being rejected, so [0x12,0x3F] gives "123F".
            val = (char) (((bytes[i] & 0xf0) >> 4) & 0x0f);
            temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');

            val = (char) (bytes[i] & 0x0f);
            temp[i * 2 + 1] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
        }
        return new String(temp);
    }

    public static String intArrayToHexString(int[] intArray){
        String hexString = "";
        for (int i : intArray){
            // Values 0–15 get a leading zero, so {1,255} gives "01ff". Values above 255 produce
            // more than two digits, so the output has no fixed width per element.
            if(i<16){
                hexString = hexString + "0" + Integer.toHexString(i);
            }else {
                hexString = hexString + Integer.toHexString(i);
            }
        }
        return hexString;
    }
}
