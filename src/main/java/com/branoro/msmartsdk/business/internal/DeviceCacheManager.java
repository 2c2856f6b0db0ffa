/*
 * Holds the user's device list and collects devices found by LAN scanning. initData replaces the
 * user list, registers this object's listener with the shared broadcast manager and then starts a
 * scan. After that, each scan result the listener receives is appended to mLanDeviceList.
 */
package com.branoro.msmartsdk.business.internal;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;

import java.util.ArrayList;
import java.util.List;

public class DeviceCacheManager {
    private final List<Device> mUserDevice = new ArrayList<>();
    /**
     * Filled only from onReceiveDevice, in arrival order. A device reported twice appears twice.
     */
    private final List<DeviceScanResult> mLanDeviceList = new ArrayList<>();
    private final List<DeviceChannel> mUserLanDeviceChannel = new ArrayList<>();
    private DeviceBroadcastManager.DeviceBroadcastListener mBroadcastListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanComplete() {

        }

        @Override
        public void onReceiveDevice(DeviceScanResult scanResultDevice) {
            //TODO：是否需要去重
            mLanDeviceList.add(scanResultDevice);
        }
    };

    /**
     * 初始化CacheManager内部数据，并开始扫描局域网设备
     *
     * @param userDeviceList 用户的设备
     */
    public void initData(List<Device> userDeviceList) {
        mUserDevice.clear();
        mUserDevice.addAll(userDeviceList);
        // The listener is registered before startScanDevice, so results of the scan started on the
        // next line can reach it.
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(mBroadcastListener);
        DeviceBroadcastManager.getInstance().startScanDevice();
    }
}
