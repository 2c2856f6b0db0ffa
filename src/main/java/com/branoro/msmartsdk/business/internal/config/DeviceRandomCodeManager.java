/*
 * Generates 16-value random codes for device configuration: two random bytes followed by the first
 * 14 bytes of the encodeMD5 digest of the router MAC and password. It records when each code was
 * issued in a process-wide table, so an identical code is not handed out again within two minutes.
 * Helpers turn codes into bytes or lowercase hex strings, and initRandomCode separately produces
 * 16 random alphanumeric ASCII bytes.
 */
package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * <pre>
 *     desc   : 用于模拟客户端生成随机码，管理每个路由器密码生成的随机码映射关系
 *
 * </pre>
 */

public class DeviceRandomCodeManager {

    private static final String TAG = DeviceRandomCodeManager.class.getSimpleName();
    /**
     * How long an issued code stays reserved: 120000 ms.
     */
    private static final int VALID_PERIOD = 60 * 2 * 1000;
    private static volatile DeviceRandomCodeManager sInstance;
    /**
     * Keyed by array contents through this comparator (length first, then element by element), not
     * by array identity, so a freshly built array finds an earlier equal code.
     */
    private static Map<int[], Long> mMappingTab = new TreeMap<>(new Comparator<int[]>() {
        @Override
        public int compare(int[] a, int[] b) {
            if (a.length != b.length) {
                return a.length - b.length;
            }
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return Integer.compare(a[i], b[i]);
                }
            }
            return 0;
        }
    });

    private DeviceRandomCodeManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the published instance visible to other
     * threads.
     */
    public static DeviceRandomCodeManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceRandomCodeManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceRandomCodeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * True for null, or for a code in the table that was issued more than VALID_PERIOD ago; a
     * non-null code that was never issued gives false.
     */
    public boolean isNeedToRefresh(int[] randomCode) {
        return randomCode == null ||
                (randomCode != null && mMappingTab.containsKey(randomCode) && System.currentTimeMillis() - mMappingTab.get(randomCode) > VALID_PERIOD);
    }

    /**
     * Returns 16 values in 0 to 255 and records their issue time; with a null BSSID or password it
     * returns the untouched new array and records nothing.
     */
    public int[] getRandomCode(String routerBSSID, String routerPassword) throws RuntimeException {
        int repeatTimes = 0;
        int[] randomCode = new int[16];
        if (routerBSSID == null || routerPassword == null) {
            return randomCode;
        }

        byte[] mac = Util.getMacBytes(routerBSSID);
        byte[] md5Source = new byte[0];

        try {
            md5Source = routerPassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "create random code failed : " + e.getMessage());
        }

        // The hash input is 6 MAC bytes followed by the password's UTF-8 bytes, so the last 14
        // values depend only on router and password, and two calls differ only in the random
        // prefix.
        byte[] newSource = new byte[6 + md5Source.length];
        System.arraycopy(mac, 0, newSource, 0, 6);
        System.arraycopy(md5Source, 0, newSource, 6, md5Source.length);

        // newSource 含有路由器密码，只输出长度
        LogUtils.i(TAG, "newSource length: " + newSource.length);

        byte[] md5Array = EncodeAndDecodeUtils.getInstance().encodeMD5(newSource);

        LogUtils.i(TAG, "md5Array: " + Util.bytesToSpaceHexString(md5Array));

        Random random = new Random();
        byte[] randomByteArray = new byte[2];
        random.nextBytes(randomByteArray);

        // Indices 0 and 1 take the random bytes; indices 2 to 15 take md5Array[0] to md5Array[13].
        for (int i = 0; i < randomCode.length; i++) {

            if (i < 2) {
                randomCode[i] = byteToUnsignedInt(randomByteArray[i]);
            } else {
                randomCode[i] = byteToUnsignedInt(md5Array[i - 2]);
            }
        }

        // An equal code older than VALID_PERIOD is reissued with a new time stamp; a younger one
        // causes a fresh attempt with new random bytes.
        if (mMappingTab.containsKey(randomCode)) {
            if (System.currentTimeMillis() - mMappingTab.get(randomCode) > VALID_PERIOD) {
                mMappingTab.remove(randomCode);
                mMappingTab.put(randomCode, System.currentTimeMillis());
            } else {
                LogUtils.w(TAG, "repeat:" + repeatTimes);
                if (++repeatTimes < 65536) {
                    return getRandomCode(routerBSSID, routerPassword);
                } else {
                    throw new RuntimeException("random code run out!!");
                }
            }
        } else {
            mMappingTab.put(randomCode, System.currentTimeMillis());
        }
        LogUtils.i(TAG, "put into mapping table : random array = " + Util.intArrayToHexString(randomCode));

        return randomCode;
    }

    /**
     * The same code narrowed back to bytes, so for example 240 becomes -16.
     */
    public byte[] getRandomCodeByte(String routerBSSID, String routerPassword) throws RuntimeException {
        int[] dataInt = getRandomCode(routerBSSID, routerPassword);
        byte[] dataByte = new byte[dataInt.length];
        for (int i = 0; i < dataByte.length; i++) {
            dataByte[i] = (byte) dataInt[i];
        }
        return dataByte;
    }

    /**
     * Two lowercase hex digits per value, so {5, 171} gives 05ab and a code from getRandomCode
     * becomes 32 characters; a null array gives an empty string.
     */
    public String convertRandomArrayToString(int[] randomArray) {
        if (randomArray == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int num : randomArray) {
            if (num < 0x10) {
                stringBuilder.append("0" + Integer.toHexString(num));
            } else {
                stringBuilder.append(Integer.toHexString(num));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Masking with 0xff keeps negative bytes as two digits, so -16 gives f0.
     */
    public String convertRandomArrayToString(byte[] randomArray) {
        if (randomArray == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : randomArray) {
            int num = b & 0xff;
            if (num < 0x10) {
                stringBuilder.append("0" + Integer.toHexString(num));
            } else {
                stringBuilder.append(Integer.toHexString(num));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 有符号转无符号
     *
     * @param b 有符号
     * @return 无符号
     */
    private int byteToUnsignedInt(byte b) {
        // The mask removes sign extension, so byte -16 becomes 240; the shifted zero adds nothing.
        return 0x00 << 24 | b & 0xff;
    }

    /**
     * 随机生成16个字节
     *
     * @return byte[16]
     */
    public byte[] initRandomCode() {
        // Each of the 16 bytes is the ASCII code of one of these 62 characters, picked with
        // java.util.Random.
        String wordStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        byte[] randomCode = new byte[16];
        Random random = new Random();
        for (int i = 0; i < 16; i++) {
            int number = random.nextInt(wordStr.length());
            randomCode[i] = (byte) wordStr.charAt(number);
        }
        return randomCode;
    }


}
