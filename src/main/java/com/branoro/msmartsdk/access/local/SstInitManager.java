package com.branoro.msmartsdk.access.local;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstInitFactory;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;

/**
 * Lazy singleton using double-checked locking. The volatile field makes the published instance
 * visible to other threads.
 */
public class SstInitManager {
    public static volatile SstInitManager sSstInitManager = null;

    private SstInitManager() {
    }

    public static SstInitManager getInstance() {
        if (sSstInitManager == null) {
            synchronized (SstInitManager.class) {
                if (sSstInitManager == null) {
                    sSstInitManager = new SstInitManager();
                }
            }
        }
        return sSstInitManager;
    }

    /**
     *  设置  DeviceId 和 SN
     * @param deviceId 设备id
     * @param sn  设备sn
     */
    public void initDeviceIDAndSn(String deviceId,String sn){
        try {
            // Any exception from the factory is printed and swallowed, so callers get no signal.
            SstInitFactory.getInstance().setDeviceIDAndSn(deviceId, sn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  设置 WiFi 名称和密码
     * @param ssid WiFi名称
     * @param pwd WiFi密码
     */
    public void initWifiInfo(String ssid, String pwd){
        try {
            // Only IllegalArgumentException is swallowed; other runtime exceptions propagate.
            SstInitFactory.getInstance().setSSIDAndPassword(ssid, pwd);
        }catch (IllegalArgumentException e){
            //do nothing
        }
    }

    /**
     * 设置设备ID,MAC,IP,SN
     * @param deviceID 设备id
     * @param mac 设备Mac
     * @param ip 设备IP
     * @param sn 设备sn
     */
    public void initDeviceIdMacIp(String deviceID, String mac, String ip,String sn) {
        // A null or empty MAC skips the call entirely.
        if (!TextUtils.isEmpty(mac)) {
            try {
                SstInitFactory.getInstance().setDeviceIdMacIpSn(deviceID, mac, ip, sn);
            } catch (SstException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置设备状态
     * @param deviceSn 设备sn
     * @param status 设备状态
     */
    public boolean setSstTcpStatus(String deviceSn,int status){
        // Returns true only when the factory accepts the status; an SstException gives false.
        try {
            SstInitFactory.getInstance().setDeviceStatusBySn(deviceSn,status);
            return true;
        }catch (SstException e){
            e.printStackTrace();
        }
        return false;
    }
}
