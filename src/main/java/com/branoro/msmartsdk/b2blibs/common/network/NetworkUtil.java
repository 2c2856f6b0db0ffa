package com.branoro.msmartsdk.b2blibs.common.network;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机网络信息
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * 本机第一个有硬件地址的网卡的 MAC，形如 "aa:bb:cc:dd:ee:ff"；取不到时返回 null
     */
    public static String getLocalMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
