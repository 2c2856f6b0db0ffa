/*
 * Keeps one process-wide factory that checks device, Wi-Fi and status values and hands them on to
 * the SstDeviceManager and SstKeyManager singletons. It keeps no data of its own beyond the device
 * manager reference taken at construction, and each setter either rejects bad arguments or
 * forwards them directly.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;

import org.json.JSONException;

/**
 * Sst 初始化参数工厂（单例模式）
 */
public class SstInitFactory {
    private SstDeviceManager mDeviceManager;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built factory to other
     * threads.
     */
    private volatile static SstInitFactory sInitFactory = null;

    private SstInitFactory() {
        mDeviceManager = SstDeviceManager.getInstance();
    }

    public static SstInitFactory getInstance() {
        if (sInitFactory == null) {
            synchronized(SstInitFactory.class) {
                if (sInitFactory == null) {
                    sInitFactory = new SstInitFactory();
                }
            }
        }
        return sInitFactory;
    }

    /**
     * Errors are only printed, not thrown: an empty sn raises IllegalArgumentException inside,
     * which this catch also absorbs, so callers get no signal that nothing was stored.
     */
    public void setDeviceIDAndSn(String deviceID, String sn) {
        try {
            setSessionIdAndDeviceIdAndSn(deviceID, sn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setSessionIdAndDeviceIdAndSn(String deviceID, String sn) throws SstException, JSONException {
        if (sn == null || sn.isEmpty()) {
            throw new IllegalArgumentException("Invalid sn");
        }

        // A missing deviceID is not an error here; the call returns without touching the device
        // manager.
        if (deviceID == null || deviceID.isEmpty()) {
            return;
        }

        mDeviceManager.setSnAndDeviceId(sn, deviceID);
    }

    /**
     * 设置 Wi-Fi 信息
     * @param ssid      Wi-Fi SSID (名称)
     * @param password  密码
     */
    public void setSSIDAndPassword(String ssid, String password) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("Invalid ssid");
        }
        // Only the SSID is required; a null or empty password is stored as the empty string.
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        SstWifiInfo wifi = new SstWifiInfo(ssid, password);
        SstKeyManager service = SstKeyManager.getInstance();
        service.setWifi(wifi);
    }

    /**
     * 更新设备相关信息
     * @param deviceID  DeviceId
     * @param mac       Mac 地址
     * @param ip        IP 地址
     * @param sn        SN
     */
    public void setDeviceIdMacIpSn(String deviceID, String mac, String ip, String sn) throws SstException {
        // All four values must be non-null and non-empty, otherwise nothing is passed to the
        // device manager.
        if (deviceID == null || mac == null || ip == null || sn == null
                || "".equals(deviceID) || "".equals(mac) || "".equals(ip) || "".equals(sn)) {
            throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
        }

        mDeviceManager.setDeviceIdMacIpSn(deviceID, mac, ip, sn);
    }

    /**
     * 将本地设备信息中的状态更新
     * @param sn        设备SN
     * @param status    设备状态
     */
    public void setDeviceStatusBySn(String sn, int status) throws SstException {
        // Status updates and removal are passed through with no argument checks of their own.
        mDeviceManager.setDeviceStatusSn(sn, status);
    }

    /**
     * 删除本地的设备
     * @param sn sn
     * @param ip ip
     */
    public void removeDeviceBySnAndIp(String sn, String ip) {
        mDeviceManager.removeDeviceBySnAndIp(sn, ip);
    }

}
