/*
 * Keeps the SDK's in-memory pool of the user's devices, one LAN DeviceChannel per serial number, a
 * cache of decoded device state per device ID, and state callbacks waiting on a message ID.
 * Channel connect and disconnect callbacks reload the Device from the database, flip its LAN
 * online flag and publish status-on or status-off events. Both LAN frames and WAN status events
 * pass through handleDeviceStatusReport, which drops the second copy of a report carrying the same
 * message ID before forwarding it to MSmartEventCenter. When BuildConfig.IS_USE_LUA is set,
 * queries and control requests go out through ProtocolControlManager, and their callbacks are
 * completed when updateDeviceStatus decodes a report with the matching message ID. init starts the
 * LAN scan, and its results refresh channel IDs and addresses.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.protocol.ProtocolControlManager;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.branoro.msmartsdk.access.EventCode;

/**
 * Single shared instance from getInstance; every collection is a copy-on-write list or a
 * concurrent map, so the lookup loops below can run while entries are added or removed.
 */
public class DevicePoolManager implements MSmartEventDispatcher {
    private static final String TAG = "DevicePoolManager";
    private final static DevicePoolManager sInstance = new DevicePoolManager();
    private final List<Device> mUserDeviceList; // 用户的设备列表
    private final List<DeviceChannel> mLanDeviceChannelList; // LAN上的设备通道
    /**
     * Device ID to the state decoded from reports; an empty HashMap is added when a device joins,
     * and updateDeviceStatus merges newly decoded keys into that same map object.
     */
    private final Map<String, Map<String, Object>> mDeviceStateMap;
    /**
     * Callbacks parked under the message ID that ProtocolControlManager returned for a request; an
     * entry is removed on send error or after a non-null decoded state has been delivered.
     */
    private final Map<Integer, MSmartDataCallback<Map>> mMessageCallBackMap;
    private final Handler mMainHandler;
    /**
     * Milliseconds after which a remembered report message ID is forgotten.
     */
    private final int MESSAGE_ID_TIME_OUT = 180000;
    /**
     * Device ID to (message ID → arrival time in ms) for recent status reports; it drives
     * duplicate suppression in handleDeviceStatusReport and is cleared per device by cleanMsgID.
     */
    private Map<String, Map<Integer, Long>> mReportMsgIDMap;
    /**
     * One listener shared by every channel the pool creates; devices no longer found in the
     * database by SN are ignored, and onConnected also recreates a pool entry and channel through
     * getDeviceChannelBySNAndID when none exists for that SN.
     */
    private final DeviceChannel.LanDeviceChannelListener mLanDeviceChannelListener = new DeviceChannel.LanDeviceChannelListener() {
        @Override
        public void onConnected(DeviceChannel lanDeviceChannel) {
            LogUtils.i("Device onConnected: " + lanDeviceChannel.getDeviceID() + "  sn:" + lanDeviceChannel.getDeviceSN() + "  ip: " + lanDeviceChannel.getDeviceIP());
            // 更新数据库中的信息
            Device device =  DBManager.getInstance().getDeviceDao().query(lanDeviceChannel.getDeviceSN());

            // 表示该设备还在用户的设备列表中
            if(device != null){
                // 使对象也拥有连接数据
                getDeviceChannelBySNAndID(device);
                device.setLanOnline(true);

                // Because LAN online was just set to true, isOnline in this event is always true.
                Bundle bundle = new Bundle();
                bundle.putString("deviceID", device.getDeviceID());
                bundle.putString("deviceName", device.getDeviceName());
                bundle.putString("deviceType", device.getDeviceType());
                bundle.putString("deviceSubType", device.getDeviceSubtype());
                bundle.putString("SN", device.getDeviceSN());
                bundle.putString("deviceSSID", device.getDeviceSSID());
                bundle.putBoolean("isAdded", true);
                bundle.putBoolean("isOnline", (device.isLanOnline() || device.isWanOnline()) ? true : false);
                bundle.putBoolean("isActivated", true);
                MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(EventCode.EVENT_CODE_DEVICE_STATUS_ON, null, bundle));

                //将新的状态激活更新到数据库中
                DBManager.getInstance().getDeviceDao().update(device);
            }
        }

        @Override
        public void onConnectFailed(DeviceChannel lanDeviceChannel, int errorCode) {
            // Only logged; the stored online flags stay as they were.
            LogUtils.i("Device onConnectFailed: " + lanDeviceChannel.getDeviceID() + "  sn:" + lanDeviceChannel.getDeviceSN() + "  errorCode: " + errorCode);
        }

        @Override
        public void onDisconnected(DeviceChannel lanDeviceChannel) {
            LogUtils.i("Device onDisconnected: " + lanDeviceChannel.getDeviceID() + "  sn:" + lanDeviceChannel.getDeviceSN() + "  ip: " + lanDeviceChannel.getDeviceIP());
            Device device =  DBManager.getInstance().getDeviceDao().query(lanDeviceChannel.getDeviceSN());

            // 表示该设备还在用户的设备列表中
            if(device != null){
                device.setLanOnline(false);

                // With LAN online just cleared, isOnline here reflects only the WAN flag.
                Bundle bundle = new Bundle();
                bundle.putString("deviceID", device.getDeviceID());
                bundle.putString("deviceName", device.getDeviceName());
                bundle.putString("deviceType", device.getDeviceType());
                bundle.putString("deviceSubType", device.getDeviceSubtype());
                bundle.putString("SN", device.getDeviceSN());
                bundle.putString("deviceSSID", device.getDeviceSSID());
                bundle.putBoolean("isAdded", true);
                bundle.putBoolean("isOnline", (device.isLanOnline() || device.isWanOnline()) ? true : false);
                bundle.putBoolean("isActivated", true);
                MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(EventCode.EVENT_CODE_DEVICE_STATUS_OFF, null, bundle));
                LogUtils.d(TAG,"onDisconnected deviceSSID:"+device.getDeviceSSID());

                //将新的状态激活更新到数据库中
                DBManager.getInstance().getDeviceDao().update(device);

                // After this, a message ID seen before the disconnect is treated as new and
                // dispatched again.
                cleanMsgID(device.getDeviceID());
            }
        }
    };
    /**
     * Frames from any pool channel go straight to updateDeviceStatus, without the lock that
     * updateDeviceState takes.
     */
    private final DeviceChannel.LanDeviceChannelDataReceiver mLanDeviceChannelDataReceiver = new DeviceChannel.LanDeviceChannelDataReceiver() {
        @Override
        public void onReceiveData(DeviceChannel lanDeviceChannel, WifiDatagram wifiDatagram) {
            if (wifiDatagram != null) {
                updateDeviceStatus(wifiDatagram);
            }
        }
    };
    /**
     * Scan results only refresh channels already in the pool; a scanned SN with no channel is
     * ignored, and the start and complete callbacks do nothing.
     */
    private final DeviceBroadcastManager.DeviceBroadcastListener mBroadcastListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanComplete() {

        }

        @Override
        public void onReceiveDevice(DeviceScanResult scanResultDevice) {

            // 更新deviceID
            DeviceChannel deviceChannel = getDeviceChannelBySN(scanResultDevice.getDeviceSN());

            if (deviceChannel != null) {
                // A changed ID is announced with the old and new values, except when the scan
                // reports "0". The channel's ID is overwritten with the scanned ID unless it is
                // "0", while the Device in mUserDeviceList keeps its ID.
                if ((!deviceChannel.getDeviceID().equals(scanResultDevice.getDeviceID())) && !scanResultDevice.getDeviceID().equals("0")) {
                    Bundle data  = new Bundle();
                    data.putString("preDeviceId", deviceChannel.getDeviceID());
                    data.putString("curDeviceId", scanResultDevice.getDeviceID());
                    MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(EventCode.EVENT_CODE_DEVICE_ID_UPDATE,
                            "DEVICEID UPDATE!OLD:" + deviceChannel.getDeviceID() + " NEW:" + scanResultDevice.getDeviceID(), data));
                }
                if (!scanResultDevice.getDeviceID().equals("0")) {
                    deviceChannel.setDeviceID(scanResultDevice.getDeviceID());
                }
                // The scanned IP and port are applied only to a channel that is not connected, so
                // an open connection keeps the address it is using.
                if (!deviceChannel.isConnected()) {
                    deviceChannel.updateIpAndPort(scanResultDevice.getDeviceIP(), scanResultDevice.getDevicePort());
                }
            }
        }
    };

    private DevicePoolManager() {
        mUserDeviceList = new CopyOnWriteArrayList<>();
        mLanDeviceChannelList = new CopyOnWriteArrayList<>();
        mDeviceStateMap = new ConcurrentHashMap();
        mMessageCallBackMap = new ConcurrentHashMap<>();
        mReportMsgIDMap = new ConcurrentHashMap<>();
        // Used to deliver decoded-state callbacks on the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static DevicePoolManager getInstance() {
        return sInstance;
    }

    public void init() {
        // The listener is registered before the scan starts so results from the very start of the
        // scan reach it.
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(mBroadcastListener);
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    public void release() {
        // Reverse of init: the listener is detached, then scanning stops.
        DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(mBroadcastListener);
    	DeviceBroadcastManager.getInstance().stopScanDevice();
     }

    /**
     * 添加用户的设备列表
     *
     * @param devices
     */
    public void addDevices(List<Device> devices) {
        // A null list throws NullPointerException; null elements are skipped by addDevice.
        for (Device device : devices) {
            addDevice(device);
        }
    }

    /**
     * 新增用户设备
     *
     * @param device
     */
    public void addDevice(Device device) {
        if (device != null) {
            // Duplicates are detected by exact device ID; a known ID leaves the list and channels
            // untouched, but a missing state map entry is still created.
            Device existDevice = getDeviceByID(device.getDeviceID());
            if (existDevice == null) { //如果该设备不存在于设备列表中，则将该设备加入设备列表
                mUserDeviceList.add(device);
                // Both listeners are attached before the channel is pooled; addDeviceChannel
                // throws IllegalArgumentException when SN or ID is empty and skips the add when a
                // channel with the same SN, ignoring case, is already pooled.
                DeviceChannel deviceChannel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID());
                deviceChannel.registerDeviceChannelDataReceiver(mLanDeviceChannelDataReceiver);
                deviceChannel.registerDeviceChannelListener(mLanDeviceChannelListener);
                addDeviceChannel(deviceChannel);
            }
            if(!this.mDeviceStateMap.containsKey(device.getDeviceID())) {
            	this.mDeviceStateMap.put(device.getDeviceID(),  new HashMap());
			}
        }
    }

    /**
     * 根据序列号SN删除设备
     *
     * @param devSN
     */
    public void removeDeviceBySN(String devSN) {
        // Removes the first device whose SN matches exactly and closes its channel after detaching
        // the listeners; the cached state and report message IDs for that device are kept.
        Device existDevice = getDeviceBySN(devSN);
        if (existDevice != null) {
            mUserDeviceList.remove(existDevice);
            removeDeviceChannelBySN(devSN);
        }
    }

    /**
     * 根据ID删除设备
     *
     * @param devID
     */
    public void removeDeviceByID(String devID) {
        // Same as removeDeviceBySN but keyed by ID; the channel is looked up by ID ignoring case.
        Device existDevice = getDeviceByID(devID);
        if (existDevice != null) {
            mUserDeviceList.remove(existDevice);
            removeDeviceChannelByID(devID);
        }
    }

    /**
     * Clears devices, channels and cached state, while parked callbacks and report message-ID
     * records stay; listeners are detached before each close so this manager receives no more
     * callbacks from that channel.
     */
    public void removeAllDevice(){
        mUserDeviceList.clear();
        for (DeviceChannel channel : mLanDeviceChannelList) {
            channel.removeDeviceChannelListener(mLanDeviceChannelListener);
            channel.removeDeviceChannelDataReceiver(mLanDeviceChannelDataReceiver);
            channel.close();
        }
        mLanDeviceChannelList.clear();
        mDeviceStateMap.clear();
    }

    /**
     * 根据序列号获取设备
     *
     * @param devSN
     * @return
     */
    public Device getDeviceBySN(String devSN) {
        // Case-sensitive SN match returning the first hit or null, whereas channel lookups by SN
        // ignore case.
        Device existDevice = null;
        for(Device device: mUserDeviceList) {
            if (device.getDeviceSN().equals(devSN)) {
                existDevice = device;
                break;
            }
        }
        return existDevice;
    }

    /**
     * 根据ID获取设备
     *
     * @param devID
     * @return
     */
    public Device getDeviceByID(String devID) {
        // Case-sensitive ID match returning the first hit or null.
        Device existDevice = null;
        for(Device device: mUserDeviceList) {
            if (device.getDeviceID().equals(devID)) {
                existDevice = device;
                break;
            }
        }
        return existDevice;
    }

    /**
     * 更新设备ID
     *
     * @param devSN
     * @param devID
     */
    public void updateDeviceIDBySN(String devSN, String devID) {
        // 更新deviceChannel ID
        for(DeviceChannel deviceChannel:mLanDeviceChannelList) {
            // Only the first channel and the first device whose SN matches exactly are changed;
            // the state cache, parked callbacks and message-ID records stay keyed by the old ID.
            if (deviceChannel.getDeviceSN().equals(devSN)) {
                deviceChannel.setDeviceID(devID);
                break;
            }
        }
        // 更新device ID
        for(Device device:mUserDeviceList) {
            if (device.getDeviceSN().equals(devSN)) {
                device.setDeviceID(devID);
                break;
            }
        }
    }

    /**
     * 添加设备通道
     *
     * @param channel
     */
    public void addDeviceChannel(DeviceChannel channel) {
        if (channel == null ||
                TextUtils.isEmpty(channel.getDeviceSN()) ||
                TextUtils.isEmpty(channel.getDeviceID())) {
            throw new IllegalArgumentException("Add device channel params illegal!");
        }
        // A second channel for an SN already pooled is silently dropped, so channels added here
        // stay one per SN.
        DeviceChannel existChannel = getDeviceChannelBySN(channel.getDeviceSN());
        if (existChannel == null) {
            LogUtils.e("addDeviceChannel "+ channel.getDeviceID());
            mLanDeviceChannelList.add(channel);
        }
    }

    /**
     * 根据序列号SN删除设备通道
     *
     * @param devSN
     */
    public void removeDeviceChannelBySN(String devSN) {
        DeviceChannel deviceChannel = getDeviceChannelBySN(devSN);
        if (deviceChannel != null) {
            deviceChannel.removeDeviceChannelListener(mLanDeviceChannelListener);
            deviceChannel.removeDeviceChannelDataReceiver(mLanDeviceChannelDataReceiver);
            deviceChannel.close();
            mLanDeviceChannelList.remove(deviceChannel);
        }
    }

    /**
     * 根据ID删除设备通道
     *
     * @param devID
     */
    public void removeDeviceChannelByID(String devID) {
        DeviceChannel deviceChannel = getDeviceChannelByID(devID);
        if (deviceChannel != null) {
            deviceChannel.removeDeviceChannelListener(mLanDeviceChannelListener);
            deviceChannel.removeDeviceChannelDataReceiver(mLanDeviceChannelDataReceiver);
            deviceChannel.close();
            mLanDeviceChannelList.remove(deviceChannel);
        }
    }

    /**
     * 根据序列号SN获取设备通道，不存在时将设备重新加入并创建通道
     *
     * @param device
     */
    public DeviceChannel getDeviceChannelBySNAndID(Device device) {
        DeviceChannel existChannel = null;
        for(DeviceChannel deviceChannel:mLanDeviceChannelList) {
            // SN match ignores case, as in getDeviceChannelBySN.
            if (deviceChannel.getDeviceSN().equalsIgnoreCase(device.getDeviceSN())) {
                existChannel = deviceChannel;
                break;
            }
        }

        // With no channel for the SN, the device is appended to mUserDeviceList directly (no ID
        // lookup as in addDevice) and a channel with both pool listeners is created; either way
        // the found or created channel is returned.
        if(existChannel == null){
            // 需要将该设备重新加到池中
            mUserDeviceList.add(device);

            existChannel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID());
            existChannel.registerDeviceChannelDataReceiver(mLanDeviceChannelDataReceiver);
            existChannel.registerDeviceChannelListener(mLanDeviceChannelListener);
            addDeviceChannel(existChannel);

            if(!this.mDeviceStateMap.containsKey(device.getDeviceID())) {
                this.mDeviceStateMap.put(device.getDeviceID(),  new HashMap());
            }

            return existChannel;
        }

        return existChannel;
    }

    /**
     * 根据序列号SN获取设备通道
     *
     * @param devSN
     * @return
     */
    public DeviceChannel getDeviceChannelBySN(String devSN) {
        DeviceChannel deviceChannel = null;
        for(DeviceChannel channel:mLanDeviceChannelList) {
            // Returns the first channel whose SN equals devSN ignoring case, else null; a null
            // devSN matches nothing because equalsIgnoreCase(null) is false.
            if (channel.getDeviceSN().equalsIgnoreCase(devSN)) {
                deviceChannel = channel;
                break;
            }
        }
        return deviceChannel;
    }

    /**
     * 根据ID获取设备通道
     *
     * @param devID
     * @return
     */
    public DeviceChannel getDeviceChannelByID(String devID) {
        // Logs the requested ID and every channel ID compared, then an error when nothing matches;
        // the match ignores case.
        LogUtils.d("getDeviceChannelByID devID:"+devID);
        DeviceChannel deviceChannel = null;
        for(DeviceChannel channel:mLanDeviceChannelList) {
            LogUtils.d("getDeviceChannelByID getDeviceID:"+channel.getDeviceID());
            if (channel.getDeviceID().equalsIgnoreCase(devID)) {
                deviceChannel = channel;
                break;
            }
        }
        if(deviceChannel==null){
            LogUtils.e(TAG,"Error,getDeviceChannelByID ,DeviceChannel == null devID:"+devID);
        }
        return deviceChannel;
    }

    /**
     * 更新设备通道的IP和端口号
     *
     * @param devSN
     * @param devIP
     * @param devPort
     * @return
     */
    public DeviceChannel updateDeviceChannelIPAndPort(String devSN, String devIP, int devPort) {
        DeviceChannel deviceChannel = getDeviceChannelBySN(devSN);
        if (deviceChannel != null) {
            // Unlike the scan listener, this applies the address even to a connected channel; null
            // is returned when the SN is not pooled.
            deviceChannel.updateIpAndPort(devIP, devPort);
        }
        return deviceChannel;
    }

    /**
     * 数据接收
     *
     * @param wifiDatagram
     */
    public synchronized void updateDeviceState(WifiDatagram wifiDatagram) {
        // Calls through this synchronized method are serialized, but the LAN data receiver calls
        // updateDeviceStatus directly, outside this lock.
        if (wifiDatagram != null) {
            updateDeviceStatus(wifiDatagram);
        }
    }

    /**
     * Works in two stages: every frame with a body for a pooled device is first passed on as a LAN
     * status report, then, with Lua enabled, frames of listed types are decoded, merged into the
     * state cache and used to complete a parked callback.
     */
    private void updateDeviceStatus(WifiDatagram wifiDatagram) {
        byte[] bodyBytes = wifiDatagram.getBody();
        String deviceId = wifiDatagram.getDevID();
        Device device = getDeviceByID(deviceId);
        if (device != null) {
            if (bodyBytes != null) {
            	LogUtils.e("---> LAN 设备状态数据上报！！！");

                //数据通知外面观察者
                Bundle bundle = new Bundle();
                // The whole datagram is serialized again with the current time so LAN frames go
                // through the same duplicate filter as WAN events; isWan false means a LAN report
                // is never skipped for a connected channel.
                bundle.putByteArray("byte_array", wifiDatagram.toBytes());
                bundle.putLong("time", System.currentTimeMillis());
                MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_DEVICE_STATUS_REPORT, "设备状态数据", bundle);
                handleDeviceStatusReport(event , false);

                //解析数据
                LogUtils.d(TAG, "--->Receive data body :" + Util.bytesToSpaceHexString(bodyBytes)
                        + " msgType:" + (int) wifiDatagram.getMsgType() + " deviceType:" + device.getDeviceType());

                // substring(2) drops the first two characters, e.g. "0xAC" becomes "AC"; the
                // length check keeps substring from throwing, and a two-character type yields "",
                // which matches none of the codes below.
                if (BuildConfig.IS_USE_LUA && !TextUtils.isEmpty(device.getDeviceType()) && device.getDeviceType().length() > 1) { //设备类型暂时只支持该几类
                    String deviceType = device.getDeviceType().toUpperCase().substring(2);
                    // Only these type codes with message type 0x20 or -0x7FE0 (that is -32736, the
                    // signed 16-bit reading of 0x8020) are decoded; other frames stop after the
                    // event dispatch above.
                    if ((deviceType.equals("AC") || deviceType.equals("FC") || deviceType.equals("10")
                            || deviceType.equals("E2") || deviceType.equals("E1")|| deviceType.equals("A1")
                            || deviceType.equals("B0") || deviceType.equals("B1")|| deviceType.equals("B2")
                            || deviceType.equals("B4") || deviceType.equals("B6")|| deviceType.equals("B8")
                            || deviceType.equals("CA") || deviceType.equals("DA")|| deviceType.equals("DB")
                            || deviceType.equals("E3") || deviceType.equals("EA")|| deviceType.equals("ED")
                            || deviceType.equals("FA") || deviceType.equals("FB")|| deviceType.equals("FD")
                            || deviceType.equals("17")
                    ) && (wifiDatagram.getMsgType() == 0x20 || wifiDatagram.getMsgType() == -0x7fE0)) {
                        // Null when no entry exists under this ID, for example after
                        // updateDeviceIDBySN changed the device's ID.
                        Map<String, Object> currentStateMap = getCacheDeviceStateByDeviceId(deviceId);
                        Map<String, Object> newStateMap = ProtocolControlManager.getInstance().getLuaDeviceByMsg(
                                currentStateMap, deviceType, device.getDeviceSubtype(), wifiDatagram.getBody());
                        // The datagram's message ID selects the callback parked when the request
                        // was sent; a report with no parked entry only updates the cache.
                        int messageId = wifiDatagram.getMsgID();
                        MSmartDataCallback<Map> callback = mMessageCallBackMap.get(messageId);

                        // A null decode completes the callback with null, and removal from
                        // mMessageCallBackMap happens only in the non-null branch below.
                        if (newStateMap == null) {
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                        } else if (newStateMap != null)  {
                            // New values overwrite old ones in the cached map itself, and keys
                            // absent from this report keep their values; e.g. cached {power:on,
                            // mode:cool} merged with {mode:heat} gives {power:on, mode:heat}.
                            if (currentStateMap != null) {
                                for (String key : newStateMap.keySet()) {
                                    currentStateMap.put(key, newStateMap.get(key));
                                }
                            }else{
                            	mDeviceStateMap.put(deviceId, newStateMap);
							}

                            if (callback != null) {
                                // The callback always runs on the main thread, directly when
                                // already there, otherwise posted to mMainHandler; it receives the
                                // cached map object, not a copy.
                                if (Utils.isMainThread()) {
                                    if(currentStateMap != null) {
                                        callback.onComplete(currentStateMap);
                                    }else {
                                        callback.onComplete(newStateMap);
                                    }
                                } else {
                                    mMainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(currentStateMap != null) {
                                                callback.onComplete(currentStateMap);
                                            }else {
                                                callback.onComplete(newStateMap);
                                            }
                                        }
                                    });
                                }
                            }
                            // Removed right after the call or post, so a later report with the
                            // same message ID finds no callback.
                            mMessageCallBackMap.remove(messageId);
                        }
                    }
                }
            } else {
            	LogUtils.e("error,bodyBytes == null, return");
            }
        } else {
        	LogUtils.e("error,device == null, return");
        }
    }

    /**
     * Returns the cached map itself, so a caller writing to it changes the cache; null for an
     * unknown ID.
     */
    public Map getCacheDeviceStateByDeviceId(String deviceId) {
        return mDeviceStateMap.get(deviceId);
    }

    /**
     * Does nothing, and never calls back, unless IS_USE_LUA is set; otherwise it encodes
     * controlStateMap against the cached state, sends it and parks the callback under the returned
     * message ID until updateDeviceStatus decodes the reply.
     */
    public void updateDeviceStateByDeviceId(String deviceId, Map controlStateMap, final MSmartDataCallback<Map> callback) {
        if (BuildConfig.IS_USE_LUA) {
            Device device = getDeviceByID(deviceId);
            if (device != null && !TextUtils.isEmpty(device.getDeviceType())) {
                String deviceType = device.getDeviceType().toUpperCase().substring(2);
                Map currentStateMap = getCacheDeviceStateByDeviceId(deviceId);
                int messageId = ProtocolControlManager.getInstance().setDeviceState(controlStateMap, currentStateMap, deviceType, device.getDeviceSubtype(), deviceId, new MSmartDataCallback<byte[]>() {
                    // Send completion is ignored; the result comes from the device's reply report
                    // instead.
                    @Override
                    public void onComplete(byte[] data) {
                    }

                    @Override
                    public void onError(MSmartErrorMessage errMsg) {
                        callback.onError(errMsg);
                        // The failed request's message ID is read from the error's extras Bundle
                        // so the parked callback can be dropped.
                        int msgId = ((Bundle) errMsg.getExtras()).getInt("messageId");
                        mMessageCallBackMap.remove(msgId);
                    }
                });
                // -1 means no message went out, so the callback gets error code 4608 at once.
                if (messageId != -1) {
                    mMessageCallBackMap.put(messageId, callback);
                } else {
                    MSmartErrorMessage em = new MSmartErrorMessage();
                    em.setErrorCode(4608);
                    callback.onError(em);
                }
            } else {
                // An unknown device ID or an empty device type gives the same 4608 error.
                MSmartErrorMessage em = new MSmartErrorMessage();
                em.setErrorCode(4608);
                callback.onError(em);
            }
        }
    }

    /**
     * With IS_USE_LUA off nothing is called back; needRefresh true sends a query whose reply
     * completes the callback in updateDeviceStatus, and false answers at once from the cache.
     */
    public void queryDeviceByDeviceId(String deviceId, boolean needRefresh, final MSmartDataCallback<Map> callback) {
        if (BuildConfig.IS_USE_LUA) {
            if (needRefresh) {
                Device device = getDeviceByID(deviceId);
                if (device != null && !TextUtils.isEmpty(device.getDeviceType())) {
                    String deviceType = device.getDeviceType().toUpperCase().substring(2);
                    // The callback is parked only after this call returns, under the ID it
                    // returns.
                    int messageId = ProtocolControlManager.getInstance().queryDeviceState(deviceType, device.getDeviceSubtype(), deviceId, new MSmartDataCallback<byte[]>() {
                        @Override
                        public void onComplete(byte[] data) {
                        }

                        @Override
                        public void onError(MSmartErrorMessage errMsg) {
                            callback.onError(errMsg);
                            int msgId = ((Bundle) errMsg.getExtras()).getInt("messageId");
                            mMessageCallBackMap.remove(msgId);
                        }
                    });
                    LogUtils.d("Send data messageId :"+messageId);
                    if (messageId != -1) {
                        mMessageCallBackMap.put(messageId, callback);
                    } else {
                        MSmartErrorMessage em = new MSmartErrorMessage();
                        em.setErrorCode(4608);
                        callback.onError(em);
                    }
                } else {
                    MSmartErrorMessage em = new MSmartErrorMessage();
                    em.setErrorCode(4608);
                    callback.onError(em);
                }
            } else {
                // Runs on the caller's thread and may pass null when nothing is cached for the ID.
                Map<String, Object> map = mDeviceStateMap.get(deviceId);
                if (callback != null) {
                    callback.onComplete(map);
                }
            }
        }
    }


	/**
	 * 事件分发
	 * @param event
	 * @return
	 */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // Only two event codes are handled; everything else is ignored, and null is always
        // returned.
        if (EventCode.EVENT_CODE_DEVICE_STATUS_REPORT == event.getEventCode()) {
        	LogUtils.d("---> WAN 设备状态数据上报！！！");
        	//设备状态
            handleDeviceStatusReport(event , true);
        }else if(EventCode.EVENT_CODE_PUSH_DEVICE_STATUS_OFF == event.getEventCode()){
            // The device's report message IDs are forgotten before the offline event is forwarded
            // unchanged.
            cleanMsgID(event.getExtraData().getString("deviceID"));
            MSmartEventCenter.getInstance().dispatchSDKEvent(event);
        }
        return null;
    }


    /**
     * Parses the datagram, skips WAN copies while the LAN channel is connected, drops repeated
     * message IDs seen within MESSAGE_ID_TIME_OUT, then rewrites the bundle and dispatches.
     */
    private void handleDeviceStatusReport(MSmartEvent event , boolean isWan) {
        if (EventCode.EVENT_CODE_DEVICE_STATUS_REPORT == event.getEventCode()) {
            byte[] data = event.getExtraData().getByteArray("byte_array");
            // A missing time reads as 0 from the Bundle, so no remembered entry ages out during
            // that report.
            long time = event.getExtraData().getLong("time");
            WifiDatagram wifiDatagramData = WifiDatagram.parseDataBytes(data);
            if (wifiDatagramData != null) {
                boolean isNeedDispatch = false; //是否需要事件分发出去
                String devID = wifiDatagramData.getDevID();

                if(isWan){ //LAN通道已连接时忽略WAN上报
                    // The channel is looked up by ID ignoring case; with no channel, or one not
                    // connected, the WAN report goes on.
                    DeviceChannel deviceChannel = getDeviceChannelByID(devID);
                    if(deviceChannel != null){
                        if (deviceChannel.isConnected()) {
                            LogUtils.d(TAG,"handleDeviceStatusReport wan return");
                            return;
                        }
                    }
                }

                int msgID = wifiDatagramData.getMsgID();
                if (mReportMsgIDMap.containsKey(devID)) {
                    Map<Integer, Long> msgMap = mReportMsgIDMap.get(devID);

                    // Removing entries while iterating works because the inner map is a
                    // ConcurrentHashMap, whose iterators are weakly consistent.
                    for (Map.Entry<Integer, Long> msg : msgMap.entrySet()) {
                        if (time - msg.getValue() > MESSAGE_ID_TIME_OUT) {// 大于3分钟说明一条上报消息3分钟已经过去了
                            msgMap.remove(msg.getKey());
                        }
                    }

                    // Trace: message ID 7 arriving first at t=1000 is recorded and dispatched; the
                    // same ID at t=1500 is found, removed and dropped; a third arrival would be
                    // recorded and dispatched again.
                    if (msgMap.containsKey(msgID)) {
                        msgMap.remove(msgID);
                    } else {
                        msgMap.put(msgID, time);
                        isNeedDispatch = true;
                    }
                    // Puts back the same map object; its contents were already changed in place.
                    mReportMsgIDMap.put(devID, msgMap);
                } else {
                    // The first report seen for a device is always dispatched.
                    isNeedDispatch = true;
                    Map<Integer, Long> msgMap = new ConcurrentHashMap<>();
                    msgMap.put(msgID, time);
                    mReportMsgIDMap.put(devID, msgMap);
                }

                if(isNeedDispatch) {
                    // The incoming event's own bundle is edited: the raw datagram bytes are
                    // replaced by the body under "data", and the message ID, cast to short (70000
                    // becomes 4464), and deviceID are added.
                    Bundle bundle = event.getExtraData();
                    bundle.remove("byte_array");
                    bundle.putByteArray("data", wifiDatagramData.getBody());
                    bundle.putShort("messageID",(short)msgID);
                    bundle.putString("deviceID",devID);
                    LogUtils.d(TAG,"dispatchSDKEvent EVENT_CODE_DEVICE_STATUS_REPORT");
                    event.setExtraData(bundle);
                    MSmartEventCenter.getInstance().dispatchSDKEvent(event);
                }
            }
        }
    }

    private void cleanMsgID(String deviceID) {
        // Drops every remembered report message ID for the device; an unknown ID changes nothing.
        if (mReportMsgIDMap.containsKey(deviceID)) {
            mReportMsgIDMap.remove(deviceID);
        }
    }
}
