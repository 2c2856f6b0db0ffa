/*
 * Keeps a process-wide registry of SstDevice entries, found by IP or by serial, and drives each
 * entry through key setup. setDeviceIdMacIpSn and setSnAndDeviceId bind a device id to an entry by
 * deriving its UDP key id through SstKeyManager. setDeviceUdpKeyId then decides whether token and
 * k1 must be fetched from the cloud. clearDevice drops an entry's UDP session state and, given a
 * socket, its TCP key, so the next key request negotiates again. Each walk over the shared list
 * runs inside synchronized(mDeviceList), as iterating a synchronized list requires.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class SstDeviceManager {
    private static volatile SstDeviceManager sDeviceManager = null;
    private final List<SstDevice> mDeviceList = Collections.synchronizedList(new ArrayList<SstDevice>());
    /**
     * Sixteen zero bytes; setDeviceUdpKeyId handles a key id equal to this like a missing id.
     */
    private byte[] ZERO_UDPID = new byte[16];

    private SstDeviceManager() {

    }

    /**
     * Double-checked locking; the volatile field lets other threads see the finished instance when
     * they skip the lock.
     */
    public static SstDeviceManager getInstance() {
        if (sDeviceManager == null) {
            synchronized (SstDeviceManager.class) {
                if (sDeviceManager == null) {
                    sDeviceManager = new SstDeviceManager();
                }
            }
        }
        return sDeviceManager;
    }

    public SstDevice getDeviceByIp(String ip) {
        SstDevice namesake = null;
        if (!TextUtils.isEmpty(ip)) {
            synchronized (mDeviceList) {
                for (SstDevice device : mDeviceList) {
                    if (null != device && null != device.getIp() && ip.equals(device.getIp())) {
                        namesake = device;
                        break;
                    }
                }
            }
        } else {
            LogUtils.d("ip is null");
        }
        return namesake;
    }

    /**
     * Get-or-create by IP: returns the existing entry, or a new entry holding only the IP, or null
     * for an empty IP.
     */
    public SstDevice addDeviceByIp(String ip) {
        SstDevice addedDevice = null;
        if (TextUtils.isEmpty(ip)) {
            LogUtils.d("Ip is null");
        } else {
            addedDevice = this.getDeviceByIp(ip);
            if (null == addedDevice) {
                addedDevice = new SstDevice();
                addedDevice.setIp(ip);
                this.addDevice(addedDevice);
            }
        }
        return addedDevice;
    }

    public SstDevice addDeviceBySn(String sn) {
        SstDevice addedDevice = null;
        if (TextUtils.isEmpty(sn)) {
            LogUtils.d("sn is null");
        } else {
            addedDevice = this.getDeviceBySn(sn);
            if (null == addedDevice) {
                addedDevice = new SstDevice();
                addedDevice.setSn(sn);

                this.addDevice(addedDevice);
            }
        }
        return addedDevice;
    }

    /**
     * Only status 0 or 1 is accepted, else IllegalArgumentException. An empty serial throws
     * NullPointerException before the status is checked. The first entry with this serial is
     * created when absent and then receives the status.
     */
    public void setDeviceStatusSn(String sn, int status) throws SstException {
        LogUtils.d("sn:" + sn + " status:" + status);
        if (TextUtils.isEmpty(sn)) {
            throw new NullPointerException("Ip is null");
        }
        switch (status) {
            case 0:
                LogUtils.i("Set device status to " + status);
                break;
            case 1:
                LogUtils.i("Set device status to " + status);
                String defaultIP = "192.168.1.1";
                SstDeviceManager.getInstance().removeDeviceBySnAndIp(sn, defaultIP);
                break;
            default:
                throw new IllegalArgumentException("Unsupported device status");
        }
        SstDevice device = getDeviceBySn(sn);
        if (device == null) {
            device = this.addDeviceBySn(sn);
        }

        device.setStatus(status);
    }

    /**
     * Does nothing for an empty device id. Otherwise it finds or creates the entry for the serial,
     * derives the hex UDP key id and passes it as bytes to setDeviceUdpKeyId, which may fetch
     * token and k1 from the cloud.
     */
    public void setSnAndDeviceId(String sn, String deviceID) throws SstException, JSONException {
        if (!TextUtils.isEmpty(deviceID)) {
            SstDevice device = getDeviceBySn(sn);
            if (device == null) {
                LogUtils.d("device == null sn =" + sn);
                device = new SstDevice();
                device.setSn(sn);
                addDevice(device);
            }
            String udpKeyId = SstKeyManager.getInstance().deviceIdToUdpKeyId(deviceID);
            setDeviceUdpKeyId(device, SstUtil.hexStringToBytes(udpKeyId));
        }
    }

    public void clearDevice(SstDevice device) {
        if (device == null) {
            LogUtils.d("device == null");
        } else {
            LogUtils.d("clearDevice ip:" + device.getIp());
            // With the count at -1 and the key null, the next UDP key request through
            // SstKeyManager negotiates a new key, and the repeat cache starts empty.
            device.setUdpCount(-1);
            device.setUdpKey(null);
            device.resetUdpCountArray();
        }
    }

    public void clearDevice(SstDevice device, SstSocket socket) {
        if (device == null) {
            LogUtils.e("device == null");
        } else {
            LogUtils.d("clearDevice socket = " + socket);
            SstKeyManager.getInstance().clearTcpKeyBySocket(socket);
            clearDevice(device);
        }
    }

    /**
     * A null or all-zero id only clears the got flag, so later negotiation takes the Wi-Fi-info
     * path. Otherwise the rule below applies, and a new id is stored before the request. The cloud
     * call's boolean result is ignored, so a failed fetch leaves the got flag as it was.
     */
    public void setDeviceUdpKeyId(SstDevice device, byte[] udpID) throws SstException {
        if (device == null) {
            LogUtils.d("device == null");
        } else {
            /*
             * 如果要重新获取Token和k1，则必须同时满足以下条件：
             * 1. 提供新的UdpKeyID。
             * 2. 当前：新UdpKeyID != 旧UdpKeyID OR 当前处于未获取的状态。
             */
            boolean goToGet = false;
            String newUdpKeyID = SstUtil.bytesToHexString(udpID);
            if (newUdpKeyID == null || Arrays.equals(ZERO_UDPID, udpID)) {
                device.setGotR3(false);
            } else {
                if (newUdpKeyID.equals(device.getUpdKeyID())) {
                    if (!device.isGotR3()) {
                        goToGet = true;
                    }
                } else {
                    device.setUpdKeyID(newUdpKeyID);
                    goToGet = true;
                }

                if (goToGet) {
                    SstKeyManager.getInstance().getTokenAndK1FromCloud(device);
                }
            }
        }
    }

    /**
     * Returns the first entry whose serial equals sn, or null, including for an empty sn.
     */
    private SstDevice getDeviceBySn(String sn) {
        SstDevice namesake = null;
        if (!TextUtils.isEmpty(sn)) {
            synchronized (mDeviceList) {
                for (SstDevice device : mDeviceList) {
                    if (null != device && null != device.getSn() && sn.equals(device.getSn())) {
                        namesake = device;
                        break;
                    }
                }
            }
        } else {
            LogUtils.d("sn is null");
        }
        return namesake;
    }

    /**
     * All four values must be non-empty, else IllegalArgumentException. When no entry has this IP,
     * the first entry with the same serial is removed and a new one is made for the IP, so the old
     * entry for that serial does not linger.
     */
    public void setDeviceIdMacIpSn(final String deviceID, final String mac,
                                   final String ip, final String sn) throws SstException {
        if (deviceID == null || mac == null || ip == null || sn == null
                || "".equals(deviceID) || "".equals(mac) || "".equals(ip) || "".equals(sn)) {
            throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
        }
        SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
        if (null == device) {
            removeDeviceBySn(sn);
            device = SstDeviceManager.getInstance().addDeviceByIp(ip);
        }

        // All fields are rewritten and the key id recomputed only when MAC, IP or serial differ.
        // The id is set directly, so no cloud request is made and the got flag is unchanged.
        if (!mac.equals(device.getMac()) || !ip.equals(device.getIp())
                || !sn.equals(device.getSn())) {
            device.setMac(mac);
            device.setSn(sn);
            device.setIp(ip);
            device.setUpdKeyID(SstKeyManager.getInstance().deviceIdToUdpKeyId(deviceID));
        }
    }


    /**
     * 根据设备ip和SN移除
     */
    public void removeDeviceBySnAndIp(String sn, String ip) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(ip)) {
            LogUtils.d("sn 或者 ip 为空，无法移除设备");
            return;
        }
        LogUtils.d("移除设备 sn: " + sn + "ip: " + ip);
        synchronized (mDeviceList) {
            // Matches are collected and removed after the loop, since removing during iteration
            // would throw ConcurrentModificationException; every matching entry goes.
            List<SstDevice> toDelList = new ArrayList<SstDevice>();
            for (SstDevice device : mDeviceList) {
                if (null != device && null != device.getSn() && sn.equals(device.getSn())
                        && ip.equals(device.getIp())) {
                    toDelList.add(device);
                }
            }
            mDeviceList.removeAll(toDelList);
        }
    }

    /**
     * 根据设备SN移除
     */
    void removeDeviceBySn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            LogUtils.d("sn 无法移除设备");
            return;
        }

        LogUtils.d("移除设备 sn: " + sn);
        // Unlike removeDeviceBySnAndIp, only the first entry with this serial is removed.
        SstDevice device = SstDeviceManager.getInstance().getDeviceBySn(sn);
        if (device != null) {
            LogUtils.d("移除设备 sn: " + device.getSn() + ", ip = " + device.getIp());

            synchronized (mDeviceList) {
                mDeviceList.remove(device);
            }
        }
    }

    /**
     * Appends without checking for duplicates; the add methods above look up by IP or serial
     * first.
     */
    void addDevice(SstDevice device) {
        if (device == null) {
            LogUtils.d("device is null, return");
        }
        synchronized (mDeviceList) {
            mDeviceList.add(device);
        }
    }
}
