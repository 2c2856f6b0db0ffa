/*
 * Scans for Bluetooth LE door locks, connects to one and sends it commands, with results arriving
 * later as broadcasts that are turned into LockCallback events. Two scan paths (the legacy adapter
 * callback and the API 21+ scanner callback) parse adverts the same way, report every match
 * through onDeviceFound and record the first entry per address in devices. connect later reads a
 * device's firmware version from that map to choose BleManager's active implementation.
 * setBlackTags needs that active implementation. Call init once to prepare BleManager, and call
 * register before issuing commands so that broadcast results reach the callback.
 */
package com.dranoto.smartlife.sdk.lock;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.ble.BleCommand;
import app.ble.BleDevice;
import app.ble.BleImplV1x;
import app.ble.BleImplV2x;
import app.ble.BleManager;

import com.common.log.LogHelper;
import com.dranoto.smartlife.common.util.ByteUtils;
import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙门锁的连接和控制
 */
public final class BleDoorLockStrategy extends BaseLockStrategy {
    /**
     * Guards register and unregister so the receiver is registered at most once and never
     * unregistered twice, which would make unregisterReceiver throw IllegalArgumentException.
     */
    private boolean registered = false;
    /**
     * Built lazily on the first register and reused by later registrations.
     */
    private IntentFilter receiverFilter;

    /**
     * 扫描到的设备集合
     */
    private Map<String, BleDevice> devices = new HashMap<>();

    /**
     * 广播接收器
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Dispatches three broadcast actions: status results, which may fire callbacks; firmware
        // info and update progress, which are only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("lope.door.ACTION_BLE_RET_STATUS".equals(action)) {
                // A missing status extra defaults to 0, which the switch treats as idle and
                // reports as a disconnect.
                int status = intent.getIntExtra("lope.door.EXTRA_STATUS", 0);
                switch (status) {
                    // Connection, open and password results go to the callback. Open success and
                    // failure arrive here asynchronously after open() has sent its command.
                    case 3:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_CONNECTED");
                        callback.onConnected();
                        break;

                    case 0:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_IDLE");
                        callback.onDisconnected();
                        break;

                    case 9:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_OPEN_FAIL");
                        callback.onOpenFail();
                        break;

                    case 7:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_OPEN_SUCCESS");
                        callback.onOpenSuccess();
                        break;

                    case 8:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_OPEN_PASSWORD_ERROR");
                        callback.onPasswordError();
                        break;

                    // Password, key, TX power and device-id results, codes 20 to 31, are only
                    // logged and never reach the callback.
                    case 26:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_PASSWORD_SUCCESS");
                        break;

                    case 27:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_PASSWORD_ERROR");
                        break;

                    case 24:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_KEY_SUCCESS");
                        break;

                    case 25:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_KEY_ERROR");
                        break;

                    case 20:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_TXPOWER_SUCCESS");
                        break;

                    case 21:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_TXPOWER_ERROR");
                        break;

                    case 22:
                        int level03 = intent.getIntExtra("lope.door.EXTRA_DATA", 3);
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_GET_TXPOWER_SUCCESS." + level03);
                        break;

                    case 23:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_GET_TXPOWER_ERROR");
                        break;

                    case 30:
                        int deviceId = intent.getIntExtra("lope.door.EXTRA_DATA", 0);
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_GET_DEVICE_ID_SUCCESS " + deviceId);
                        break;

                    case 31:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_GET_DEVICE_ID_ERROR");
                        break;

                    case 28:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_DEVICE_ID_SUCCESS");
                        break;

                    case 29:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_DEVICE_ID_ERROR");
                        break;

                    // Codes 32 to 37 are accepted and ignored, so they do not reach the default
                    // warning.
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                        break;

                    // Decodes a batch of five fixed 12-byte access records: bytes 0–3 hold the
                    // card id, bytes 4–7 the time and byte 8 the result. Bytes 9–11 of each record
                    // are not read.
                    case 38:
                        byte[] data = intent.getByteArrayExtra("lope.door.EXTRA_DATA");
                        // 5 records × 12 bytes needs at least 60 bytes. A null or shorter payload
                        // is logged, and no callback fires.
                        if (data == null || data.length < 60) {
                            LogHelper.tag("AcmeStrategy").error("OnBleState: BLE_STATE_GET_OPEN_DOOR_RST fail");
                            break;
                        }
                        List<Access> accesses = new ArrayList<>();
                        for (int i = 0; i < 5; i++) {
                            int cardId = 0;
                            for (int j = 0; j < 4; j++) {// 0到3是高到低位
                                // The loop builds the value big-endian, and the swap below
                                // reverses it. Bytes 01 02 03 04 first give 0x01020304, which the
                                // swap turns into 0x04030201, so the field is read as
                                // little-endian.
                                cardId += (((int) data[i * 12 + j]) & 0x000000FF) << (8 * (3 - j));
                            }
                            // 不同字节序转换
                            cardId = (cardId >> 24) & 0xFF | (cardId >> 8) & 0xFF00 | (cardId << 8) & 0xFF0000 | (cardId << 24) & 0xFF000000;
                            int time = 0;
                            for (int j = 0; j < 4; j++) {  // 0到3是高到低位
                                time += (((int) data[i * 12 + 4 + j]) & 0x000000FF) << (8 * (3 - j));
                            }
                            // 不同字节序转换
                            time = (time >> 24) & 0xFF | (time >> 8) & 0xFF00 | (time << 8) & 0xFF0000 | (time << 24) & 0xFF000000;
                            // The time is in seconds. It is shifted back by 28800 s (eight hours)
                            // and then scaled to milliseconds: a raw 28800 becomes 0 ms, and 28801
                            // becomes 1000 ms.
                            long unix_time = (long) (time - 28800) * 1000;

                            // Any result byte other than 0 or 1 drops only that record. The loop
                            // continues with the next one.
                            int result = (int) data[i * 12 + 8];
                            if (result != 0 && result != 1) {
                                LogHelper.tag("AcmeStrategy").error("OnBleState: BLE_STATE_GET_OPEN_DOOR_RST fail. cardID;%x, result:%d, time:%d", cardId, result, unix_time);
                                continue;
                            }
                            LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_GET_OPEN_DOOR_RST. cardID;%x, result:%d, time:%d", cardId, result, unix_time);
                            Access access = new Access();
                            access.setType(1);
                            access.setCardId(cardId);
                            // The stored result is inverted: device 1 becomes 0 and device 0
                            // becomes 1.
                            access.setResult(result == 1 ? 0 : 1);//开门结果
                            access.setStartTime(unix_time);
                            accesses.add(access);
                        }
                        // onAccessRecords fires only when at least one of the five records had a
                        // valid result.
                        if (!accesses.isEmpty()) {
                            callback.onAccessRecords(accesses);
                        }
                        break;

                    // Blacklist set and clear results from setBlackTags and clearAllBlackTags
                    // arrive here.
                    case 39:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_BLACK_NAME_SUCCESS");
                        callback.onSetBlackTagSuccess();
                        break;

                    case 40:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_BLACK_NAME_ERROR");
                        callback.onSetBlackTagFail();
                        break;

                    case 41:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_CLEAN_BLACK_NAME_SUCCESS");
                        callback.onClearBlackTagSuccess();
                        break;

                    case 42:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_CLEAN_BLACK_NAME_ERROR");
                        callback.onClearBlackTagFail();
                        break;

                    // Reports the outcome of setTime.
                    case 43:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_TIME_SUCCESS");
                        callback.onSetTimeSuccess();
                        break;

                    case 44:
                        LogHelper.tag("AcmeStrategy").debug("OnBleState: BLE_STATE_SET_TIME_ERROR");
                        callback.onSetTimeFail();
                        break;

                    default:
                        LogHelper.tag("AcmeStrategy").warn("OnBleState: " + status);
                        break;
                }
            } else if ("lope.door.ACTION_FIRMWARE_VERSION".equals(action)) {
                // Firmware info and progress are only logged. The progress status defaults to 2
                // when the extra is missing.
                int newVer = intent.getExtras().getInt("lope.door.EXTRA_FW_VERSION");
                int devType = intent.getExtras().getInt("lope.door.EXTRA_FW_TYPE");
                int fwSize = intent.getExtras().getInt("lope.door.EXTRA_FW_SIZE");
                LogHelper.tag("AcmeStrategy").debug("firmware info. " + newVer + ", devType: " + devType + ", size: " + fwSize);
            } else if ("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS".equals(action)) {
                int status = intent.getExtras().getInt("lope.door.EXTRA_STATUS", 2);
                int progress = intent.getExtras().getInt("lope.door.EXTRA_PROGRESS", 0);
                LogHelper.tag("AcmeStrategy").debug("firmware update. status: " + status + ", progress: " + progress);
            }
        }
    };
    /**
     * Scratch buffer for the 4 device-id bytes. It is shared by both scan callbacks and the static
     * parseLock and is overwritten on each parse.
     */
    private static final byte[] addrBytes = new byte[4];

    /**
     * Uppercase digits, so toHexByte produces strings like "0A" rather than "0a".
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Fetched lazily in startScan and kept. While it is set, stopScan uses it instead of the
     * legacy adapter call.
     */
    private BluetoothLeScanner leScanner;
    /**
     * API_LEVEL 21以下使用
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * API_LEVEL 21以上使用
     */
    private ScanCallback scanCallback;

    /**
     * Builds the scan callbacks the running API level supports. Below 18 neither exists, and
     * startScan reports error 4 before using them.
     */
    @TargetApi(21)
    public BleDoorLockStrategy(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= 18) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Byte 7 selects the advert format, so shorter records cannot be classified
                    // and are skipped.
                    if (scanRecord == null || scanRecord.length < 8) {
                        return;
                    }
                    BleDevice bleDevice = null;
                    switch (scanRecord[7]) {
                        case 15:
                            // The format at byte 7 = 15 reads bytes 9–16, so it needs 17 bytes
                            // plus the 'LO' marker: the type at 11, firmware at 12 and the id at
                            // 13–16.
                            if (scanRecord.length >= 17 && scanRecord[9] == 76 && scanRecord[10] == 79) {// 'LO'
                                // 获取ID
                                System.arraycopy(scanRecord, 13, addrBytes, 0, 4);
                                int devId = ByteUtils.toInt(addrBytes);
                                bleDevice = new BleDevice();
                                bleDevice.type = scanRecord[11];
                                bleDevice.devId = devId;
                                bleDevice.fwVersion = scanRecord[12];
                                // Shift binds tighter than &, so this is 0xf & (fwVersion >> 4).
                                // Firmware 0x14 gives high 1 and low 4.
                                bleDevice.versionHigh = 0xf & bleDevice.fwVersion >> 4;
                                bleDevice.versionLow = 0xf & bleDevice.fwVersion;
                                bleDevice.address = device.getAddress();
                                bleDevice.name = device.getName();
                                // Only the first advert per address is stored. Later adverts still
                                // fire onDeviceFound but do not update the map that connect reads.
                                if (!devices.containsKey(device.getAddress())) {
                                    devices.put(device.getAddress(), bleDevice);
                                }
                                callback.onDeviceFound(bleDevice.type, bleDevice.devId, bleDevice.fwVersion, bleDevice.address, bleDevice.name, rssi);
                            }
                            break;
                        // Formats 5 and 7 are matched by bytes 5–6 alone. They carry no device id,
                        // so -1 is reported.
                        case 5:
                        case 7:
                            if (scanRecord[5] == 0x60 && scanRecord[6] == 0x25) {
                                bleDevice = new BleDevice();
                                bleDevice.type = 1;
                                // 0x14 is 20, the version for which connect selects implV1x.
                                bleDevice.fwVersion = 0x14;// 默认版本
                                bleDevice.address = device.getAddress();
                                bleDevice.name = device.getName();
                                if (!devices.containsKey(device.getAddress())) {
                                    devices.put(device.getAddress(), bleDevice);
                                }
                                callback.onDeviceFound(bleDevice.type, -1, bleDevice.fwVersion, bleDevice.address, bleDevice.name, rssi);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Same parsing as the legacy callback, applied to ScanRecord.getBytes().
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    LogHelper.tag("AcmeStrategy").info("onBatchScanResults. " + results.size());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // An "already started" failure is ignored because a scan is still running.
                    // Every other failure is reported as error 1.
                    if (errorCode != ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                        callback.onScanError(1);
                    }
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();//获取远程蓝牙设备
                    ScanRecord scanRecord = result.getScanRecord();//获取扫描信息
                    if (scanRecord == null) {
                        return;
                    }
                    int rssi = result.getRssi();//获取远程蓝牙设备的信号强度
                    byte[] scanRecordBytes = scanRecord.getBytes();
                    // Same guard as the legacy path: byte 7 must exist before the switch.
                    if (scanRecordBytes == null || scanRecordBytes.length < 8) {
                        return;
                    }
                    BleDevice bleDevice = null;
                    switch (scanRecordBytes[7]) {
                        case 15:
                            if (scanRecordBytes.length >= 17 && scanRecordBytes[9] == 76 && scanRecordBytes[10] == 79) {// 'LO'
                                // 获取ID
                                System.arraycopy(scanRecordBytes, 13, addrBytes, 0, 4);
                                int devId = ByteUtils.toInt(addrBytes);
                                bleDevice = new BleDevice();
                                bleDevice.type = scanRecordBytes[11];
                                bleDevice.devId = devId;
                                bleDevice.fwVersion = scanRecordBytes[12];
                                bleDevice.versionHigh = 0xf & bleDevice.fwVersion >> 4;
                                bleDevice.versionLow = 0xf & bleDevice.fwVersion;
                                bleDevice.address = device.getAddress();
                                bleDevice.name = device.getName();
                                if (!devices.containsKey(device.getAddress())) {
                                    devices.put(device.getAddress(), bleDevice);
                                }
                                callback.onDeviceFound(bleDevice.type, bleDevice.devId, bleDevice.fwVersion, bleDevice.address, bleDevice.name, rssi);
                            }
                            break;
                        case 5:
                        case 7:
                            if (scanRecordBytes[5] == 0x60 && scanRecordBytes[6] == 0x25) {
                                bleDevice = new BleDevice();
                                bleDevice.type = 1;
                                bleDevice.fwVersion = 0x14;// 默认版本
                                bleDevice.address = device.getAddress();
                                bleDevice.name = device.getName();
                                if (!devices.containsKey(device.getAddress())) {
                                    devices.put(device.getAddress(), bleDevice);
                                }
                                callback.onDeviceFound(bleDevice.type, -1, bleDevice.fwVersion, bleDevice.address, bleDevice.name, rssi);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Parses an advert into a Lock without scanning or touching instance state. It returns null
     * when the record is null, shorter than 8 bytes, or matches neither format.
     */
    public static Lock parseLock(byte[] scanRecord) {
        Lock bleDevice = null;
        if (scanRecord == null || scanRecord.length < 8) {
            return bleDevice;
        }
        switch (scanRecord[7]) {
            case 15:
                // Needs 23 bytes, more than the scan callbacks' 17, because the MAC is also read
                // from bytes 17–22.
                if (scanRecord.length >= 23 && scanRecord[9] == 76 && scanRecord[10] == 79) {// 'LO'
                    // 获取ID
                    System.arraycopy(scanRecord, 13, addrBytes, 0, 4);
                    int devId = ByteUtils.toInt(addrBytes);
                    // MAC bytes are kept in advert order, for example 11,22,…,66 gives
                    // "11:22:33:44:55:66".
                    String hexAddress = toHexByte(scanRecord[17]) + ":" +
                            toHexByte(scanRecord[18]) + ":" +
                            toHexByte(scanRecord[19]) + ":" +
                            toHexByte(scanRecord[20]) + ":" +
                            toHexByte(scanRecord[21]) + ":" +
                            toHexByte(scanRecord[22]);
                    bleDevice = new Lock();
                    bleDevice.setDevId(devId);
                    bleDevice.setDevType(scanRecord[11]);
                    bleDevice.setFwVersion(scanRecord[12]);
                    bleDevice.setMac(hexAddress);
                }
                break;
            // Only format 7 is parsed here. Format 5 is accepted by the scan callbacks but returns
            // null from this method.
            case 7:
                if (scanRecord.length >= 15 && scanRecord[5] == 0x60 && scanRecord[6] == 0x25) {
                    // This format stores the MAC reversed, so bytes 9..14 holding
                    // 66,55,44,33,22,11 give "11:22:33:44:55:66".
                    String hexAddress = toHexByte(scanRecord[14]) + ":" +
                            toHexByte(scanRecord[13]) + ":" +
                            toHexByte(scanRecord[12]) + ":" +
                            toHexByte(scanRecord[11]) + ":" +
                            toHexByte(scanRecord[10]) + ":" +
                            toHexByte(scanRecord[9]);
                    bleDevice = new Lock();
                    bleDevice.setDevId(-1);
                    bleDevice.setDevType(1);
                    bleDevice.setFwVersion(0x14);// 默认版本
                    bleDevice.setMac(hexAddress);
                }
                break;
            default:
                break;
        }
        return bleDevice;
    }

    /**
     * Masking after the shift handles sign extension: byte -1 (0xFF) gives (b >> 4) & 0x0f = 15,
     * so the result is "FF".
     */
    private static String toHexByte(byte b) {
        return String.valueOf(new char[]{HEX_DIGITS[(b >> 4) & 0x0f], HEX_DIGITS[b & 0x0f]});
    }

    /**
     * Only logs. No state is cleared.
     */
    @Override
    public void reset() {
        LogHelper.tag("AcmeStrategy").debug("reset.");
    }

    /**
     * 设置门锁时间
     */
    @Override
    public void setTime(long time) {
        // Sent as the decimal text of the value under parameter 11. The outcome comes back as
        // status 43 or 44.
        LogHelper.tag("AcmeStrategy").debug("setTime. " + time);
        String timeStr = String.valueOf(time);
        BleManager.getInstance().setParam(11, timeStr);
    }

    /**
     * 开门
     */
    @Override
    public void open(final String pass) {
        // A false return fails at once through onOpenFail. A true return only means the command
        // was sent, and the lock's verdict arrives later as status 7, 8 or 9.
        LogHelper.tag("AcmeStrategy").debug("open.");
        boolean result = BleCommand.openDirect(pass);
        if (!result) {
            LogHelper.tag("AcmeStrategy").warn("open direct fail.");
            callback.onOpenFail();
        }
    }

    /**
     * 设置门锁连接设备
     */
    @Override
    public void connect(final String address, int fwVersion) {
        // Prefers the firmware version recorded during scanning, so a device seen in a scan
        // overrides the caller's value. A mismatch is logged, and the cached value is still used.
        int version = fwVersion;
        if (devices.containsKey(address)) {
            version = devices.get(address).fwVersion;
        }
        LogHelper.tag("AcmeStrategy").debug("connect. " + address);
        if (version != fwVersion) {
            LogHelper.tag("AcmeStrategy").error("firmware version diff!!");
        }
        BleManager manager = BleManager.getInstance();
        if (Build.VERSION.SDK_INT >= 18) {
            // Version 20 selects implV1x and 32 selects implV2x. Any other version returns without
            // connecting and without any callback, leaving active unchanged.
            switch (version) {
                case 20:
                    manager.active = manager.implV1x;
                    break;

                case 32:
                    manager.active = manager.implV2x;
                    break;

                default:
                    return;
            }
            if (manager.active != null) {
                manager.active.connect(address, false);
            }
        }
    }

    /**
     * 设置黑名单
     */
    @Override
    public void setBlackTags(final int... tagIds) {
        // Packs each tag id as 4 big-endian bytes: 0x12345678 becomes 12 34 56 78. With no ids, a
        // zero-length array is still sent.
        byte[] bytes = new byte[tagIds.length * 4];
        for (int i = 0; i < tagIds.length; i++) {
            int tagId = tagIds[i];
            LogHelper.tag("AcmeStrategy").debug("setBlackTag. %x", tagId);
            bytes[i * 4] = (byte) ((tagId >> 24) & 0xff);
            bytes[i * 4 + 1] = (byte) ((tagId >> 16) & 0xff);
            bytes[i * 4 + 2] = (byte) ((tagId >> 8) & 0xff);
            bytes[i * 4 + 3] = (byte) (tagId & 0xff);
        }
        BleManager manager = BleManager.getInstance();
        if (Build.VERSION.SDK_INT >= 18) {
            // Nothing is sent until connect has set an active implementation, or after disconnect
            // clears it.
            if (manager.active != null) {
                manager.active.setParamBytes(14, bytes);
            }
        }
    }

    /**
     * 初始化
     */
    @Override
    public boolean init(LockCallback lockCallback) {
        // Prepares the shared BleManager once per process, guarded by its static initialized flag.
        // Later calls return true at once, even from another instance.
        if (!super.init(lockCallback)) {
            LogHelper.tag("AcmeStrategy").error("init fail.");
            return false;
        }
        LogHelper.tag("AcmeStrategy").debug("init.");
        BleManager manager = BleManager.getInstance();
        if (Build.VERSION.SDK_INT >= 18) {
            if (BleManager.initialized) {
                return true;
            }
            // Set before the work begins and cleared at the end on any failure, so a failed init
            // lets a later call retry.
            BleManager.initialized = true;
            manager.implV1x = new BleImplV1x(context);
            manager.implV2x = new BleImplV2x(context);

            // 初始化V1x实现
            BleImplV1x implV1x = manager.implV1x;
            boolean v1xReady;
            // V1x needs the system BluetoothManager and its adapter. If either is missing, V2x
            // setup is skipped and init fails.
            if (implV1x.bluetoothManager == null) {
                implV1x.bluetoothManager = (BluetoothManager) implV1x.context.getSystemService("bluetooth");
            }
            if (implV1x.bluetoothManager == null) {
                LogHelper.tag("BleImplV1x").error("Unable to initialize BluetoothManager.");
                v1xReady = false;
            } else {
                implV1x.bluetoothAdapter = implV1x.bluetoothManager.getAdapter();
                if (implV1x.bluetoothAdapter == null) {
                    LogHelper.tag("BleImplV1x").error("Unable to obtain a BluetoothAdapter.");
                    v1xReady = false;
                } else {
                    v1xReady = true;
                }
            }

            // 初始化V2x实现
            if (v1xReady) {
                // V2x uses the default adapter. Only when it exists does init return true.
                BleImplV2x implV2x = manager.implV2x;
                implV2x.connected = false;
                implV2x.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (implV2x.bluetoothAdapter == null) {
                    LogHelper.tag("BleImplV2x").error("Unable to obtain a BluetoothAdapter.");
                } else {
                    return true;
                }
            }
            BleManager.initialized = false;
        }
        return false;
    }

    /**
     * Error codes: 4 means the API is below 18, 2 means the adapter is null or disabled, and 1
     * means the scan failed to start or threw.
     */
    @Override
    public void startScan() {
        if (Build.VERSION.SDK_INT < 18) {
            callback.onScanError(4);
            return;
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            callback.onScanError(2);
            return;
        }

        // 发起扫描
        LogHelper.tag("AcmeStrategy").debug("startScan. sdk api: %d", Build.VERSION.SDK_INT);
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // The scanner is fetched once and cached. If it is still null, the code falls
                // through to the legacy scan below.
                if (leScanner == null) {
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                if (leScanner != null) {
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    // Null filters scan all devices. Low-latency mode delivers adverts fastest at
                    // the cost of power.
                    leScanner.startScan(null, builder.build(), scanCallback);
                    return;
                }
            }

            // Reached below API 21, or on 21+ when no LE scanner could be obtained.
            if (Build.VERSION.SDK_INT >= 18) {
                // 请注意：已弃用。扫描也可以通过startLeScan(UUID [], BluetoothAdapter.LeScanCallback)， 以提供用户想要扫描的设备支持特定的服务。
                boolean isScanStart = bluetoothAdapter.startLeScan(leScanCallback);
                if (!isScanStart) {
                    callback.onScanError(1);
                }
            }
        } catch (Exception e) {
            LogHelper.tag("AcmeStrategy").exception(e, "start scan fail.");
            callback.onScanError(1);
        }
    }

    /**
     * Stops whichever path startScan used. Failures are only logged, with no callback.
     */
    @Override
    public void stopScan() {
        LogHelper.tag("AcmeStrategy").debug("stopScan.");
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                if (leScanner != null) {
                    leScanner.stopScan(scanCallback);
                    return;
                }
            }

            if (Build.VERSION.SDK_INT >= 18) {
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        } catch (Exception e) {
            LogHelper.tag("AcmeStrategy").exception(e, "stop scan fail.");
        }
    }

    /**
     * The filter covers the status, firmware version and firmware progress actions handled by
     * statusReceiver.
     */
    @Override
    public void register() {
        if (registered) {
            LogHelper.tag("AcmeStrategy").warn("has already register.");
            return;
        }
        LogHelper.tag("AcmeStrategy").debug("register acme BLE.");
        registered = true;

        if (receiverFilter == null) {
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("lope.door.ACTION_BLE_RET_STATUS");
            receiverFilter.addAction("lope.door.ACTION_FIRMWARE_VERSION");
            receiverFilter.addAction("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
        }
        // From API 33 the export flag is passed, and RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(statusReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(statusReceiver, receiverFilter);
        }
    }

    /**
     * Must pair with register. The flag makes an extra call a logged no-op.
     */
    @Override
    public void unregister() {
        if (!registered) {
            LogHelper.tag("AcmeStrategy").warn("has already unregister.");
            return;
        }
        LogHelper.tag("AcmeStrategy").debug("unregister acme BLE.");
        registered = false;

        context.unregisterReceiver(statusReceiver);
    }

    /**
     * Clearing active means setBlackTags sends nothing until the next successful connect.
     */
    @Override
    public void disconnect() {
        LogHelper.tag("AcmeStrategy").debug("disconnect. ");
        BleManager manager = BleManager.getInstance();
        if (manager.active != null) {
            manager.active.disconnect();
            manager.active = null;
        }
    }

    /**
     * 远程解除蓝牙连接
     */
    @Override
    public void disconnectByRemote() {
        // Asks the lock side to drop the link with command 6. Unlike disconnect, it leaves active
        // set.
        LogHelper.tag("AcmeStrategy").debug("disconnectByRemote. ");
        BleCommand.sendCommand(6);
    }

    /**
     * 清空所有黑名单卡
     */
    @Override
    public void clearAllBlackTags() {
        // Sends command 15. The result arrives as status 41 or 42.
        LogHelper.tag("AcmeStrategy").debug("clearAllBlackTag. ");
        BleCommand.sendCommand(15);
    }
}
