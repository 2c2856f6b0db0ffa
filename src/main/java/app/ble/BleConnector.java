/*
 * Drives a Bluetooth LE link to a door-lock device and exposes it through BleController: connect,
 * open, set parameters, read values and write firmware. Each GATT callback runs on a Bluetooth
 * thread and forwards its arguments to mainHandler. mainHandler owns the connection state machine:
 * it retries failed connects, discovers services, reassembles response frames and turns them into
 * Intent broadcasts. Public commands are checked against isConnected and queued to workHandler.
 * That worker thread builds frames, writes them in pieces and blocks in waitIdle until the main
 * thread clears the shared volatile busy flag. Because of this, a worker write only completes once
 * mainHandler has processed the matching callback.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class BleConnector implements BleController {
    // Client Characteristic Configuration descriptor
    private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * When true, notification payloads are logged in hex and sendCommand logs the first three
     * bytes of each frame. The field is public and is read both on the Bluetooth callback thread
     * and on the worker thread.
     */
    public boolean debugEnabled = false;

    // messages handled on the main thread
    private static final int MSG_CONNECTION_STATE_CHANGE = 1000;
    private static final int MSG_SERVICE_DISCOVERED = 1001;
    private static final int MSG_CHARACTERISTIC_CHANGE = 1002;
    private static final int MSG_CHARACTERISTIC_READ = 1003;
    private static final int MSG_CHARACTERISTIC_WRITE = 1004;
    private static final int MSG_DESCRIPTOR_READ = 1005;
    private static final int MSG_DESCRIPTOR_WRITE = 1006;

    // messages handled on the background thread
    private static final int MSG_PROGRAM_FIRMWARE = 2001;
    private static final int MSG_WRITE_CHAR_BYTES = 2002;
    private static final int MSG_WRITE_CHAR_VALUE = 2003;
    private static final int MSG_OPEN_DOOR = 2004;

    private Context context = null;
    /**
     * mainHandler runs on the main looper and applies every GATT event. workHandler runs on
     * handlerThread and performs all writes that must block until the matching callback arrives.
     */
    private Handler mainHandler = null;
    private Handler workHandler = null;
    private HandlerThread handlerThread = null;

    /**
     * Stored by connect so that the delayed retry message 1007 can reconnect to the same device
     * with the same refresh flag.
     */
    private String macAddress;

    /**
     * Must be assigned by the owner before connect, which calls getRemoteDevice on it without a
     * null check. isReady also refuses every write while it is null.
     */
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Created in connect and set back to null only by closeGatt. The main handler treats null as
     * meaning no connection exists, so late callbacks are dropped.
     */
    private BluetoothGatt mBluetoothGatt = null;

    private final static UUID UUID_SERVICE_OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");// OAD service
    /**
     * After discovery this is non-null only when the device lists the OAD service. Its presence
     * alone is enough to mark the link ready, even without the three main characteristics.
     */
    private BluetoothGattService mServiceOad = null;

    private final static UUID UUID_SERVICE_CC = UUID.fromString("0000ccc0-0000-1000-8000-00805f9b34fb");// Connection control
    private BluetoothGattService mServiceCC = null;
    /**
     * These two are picked by list position, index 2 and index 1 of the connection-control
     * service's characteristics, not by UUID.
     */
    private BluetoothGattCharacteristic mCharCC3 = null;
    private BluetoothGattCharacteristic mCharCC1 = null;

    private final static UUID UUID_SERVICE_MAIN = UUID.fromString("00002560-0000-1000-8000-00805f9b34fb");
    /**
     * mChar1 receives every outgoing command frame. mChar2 delivers response notifications once
     * its client configuration descriptor is written. mChar3 is only located. All three are needed
     * for the normal ready case.
     */
    private BluetoothGattCharacteristic mChar1 = null;
    private BluetoothGattCharacteristic mChar2 = null;
    private BluetoothGattCharacteristic mChar3 = null;
    /**
     * These are the first and second characteristics of the OAD service, in discovery order.
     * Identify carries image info and its notifications; block receives 18-byte firmware blocks.
     */
    private BluetoothGattCharacteristic mCharIdentify = null;
    private BluetoothGattCharacteristic mCharBlock = null;

    /**
     * Moves from STATE_DISCONNECTED to STATE_CONNECTING in connect, then through
     * STATE_SERVICE_DISCOVERED and STATE_DISCOVERING on the connected event, then to
     * STATE_SERVICE_READY once services are found. disconnect and the disconnected event set it
     * back to STATE_DISCONNECTED.
     */
    private int connectState = 0;

    /**
     * Counts consecutive abnormal results while connecting. Any event that is not retried resets
     * it to 0.
     */
    private int retryCount = 0;

    /**
     * Set to true just before a GATT write is issued. It is cleared on the main thread by the
     * matching callback message, by any notification, or by closeGatt. It is volatile because the
     * worker polls it in waitIdle while the main thread writes it.
     */
    private volatile boolean busy = false;
    /**
     * When true, connect refreshes the GATT cache right after connectGatt, and the retry path
     * reuses the same setting.
     */
    private boolean autoRefresh = false;

    /**
     * With the value 5, at most five reconnects are scheduled for one connect attempt, and the
     * cache refresh happens when the count reaches 4.
     */
    private static final int MAX_RETRY = 5;

    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_SERVICE_DISCOVERED = 3;
    private final static int STATE_DISCOVERING = 4;
    private final static int STATE_SERVICE_READY = 5;

    private boolean oadFound = true;

    /**
     * Both objects are reused across updates: programFirmware resets progress before each run, and
     * loadFirmware overwrites the header fields.
     */
    private FirmwareProgress progress = new FirmwareProgress();
    private FirmwareHeader firmwareHeader = new FirmwareHeader();
    /**
     * Allocated once at 512 KiB on the first load and reused afterwards. Bytes past the end of a
     * shorter file are not cleared.
     */
    private byte[] firmwareData;
    /**
     * Loop flag for programFirmware. It is set before the block loop and cleared when a block
     * write fails or the last block has been sent.
     */
    private boolean programming = false;

    /**
     * Holds the block index as two little-endian bytes, followed by the 16 firmware bytes for that
     * block.
     */
    private final byte[] blockBuffer = new byte[18];

    /**
     * blockIndex counts the 16-byte blocks already sent and byteOffset equals blockIndex times 16
     * into firmwareData. blockCount is the total derived from the header size.
     */
    private final class FirmwareProgress {
        int status = 0;
        int byteOffset = 0;
        short blockIndex = 0;
        short blockCount = 0;
    }

    /**
     * Reassembles one response frame from several char2 notifications. An expectedLength of 0
     * means no frame is in progress, so the next notification is parsed as the start of a frame.
     */
    private final class ReceiveBuffer {
        byte[] buffer;
        int expectedLength;
        int receivedLength;

        public final void reset() {
            expectedLength = 0;
            receivedLength = 0;
        }
    }

    private ReceiveBuffer receiveBuffer = new ReceiveBuffer();

    // the callback function to receive events of connection state change, notification data receive.
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (BluetoothGatt.GATT_SUCCESS != status) {
                Logger.get("BleImplV2x").warn("onConnectionStateChange, " + status + ", " + newState);
            }

            // status travels in arg1 and newState in arg2, and the MSG_CONNECTION_STATE_CHANGE
            // case reads them back in that order.
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_CONNECTION_STATE_CHANGE, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (BluetoothGatt.GATT_SUCCESS != status) {
                Logger.get("BleImplV2x").warn("onServicesDiscovered, " + status);
            }

            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_SERVICE_DISCOVERED, status, 0));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (BluetoothGatt.GATT_SUCCESS != status) {
                Logger.get("BleImplV2x").warn("onCharacteristicRead. " + status);
            }

            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_CHARACTERISTIC_READ, status, 0, characteristic));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (BluetoothGatt.GATT_SUCCESS != status) {
                Logger.get("BleImplV2x").warn("onCharacteristicWrite. " + status);
            }

            // msg.obj carries the characteristic so the handler can compare it by reference with
            // mChar1 and mCharCC3.
            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_CHARACTERISTIC_WRITE, status, 0, characteristic));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic == null) {
                Logger.get("BleImplV2x").error("onCharacteristicChanged fail.");
                return;
            }
            // The value is copied into a Bundle, so later changes to the characteristic's value
            // array cannot alter the bytes the main thread parses.
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue();
            if (debugEnabled) {
                Logger.get("BleImplV2x").debugFormat("onCharacteristicChanged. uuid:%s, value:%s", uuid, toHexString(value));
            }

            Bundle bundle = new Bundle();
            bundle.putString("uuid", uuid);
            bundle.putByteArray("data", Arrays.copyOf(value, value.length));
            Message msg = mainHandler.obtainMessage(MSG_CHARACTERISTIC_CHANGE);
            msg.setData(bundle);
            mainHandler.sendMessage(msg);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (BluetoothGatt.GATT_SUCCESS != status) {
                Logger.get("BleImplV2x").warn("onDescriptorRead. " + status);
            }

            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_DESCRIPTOR_READ, status, 0, descriptor));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (BluetoothGatt.GATT_SUCCESS != status) {
                Logger.get("BleImplV2x").warn("onDescriptorWrite. " + status);
            }

            mainHandler.sendMessage(mainHandler.obtainMessage(MSG_DESCRIPTOR_WRITE, status, 0, descriptor));
        }
    };

    public BleConnector(Context context) {
        this.context = context;
        // 100 bytes bounds one reassembled frame; the notification handler rejects any announced
        // frame length above the buffer size.
        receiveBuffer.buffer = new byte[100];
        receiveBuffer.expectedLength = 0;
        receiveBuffer.receivedLength = 0;

        //the Handler used to communicate with UI Thread
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logger.get("BleImplV2x").verbose("receive msg: " + msg.what);

                switch (msg.what) {
                    case MSG_CONNECTION_STATE_CHANGE: {
                        int status = msg.arg1;
                        int newState = msg.arg2;

                        // A callback that arrives after closeGatt finds mBluetoothGatt null. The
                        // state is forced to disconnected and the event is dropped.
                        if (null == mBluetoothGatt) {
                            Logger.get("BleImplV2x").error("mBluetoothGatt not created!");
                            connectState = STATE_DISCONNECTED;
                            break;
                        }

                        // A connect is retried only while connecting, with fewer than MAX_RETRY
                        // retries so far, a failed status, and a newState other than 2, which is
                        // BluetoothProfile.STATE_CONNECTED.
                        if ((connectState == STATE_CONNECTING) && (retryCount < MAX_RETRY) && (status != BluetoothGatt.GATT_SUCCESS) && newState != 2) {

                            Logger.get("BleImplV2x").warn("connect abnormal. status: " + status + ", state: " + newState + ", retry: " + retryCount);

                            retryCount++;
                            connectState = STATE_DISCONNECTED;

                            // On the fourth retry, when retryCount becomes 4, the GATT cache is
                            // refreshed before reconnecting.
                            if (retryCount == (MAX_RETRY - 1)) {
                                refreshGatt(mBluetoothGatt);
                            }

                            // Any pending retry is removed so only one is queued. After 200 ms,
                            // message 1007 calls connect with the stored address; because the
                            // state is back to disconnected, connect closes the old GATT and opens
                            // a new one.
                            mainHandler.removeMessages(1007);
                            mainHandler.sendEmptyMessageDelayed(1007, 200);
                        } else {
                            // This branch covers successes, events outside connecting, and a
                            // failure after the fifth retry. In that last case it falls through to
                            // the disconnected cleanup below.
                            retryCount = 0;

                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                // A second connected event during discovery would start discovery
                                // twice, so it is only logged.
                                if (connectState == STATE_DISCOVERING) {
                                    Logger.get("BleImplV2x").warn("already discovering.");
                                } else {
                                    // STATE_SERVICE_DISCOVERED is set before the call and replaced
                                    // by STATE_DISCOVERING only if discovery actually started.
                                    connectState = STATE_SERVICE_DISCOVERED;
                                    if (mBluetoothGatt.discoverServices()) {
                                        connectState = STATE_DISCOVERING;
                                    } else {
                                        // start discover services fail.
                                        disconnect();
                                        Logger.get("BleImplV2x").error("start discoverServices error!");
                                    }
                                }
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                // The state is set first, so disconnect sees it as not connecting
                                // and skips its own close. closeGatt then releases the GATT, and
                                // status 0 is broadcast last.
                                connectState = STATE_DISCONNECTED;
                                disconnect();
                                closeGatt();
                                Logger.get("BleImplV2x").warn("Disconnected from GATT server.");
                                broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 0);
                            } else {
                                Logger.get("BleImplV2x").errorFormat("unexpected state: %d.", newState);
                            }
                        }

                        break;
                    }
                    case MSG_SERVICE_DISCOVERED: {
                        int status = msg.arg1;

                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            Logger.get("BleImplV2x").debug("Discover server success.");
                            boolean found = false;
                            List<BluetoothGattService> services = mBluetoothGatt.getServices();
                            if (services == null)  {
                                Logger.get("BleImplV2x").error("No Gatt Service detected.");
                            } else {
                                for (BluetoothGattService service : services) {
                                    UUID uuid = service.getUuid();
                                    Logger.get("BleImplV2x").debug("found service: " + uuid);
                                    // Characteristics of the main service are matched by their
                                    // full UUID string.
                                    if (uuid.equals(UUID_SERVICE_MAIN)) {
                                        for (BluetoothGattCharacteristic chara : service.getCharacteristics()) {
                                            String uuidString = chara.getUuid().toString();
                                            if (uuidString.equals("00002561-0000-1000-8000-00805f9b34fb")) {
                                                Logger.get("BleImplV2x").debug("found characteristic char1");
                                                mChar1 = chara;
                                            } else if (uuidString.equals("00002562-0000-1000-8000-00805f9b34fb")) {
                                                mChar2 = chara;
                                                // Notifications on char2 are enabled locally, then
                                                // on the device by writing the descriptor. busy
                                                // stays true until MSG_DESCRIPTOR_WRITE arrives, so
                                                // a worker write requested before then is refused by
                                                // isReady.
                                                boolean setNotification = mBluetoothGatt.setCharacteristicNotification(mChar2, true);
                                                if (setNotification) {
                                                    BluetoothGattDescriptor clientDescriptor = mChar2.getDescriptor(UUID_CLIENT_CONFIG);
                                                    if ((clientDescriptor != null) && clientDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                                        busy = true;
                                                        if (!mBluetoothGatt.writeDescriptor(clientDescriptor)) {
                                                            busy = false;
                                                        }
                                                    }
                                                }
                                                Logger.get("BleImplV2x").debug("found characteristic char2 and setNotification:" + setNotification);
                                            } else if (uuidString.equals("00002563-0000-1000-8000-00805f9b34fb")) {
                                                Logger.get("BleImplV2x").debug("found characteristic char3");
                                                mChar3 = chara;
                                            }
                                        }
                                    }
                                    if (oadFound) {
                                        if (uuid.equals(UUID_SERVICE_OAD)) {
                                            Logger.get("BleImplV2x").debug("found oad service on devices");
                                            mServiceOad = service;
                                            List<BluetoothGattCharacteristic> charList = mServiceOad.getCharacteristics();
                                            // With fewer than two characteristics, identify and
                                            // block both stay null. programFirmware and the
                                            // identify case of readValue then stop early.
                                            if ((charList == null) || (charList.size() < 2)) {
                                                Logger.get("BleImplV2x").error("not found identify. block characteristics");
                                            } else {
                                                mCharIdentify = charList.get(0);
                                                mCharBlock = charList.get(1);
                                                // Block writes use the no-response write type, so
                                                // each block waits only for the local write
                                                // callback.
                                                mCharBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                            }
                                        } else if (uuid.equals(UUID_SERVICE_CC)) {
                                            Logger.get("BleImplV2x").debug("found conn-control on devices");
                                            mServiceCC = service;
                                            List<BluetoothGattCharacteristic> charList = mServiceCC.getCharacteristics();
                                            if ((charList == null) || (charList.size() < 3)) {
                                                Logger.get("BleImplV2x").error("not found conn. cc_service characteristics");
                                            } else {
                                                mCharCC1 = charList.get(1);
                                                mCharCC3 = charList.get(2);
                                            }
                                        }
                                    }
                                }

                                // found is true when all three main characteristics exist, or
                                // otherwise when the OAD service exists. This lets a device
                                // exposing only the firmware service still become ready.
                                if ((mChar1 == null) || (mChar2 == null) || (mChar3 == null)) {
                                    if (mServiceOad != null) {
                                        found = true;
                                    }
                                } else {
                                    found = true;
                                }
                            }

                            // When nothing usable is found, the cached services are refreshed and
                            // the link is dropped, so the next connect discovers them again.
                            if (!found) {
                                Logger.get("BleImplV2x").error("getGattServices error");
                                refreshGatt(mBluetoothGatt);
                                disconnect();
                            } else {
                                // Only this line sets STATE_SERVICE_READY, which isConnected
                                // requires before any public command is queued.
                                connectState = STATE_SERVICE_READY;
                                broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 3);
                            }

                        } else {
                            Logger.get("BleImplV2x").error("onServicesDiscovered error: " + status);
                            disconnect();
                        }

                        break;
                    }
                    case MSG_CHARACTERISTIC_CHANGE: {
                        //notify数据返回处理.
                        ReceiveBuffer rxBuff = receiveBuffer;

                        Bundle bundle = msg.getData();
                        // A notification also clears busy, so a worker waiting on a write is
                        // released by the reply.
                        busy = false;

                        String uuid = bundle.getString("uuid");
                        byte[] value = bundle.getByteArray("data");
                        if ("00002562-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(uuid)) {

                            if (rxBuff.expectedLength == 0) {
                                //收到响应数据的第一个包。
                                if ((value == null) || (value.length < 3)) {
                                    Logger.get("BleImplV2x").warn("char2 value too short");
                                    break;
                                }
                                // A frame is 0x55, a type byte, a length byte L, the payload, then
                                // a checksum byte, so its total size is 4 + L; L = 0 is treated as
                                // 5 bytes. For example, value[2] = 2 gives 6 bytes. value[2] is
                                // signed, so 0x80 to 0xFF give sizes below 5, which are dropped
                                // along with sizes above 100.
                                int frameLength = (value[2] == 0) ? 5 : (2 + 2 + value[2]);
                                if ((frameLength < 5) || (frameLength > rxBuff.buffer.length)) {
                                    Logger.get("BleImplV2x").warn("char2 frame length invalid: " + frameLength);
                                    break;
                                }
                                rxBuff.expectedLength = frameLength;
                                rxBuff.receivedLength = 0;
                            }

                            // Only the bytes still missing from the frame are copied. Surplus
                            // bytes in a notification are discarded and not kept for the next
                            // frame.
                            int copyLen = rxBuff.expectedLength - rxBuff.receivedLength;
                            if (copyLen > value.length) {
                                copyLen = value.length;
                            }

                            System.arraycopy(value, 0, rxBuff.buffer, rxBuff.receivedLength, copyLen);
                            rxBuff.receivedLength += copyLen;
                            if (rxBuff.receivedLength >= rxBuff.expectedLength) {
                                // 完整的一帧数据

                                byte[] actual = new byte[rxBuff.expectedLength];
                                System.arraycopy(rxBuff.buffer, 0, actual, 0, rxBuff.expectedLength);

                                // The buffer is reset before validation, so every break below
                                // still leaves it ready for a new frame.
                                rxBuff.reset();

                                if (actual.length < 5) {
                                    Logger.get("BleImplV2x").warn("char2 value too short");
                                    break;
                                }

                                // The XOR of bytes 1 through length-2 must equal the last byte.
                                // For example, the frame 55 A0 02 81 00 gives A0^02^81^00 = 0x23,
                                // so it must end in 0x23; it then decodes as status 7.
                                byte checksum = actual[1];
                                for (int i = 2; i < actual.length - 1; i++) {
                                    checksum = (byte) (checksum ^ actual[i]);
                                }

                                int what = 0;

                                if ((actual[0] != (byte) 0x55) || (checksum != actual[actual.length - 1])) {
                                    Logger.get("BleImplV2x").warn("char2 value form error");
                                    break;
                                } else {
                                    // Type 0xA0 frames hold a reply code in byte 3 and a result in
                                    // byte 4, where 0 selects the first status of each pair.
                                    // Unknown codes and unknown types leave what at 0, which is
                                    // still broadcast.
                                    if (actual[1] == (byte) 0xA0) {
                                        switch (actual[3]) {
                                            case (byte) 0x81: // 开门通知
                                                if (actual[4] == 0) {
                                                    what = 7;
                                                    Logger.get("BleImplV2x").debug("open door ok in notify");
                                                } else {
                                                    what = 8;
                                                    Logger.get("BleImplV2x").debug("open door password error in notify");
                                                }
                                                break;
                                            case (byte) 0x82:
                                                if (actual[4] == 0) {
                                                    what = 34;
                                                    Logger.get("BleImplV2x").debug("set long connect ok in notify");
                                                } else {
                                                    what = 35;
                                                    Logger.get("BleImplV2x").debug("set long connect error in notify");
                                                }
                                                break;
                                            case (byte) 0x83:
                                                if (actual[4] == 0) {
                                                    what = 20;
                                                    Logger.get("BleImplV2x").debug("set tx_power ok in notify");
                                                } else {
                                                    what = 21;
                                                    Logger.get("BleImplV2x").debug("set tx_power error in notify");
                                                }
                                                break;
                                            case (byte) 0x84:
                                                what = 22;
                                                Logger.get("BleImplV2x").debug("get tx_power ok,tx_power:" + actual[4]);
                                                break;
                                            case (byte) 0x85:
                                                if (actual[4] == 0) {
                                                    what = 24;
                                                    Logger.get("BleImplV2x").debug("set key ok in notify");
                                                } else {
                                                    what = 25;
                                                    Logger.get("BleImplV2x").debug("set key error in notify");
                                                }
                                                break;
                                            case (byte) 0x86:
                                                if (actual[4] == 0) {
                                                    what = 26;
                                                    Logger.get("BleImplV2x").debug("set password ok in notify");
                                                } else {
                                                    what = 27;
                                                    Logger.get("BleImplV2x").debug("set password error in notify");
                                                }
                                                break;
                                            case (byte) 0x89:
                                                if (actual[4] == 0) {
                                                    what = 28;
                                                    Logger.get("BleImplV2x").debug("set device ok in notify");
                                                } else {
                                                    what = 29;
                                                    Logger.get("BleImplV2x").debug("set device error in notify");
                                                }
                                                break;
                                            case (byte) 0x8c:
                                                if (actual[4] == 0) {
                                                    what = 32;
                                                    Logger.get("BleImplV2x").debug("set name ok in notify");
                                                } else {
                                                    what = 33;
                                                    Logger.get("BleImplV2x").debug("set name error in notify");
                                                }
                                                break;
                                            case (byte) 0x8d:
                                                if (actual[4] == 0) {
                                                    what = 43;
                                                    Logger.get("BleImplV2x").debug("set time ok in notify");
                                                } else {
                                                    what = 44;
                                                    Logger.get("BleImplV2x").debug("set time error in notify");
                                                }
                                                break;
                                            case (byte) 0x8e:
                                                if (actual[4] == 0) {
                                                    what = 36;
                                                    Logger.get("BleImplV2x").debug("set dis_long connect ok in notify");
                                                } else {
                                                    what = 37;
                                                    Logger.get("BleImplV2x").debug("set dis_long connect error in notify");
                                                }
                                                break;
                                            case (byte) 0x8f:
                                                if (actual[4] == 0) {
                                                    what = 39;
                                                    Logger.get("BleImplV2x").debug("set black name ok in notify");
                                                } else {
                                                    what = 40;
                                                    Logger.get("BleImplV2x").debug("set black name ok error in notify");
                                                }
                                                break;
                                            case (byte) 0x90:
                                                if (actual[4] == 0) {
                                                    what = 41;
                                                    Logger.get("BleImplV2x").debug("clean black name ok in notify");
                                                } else {
                                                    what = 42;
                                                    Logger.get("BleImplV2x").debug("clean black name ok error in notify");
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (actual[1] == (byte) 0xA2) {
                                        what = 30;
                                        Logger.get("BleImplV2x").debug("get device id in notify");
                                    } else if (actual[1] == (byte) 0xA3) {
                                        what = 38;
                                        Logger.get("BleImplV2x").debug("get open rst in notify");
                                    }

                                    if (what == 22) {
                                        // Byte 4 is read as a character and parsed as a decimal
                                        // digit, so 0x35 ('5') gives 5. A byte that is not a digit
                                        // makes Integer.valueOf throw NumberFormatException.
                                        String str = String.valueOf((char) actual[4]);
                                        int param = Integer.valueOf(str).intValue();
                                        broadcastStatusData("lope.door.ACTION_BLE_RET_STATUS", 22, param);
                                    } else if (what == 30) {
                                        if (actual.length < 7) {
                                            Logger.get("BleImplV2x").warn("char2 device id too short");
                                            break;
                                        }
                                        // Bytes 3 to 6 form a big-endian int; for example, 12 34
                                        // 56 78 gives 0x12345678. Masking each shifted byte keeps
                                        // sign extension out of the result.
                                        int param = ((actual[3] << 24) & 0xFF000000) | ((actual[4] << 16) & 0xFF0000) | ((actual[5] << 8) & 0xFF00) | (actual[6] & 0xFF);
                                        broadcastStatusData("lope.door.ACTION_BLE_RET_STATUS", 30, param);
                                    } else if (what == 38) {
                                        // The payload between the length byte and the checksum is
                                        // taken. It must be exactly five 12-byte records; any
                                        // other length broadcasts nothing.
                                        byte[] res = Arrays.copyOfRange(actual, 3, actual.length - 1);

                                        if (res.length == 60) {
                                            //CRC校验
                                            for (int n = 0; n < 5; n++) {
                                                // In each record, byte 11 must equal the XOR of
                                                // bytes 0 through 10.
                                                byte crc = res[0 + n * 12];
                                                for (int i = 1; i < 11; i++) {
                                                    crc ^= res[i + n * 12];
                                                }

                                                if (crc != res[11 + n * 12]) {
                                                    Logger.get("BleImplV2x").error("one open rst crc error!");
                                                    // A record that fails the check is kept, with byte 8
                                                    // overwritten by 0x03. Byte 11 is then zeroed in
                                                    // every record before the array is broadcast.
                                                    res[8 + n * 12] = (byte) 0x03;
                                                }
                                                res[11 + n * 12] = (byte) 0x00;
                                            }

                                            Intent intent = new Intent("lope.door.ACTION_BLE_RET_STATUS");
                                            intent.putExtra("lope.door.EXTRA_STATUS", what);
                                            intent.putExtra("lope.door.EXTRA_DATA", res);
                                            context.sendBroadcast(intent);
                                        }
                                    } else {
                                        broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", what);
                                    }
                                }
                            }
                        } else {
                            if ((mCharIdentify != null) && mCharIdentify.getUuid().toString().equalsIgnoreCase(uuid)
                                    && (value != null) && (value.length >= 4)) {

                                // Bytes 0 and 1 form a little-endian version whose bit 0 selects
                                // the type (set gives 2, clear gives 1). Bytes 2 and 3 give the
                                // size in 4-byte units. For example, 03 00 00 10 yields type 2,
                                // version 1 and size 16384.
                                int ver = (short) bytesToShort(value[1], value[0]);
                                int type = (ver & 0x01);
                                type = (type == 0x01) ? 2 : 1;
                                ver >>= 1;
                                int size = bytesToInt(value[3], value[2]);
                                size *= 4;

                                Intent intent = new Intent("lope.door.ACTION_FIRMWARE_VERSION");
                                intent.putExtra("lope.door.EXTRA_FW_VERSION", ver);
                                intent.putExtra("lope.door.EXTRA_FW_TYPE", type);
                                intent.putExtra("lope.door.EXTRA_FW_SIZE", size);
                                context.sendBroadcast(intent);
                            }
                        }
                        break;
                    }
                    case MSG_CHARACTERISTIC_READ: {
                        Logger.get("BleImplV2x").debug("onCharacteristicRead " + msg.arg1);
                        busy = false;
                        if (msg.arg1 != BluetoothGatt.GATT_SUCCESS) {
                            Logger.get("BleImplV2x").warn("onCharacteristicRead error. status: " + msg.arg1);
                        }
                        break;
                    }
                    case MSG_CHARACTERISTIC_WRITE: {
                        BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) msg.obj;
                        // busy is cleared whatever the status, so writeAndWait on the worker
                        // returns true even when this callback reports an error. The status itself
                        // only reaches the log.
                        busy = false;
                        if (msg.arg1 != BluetoothGatt.GATT_SUCCESS) {
                            Logger.get("BleImplV2x").warn("onCharacteristicWrite error. status: " + msg.arg1);
                        } else {
                            if (c == mChar1) {
                                Logger.get("BleImplV2x").debug("onCharacteristicWrite char1 success");
                            } else if (c == mCharCC3) {
                                Logger.get("BleImplV2x").debug("onCharacteristicWrite cc_service_char3 success");
                            }
                        }
                        break;
                    }
                    case MSG_DESCRIPTOR_READ: {
                        busy = false;
                        break;
                    }
                    case MSG_DESCRIPTOR_WRITE: {
                        busy = false;
                        break;
                    }
                    // This is the delayed retry posted by the connection-state case; disconnect
                    // removes it so that a manual disconnect cancels it.
                    case 1007:
                        // delayed reconnect after an abnormal connection attempt
                        connect(macAddress, autoRefresh);
                        break;
                    default:
                        break;
                }
            }
        };

        // waitIdle compares against this thread's looper, so every path that waits on busy must
        // run on this worker.
        handlerThread = new HandlerThread("Door BLE V2");
        handlerThread.start();
        //the Handler used to communicate with BackgroundThread
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The whole update runs inside this call and blocks the worker, so commands
                    // queued meanwhile wait until programming ends.
                    case MSG_PROGRAM_FIRMWARE: {
                        String path = (String) msg.obj;
                        programFirmware(path);
                        break;
                    }
                    case MSG_WRITE_CHAR_BYTES: {
                        byte[] data = (byte[]) msg.obj;
                        // The connection is checked again because it may have dropped between
                        // queuing and running. Frames are then dropped silently.
                        if (isConnected()) {
                            // Each public code selects one command byte. Codes with no case here,
                            // including 5 and 8, are ignored.
                            switch (msg.arg1) {
                                case 1: //set tx_power
                                    sendCommand((byte) 0x83, data);
                                    break;
                                case 2: //set key
                                    sendCommand((byte) 0x85, data);
                                    break;
                                case 3: //set password
                                    sendCommand((byte) 0x86, data);
                                    break;
                                case 4:
                                    sendCommand((byte) 0x87, data);
                                    break;
                                case 6:
                                    sendCommand((byte) 0x88, data);
                                    break;
                                case 7: //set device
                                    sendCommand((byte) 0x89, data);
                                    break;
                                case 9: //set name
                                    sendCommand((byte) 0x8c, data);
                                    break;
                                case 10:
                                    sendCommand((byte) 0x8b, data);
                                    break;
                                case 11: //set time
                                    sendCommand((byte) 0x8d, data);
                                    break;
                                case 12: //set long connect
                                    sendCommand((byte) 0x82, data);
                                    break;
                                case 13: //set dis_long connect
                                    sendCommand((byte) 0x8e, data);
                                    break;
                                case 14: //add black name
                                    sendCommand((byte) 0x8f, data);
                                    break;
                                case 15: //clean black name
                                    sendCommand((byte) 0x90, data);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case MSG_WRITE_CHAR_VALUE: {
                        if (isConnected()) {
                            switch (msg.arg1) {
                                case 1: {//get tx_power
                                    boolean ret = sendCommand((byte) 0x84, (byte[]) null);
                                    if (!ret) {
                                        Logger.get("BleImplV2x").error("send command:" + Integer.toHexString((byte) 0x84) + " ret = " + ret);
                                    }
                                    break;
                                }
                                // Enabling notifications requires the device-side descriptor
                                // write, so it is issued with busy set and then awaited.
                                case 5: {//enable identify notification, then turn it off and on
                                    BluetoothGatt gatt = mBluetoothGatt;
                                    BluetoothGattCharacteristic identify = mCharIdentify;
                                    if (gatt != null && identify != null) {
                                        boolean isSucc = isReady()
                                                && gatt.setCharacteristicNotification(identify, true);
                                        if (isSucc) {
                                            BluetoothGattDescriptor clientDescriptor = identify.getDescriptor(UUID_CLIENT_CONFIG);
                                            if (clientDescriptor == null) {
                                                isSucc = false;
                                            } else {
                                                isSucc = clientDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                if (isSucc) {
                                                    busy = true;
                                                    isSucc = gatt.writeDescriptor(clientDescriptor);
                                                    if (!isSucc) {
                                                        busy = false;
                                                    }
                                                }
                                            }
                                        }

                                        if (isSucc) {
                                            isSucc = waitIdle();
                                        }

                                        // 0x00 is written to identify, followed by 0x01 only if
                                        // the first write succeeded. Replies arrive as identify
                                        // notifications, which the main handler turns into
                                        // ACTION_FIRMWARE_VERSION broadcasts.
                                        if (isSucc && writeByteValue(identify, (byte) 0x00)) {
                                            writeByteValue(identify, (byte) 0x01);
                                        }
                                    } else {
                                        Logger.get("BleImplV2x").error("Gatt or Identify characteristic null. ");
                                    }
                                    break;
                                }
                                case 8: {
                                    boolean ret = sendCommand((byte) 0x8a, (byte[]) null);
                                    if (!ret) {
                                        Logger.get("BleImplV2x").error("send command:" + Integer.toHexString((byte) 0x8a) + " ret = " + ret);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case MSG_OPEN_DOOR: {
                        String key = (String) msg.obj;
                        // A false result, whether from the link, the key or the write, is reported
                        // as status 9, since the caller's openDoor already returned true.
                        boolean ret = sendOpenKey(key);
                        if (!ret) {
                            broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 9);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection. Any exception, including the
     * method being absent, is logged and gives false.
     */
    private static boolean refreshGatt(BluetoothGatt gatt) {
        Logger.get("BleImplV2x").warn("refresh gatt services.");
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt));
            }
        } catch (Exception localException) {
            Logger.get("BleImplV2x").error("An exception occurred while refreshing device");
        }
        return false;
    }

    /**
     * Combines two bytes into an unsigned 16-bit value. The low byte is masked so its sign does
     * not spill, and the final mask trims sign bits from the high byte; for example, high 0xFF and
     * low 0x01 give 65281.
     */
    private static int bytesToInt(byte high, byte low) {
        int result = 0;
        result = high << 8;
        result += ((int) low) & 0xFF;
        return result & 0xFFFF;
    }

    /**
     * Each byte becomes a space plus two lowercase hex digits; for example, {0x05, 0xAB} gives "
     * 05 ab".
     */
    private static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        for (byte b : data) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(" ").append(hex);
        }
        return sb.toString();
    }

    /**
     * Unlike bytesToInt, the result is signed; for example, high 0xFF and low 0xFE give -2.
     */
    private static short bytesToShort(byte high, byte low) {
        return (short) ((high << 8) + (low & 0xff));
    }

    private void broadcastStatus(String action, int status) {
        Intent intent = new Intent(action);
        intent.putExtra("lope.door.EXTRA_STATUS", status);
        context.sendBroadcast(intent);
    }

    private void broadcastStatusData(String action, int status, int params) {
        Intent intent = new Intent(action);
        intent.putExtra("lope.door.EXTRA_STATUS", status);
        intent.putExtra("lope.door.EXTRA_DATA", params);
        context.sendBroadcast(intent);
    }

    /**
     * Guards a new GATT operation: it needs an adapter, a GATT and no operation in flight. It does
     * not look at connectState.
     */
    private boolean isReady() {
        boolean ret = false;

        if (null == bluetoothAdapter) {
            Logger.get("BleImplV2x").error("check Gatt. bt adapter null");
        } else if (null == mBluetoothGatt) {
            Logger.get("BleImplV2x").error("check Gatt.Gatt null");
        } else if (busy) {
            Logger.get("BleImplV2x").error("check Gatt. Busy now.");
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Guards public commands: it needs a GATT and the ready state, but ignores busy.
     */
    private boolean isConnected() {
        boolean ret = false;
        if (mBluetoothGatt == null) {
            Logger.get("BleImplV2x").warn("Gatt null.");
        } else if (connectState != STATE_SERVICE_READY) {
            Logger.get("BleImplV2x").warn("Not connect. current state: " + connectState);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns false when not connected, when the key is empty, or when char1 is missing. Otherwise
     * the key's ISO-8859-1 bytes become the payload of command 0x81.
     */
    private boolean sendOpenKey(String key) {
        boolean isSucc = false;
        if (isConnected()) {
            if (TextUtils.isEmpty(key)) {
                Logger.get("BleImplV2x").error("Invalid key. " + key);
            } else if (mChar1 == null) {
                Logger.get("BleImplV2x").error("open failed. Characteristic null!");
            } else {
                try {
                    byte[] keyBytes = key.getBytes("ISO-8859-1");
                    isSucc = sendCommand(((byte) 0x81), keyBytes);
                    if (!isSucc) {
                        Logger.get("BleImplV2x").warn("Open door command ret = " + isSucc);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSucc;
    }

    /**
     * Runs on the worker only, because waitIdle throws on any other thread. It returns true once
     * the write was issued and busy was cleared within the wait limit.
     */
    private boolean writeAndWait(BluetoothGattCharacteristic characteristic) {

        boolean isSucc = false;

        BluetoothGatt gatt = mBluetoothGatt;
        if (isReady() && (gatt != null)) {

            // busy is set before the write so that a fast callback cannot clear it before it is
            // set. It is reset if the write was not issued.
            busy = true;

            boolean ret = gatt.writeCharacteristic(characteristic);
            if (!ret) {
                busy = false;
                Logger.get("BleImplV2x").error("write characteristic fail...");
            } else if (!waitIdle()) {
                Logger.get("BleImplV2x").error("waitIdle fail..");
            } else {
                isSucc = true;
            }
        }

        return isSucc;
    }

    /**
     * busy is cleared first so that isReady does not stay false for an operation on the closed
     * link. Every cached service and characteristic is dropped, because they belong to the closed
     * GATT.
     */
    private void closeGatt() {

        busy = false;

        if (mBluetoothGatt != null) {
            Logger.get("BleImplV2x").debug("close BluetoothDevice");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mServiceOad = null;

            mServiceCC = null;
            mCharCC3 = null;
            mCharCC1 = null;

            mChar1 = null;
            mChar2 = null;
            mChar3 = null;

            mCharIdentify = null;
            mCharBlock = null;
        }
    }

    /**
     * Wraps the byte in a one-byte array and writes it through writeAndWait, so the caller must be
     * on the worker.
     */
    private boolean writeByteValue(BluetoothGattCharacteristic characteristic, byte value) {
        byte[] _buff = new byte[1];
        _buff[0] = value;

        characteristic.setValue(_buff);
        return writeAndWait(characteristic);
    }

    /**
     * Builds a 12-byte identify value: the version little-endian in bytes 0-1, the size
     * little-endian in bytes 2-3, the 4-byte key in bytes 4-7, and zeros in bytes 8-11.
     */
    private boolean startProgramming() {
        byte[] _buff = new byte[12];

        _buff[0] = (byte) ((short) firmwareHeader.version & 0xFF);
        _buff[1] = (byte) ((short) firmwareHeader.version >> 8);

        _buff[2] = (byte) (firmwareHeader.size & 0xFF);
        _buff[3] = (byte) (firmwareHeader.size >> 8);

        System.arraycopy(firmwareHeader.key, 0, _buff, 4, 4);

        BluetoothGattCharacteristic identify = mCharIdentify;
        boolean isSucc = (identify != null) && identify.setValue(_buff) && writeAndWait(identify);
        if (!isSucc) {
            Logger.get("BleImplV2x").error("startProgramming writeCharacteristic mCharIdentify fail..");
        }

        return isSucc;
    }

    /**
     * Frames the command as 0x55, the command, the length, the data and the checksum, and writes
     * it to char1. It returns false if char1 is missing or any write fails.
     */
    private boolean sendCommand(byte command, byte[] data) {
        boolean ret = false;

        BluetoothGattCharacteristic char1 = mChar1;
        if (char1 == null) {
            //BLE disconnected, characteristic isn't Ready.
            ret = false;
        } else {
            byte[] cmd;

            if ((data != null) && (data.length > 0)) {

                cmd = new byte[data.length + 4];
                Arrays.fill(cmd, (byte) 0x00);
                cmd[0] = 0x55;
                cmd[1] = command;
                cmd[2] = (byte) data.length;
                System.arraycopy(data, 0, cmd, 3, data.length);

                byte checksum = cmd[1];
                // The loop runs up to index length+3, which still holds 0, so the checksum is the
                // XOR of bytes 1 through length+2. For example, command 0x83 with data 05 gives
                // 83^01^05 = 0x87.
                for (int i = 2; i < cmd[2] + 4; i++) {
                    checksum = (byte) (checksum ^ cmd[i]);
                }

                cmd[cmd[2] + 3] = checksum;

                // The frame is written in pieces of at most 20 bytes, each sent as the full
                // 20-byte buffer. For example, 30 data bytes make a 34-byte frame sent as writes
                // carrying 20 and then 14 bytes; the loop stops at the first failed write.
                int cmdLength = data.length + 4;
                byte[] buff = new byte[20];
                Arrays.fill(buff, (byte) 0x00);
                int writePos = 0;
                int writeLen = cmdLength;
                do {
                    if (writeLen > 20) {
                        writeLen = 20;
                    }

                    System.arraycopy(cmd, writePos, buff, 0, writeLen);
                    char1.setValue(buff);
                    ret = writeAndWait(char1);
                    if (!ret) {
                        break;
                    }

                    writePos += writeLen;
                    writeLen = (cmdLength - writePos);

                } while (writeLen > 0);
            } else {
                // Without data, the frame is 55, the command, 00, 00 and the checksum, zero-padded
                // to 20 bytes. The checksum then equals the command; for example, 0x84 gives 0x84.
                cmd = new byte[20];
                Arrays.fill(cmd, (byte) 0x00);
                cmd[0] = 0x55;
                cmd[1] = command;
                cmd[2] = 0;
                cmd[3] = 0;

                byte checksum = cmd[1];
                for (int i = 2; i < 5; i++) {
                    checksum = (byte) (checksum ^ cmd[i]);
                }

                cmd[4] = checksum;

                char1.setValue(cmd);
                ret = writeAndWait(char1);
            }

            if (debugEnabled) {
                // only the frame header is logged; the payload may carry keys or passwords
                Logger.get("BleImplV2x").debug("send command:" + toHexString(Arrays.copyOf(cmd, 3)) + " ret:" + ret);
            }
        }

        return ret;
    }

    /**
     * Wait on the background thread until the pending GATT operation completes.
     */
    private boolean waitIdle() {
        // A wait on any other thread would block the thread that has to clear busy, so this is
        // enforced with an exception.
        if (Looper.myLooper() != handlerThread.getLooper()) {
            throw new RuntimeException("not wait in back thread.");
        }

        // The flag is checked up to 199 times with 10 ms sleeps between checks, about two seconds
        // in total. If busy is still set when the count reaches 0, the result is false.
        int i = 200;
        while (--i > 0) {
            if (busy) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        return (i > 0);
    }

    /**
     * Reads the file into the shared buffer, then parses the header: version from bytes 4-5, size
     * from bytes 6-7, and key from bytes 8-11, all little-endian. A missing file or a read
     * exception gives false.
     */
    private boolean loadFirmware(String firmwatePath) {
        boolean isSucc = true;

        File sampleFile = new File(firmwatePath);
        if (sampleFile.exists()) {

            if (firmwareData == null) {
                firmwareData = new byte[512 * 1024];//512K
            }

            FileInputStream fin = null;
            try {
                fin = new FileInputStream(sampleFile);
                fin.read(firmwareData, 0, firmwareData.length);
            } catch (Exception e) {
                isSucc = false;
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            if (isSucc) {

                firmwareHeader.version = bytesToShort(firmwareData[5], firmwareData[4]);
                firmwareHeader.size = bytesToInt(firmwareData[7], firmwareData[6]);
                firmwareHeader.type = ((firmwareHeader.version & 0x0001) == 0x1) ? 2 : 1;
                System.arraycopy(firmwareData, 8, firmwareHeader.key, 0, 4);
            }
        } else {
            isSucc = false;
        }

        return isSucc;
    }

    /**
     * Needs the GATT and the block characteristic, otherwise it broadcasts status 2. A load
     * failure broadcasts 3. Otherwise it sends the identify header, then every block, then a final
     * status of 1 if all blocks went out or 2 if not.
     */
    private boolean programFirmware(String firmwareData) {

        BluetoothGattCharacteristic blockChar = mCharBlock;
        if (mBluetoothGatt == null || blockChar == null) {
            Logger.get("BleImplV2x").error("Gatt or characteristic null.");
            broadcastStatus("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 2);
            return false;
        }

        boolean isSucc = loadFirmware(firmwareData);
        if (!isSucc) {
            // loadSampleFile fail
            broadcastStatus("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 3);
        } else {

            progress.byteOffset = 0;
            progress.blockIndex = 0;
            progress.status = 0;
            progress.blockCount = 0;

            // The size counts 4-byte units and each block carries 16 bytes, so size / 4 gives the
            // block count; for example, 4096 units give 1024 blocks.
            progress.blockCount = (short) (firmwareHeader.size / 4);
            isSucc = startProgramming();

            if (!isSucc) {
                broadcastStatus("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 2);

            } else {
                programming = true;

                while (programming) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }

                    // Up to four blocks are written after each 10 ms sleep, each waiting for its
                    // write callback before the next.
                    for (int i = 0; i < 4 & programming; i++) {
                        if (!programming) {
                            break;
                        }

                        blockBuffer[0] = (byte) (progress.blockIndex & 0xFF);
                        blockBuffer[1] = (byte) (progress.blockIndex >> 8);

                        System.arraycopy(this.firmwareData, progress.byteOffset, blockBuffer, 2, 16);
                        blockChar.setValue(blockBuffer);
                        boolean blockWritten = writeAndWait(blockChar);

                        if (!blockWritten) {
                            // write data fail.
                            Logger.get("BleImplV2x").error("programBlock writeCharacteristic mCharBlock fail..");
                            programming = false;
                            break;
                        }

                        progress.blockIndex++;
                        progress.byteOffset += 16;

                        // Progress is broadcast every 100 blocks; with 1024 blocks, block 100
                        // reports 100*100/1024 = 9 percent.
                        if ((progress.blockIndex % 100) == 0) {
                            final int percent = 100 * progress.blockIndex / progress.blockCount;

                            Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
                            intent.putExtra("lope.door.EXTRA_STATUS", 0);
                            intent.putExtra("lope.door.EXTRA_PROGRESS", percent);
                            context.sendBroadcast(intent);
                        }

                        if (progress.blockIndex >= progress.blockCount) {
                            programming = false;
                            break;
                        }
                    }
                }

                Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
                intent.putExtra("lope.door.EXTRA_STATUS", progress.blockIndex >= progress.blockCount ? 1 : 2);
                intent.putExtra("lope.door.EXTRA_PROGRESS", 100 * progress.blockIndex / progress.blockCount);
                context.sendBroadcast(intent);

                Logger.get("BleImplV2x").debug("Programming result: " + progress.blockIndex + " | " + progress.blockCount);
            }
        }

        return isSucc;
    }

    /**
     * Starts an asynchronous connect and returns true even when one is already in progress or
     * established. The outcome arrives later through mainHandler as status broadcasts 3 or 0.
     */
    @Override
    public boolean connect(String address, boolean refresh) {

        boolean ret = true;

        // 指定的蓝牙地址：有效
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            ret = false;
            Logger.get("BleImplV2x").error("connect MAC error. " + address);
        } else {
            this.macAddress = address;
            this.autoRefresh = refresh;

            // Only a disconnected state may open a new GATT; otherwise the call only logs, but the
            // address and refresh flag have already been replaced.
            if (connectState != STATE_DISCONNECTED) {
                Logger.get("BleImplV2x").warn("already connected. current state: " + connectState);
            } else {

                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                if (device == null) {
                    ret = false;
                    Logger.get("BleImplV2x").error("BluetoothDevice not found.");
                } else {

                    // A leftover GATT, for example after a retry, is closed first so that only one
                    // connection object exists.
                    if (mBluetoothGatt != null) {
                        Logger.get("BleImplV2x").warn("Ble gatt not close gracefully.");
                        closeGatt();
                    }

                    // A partly received frame from the previous link is discarded.
                    receiveBuffer.reset();
                    // autoConnect is false, so the platform makes one direct attempt and failures
                    // come back through onConnectionStateChange.
                    mBluetoothGatt = device.connectGatt(context, false, gattCallback);
                    if (null == mBluetoothGatt) {
                        ret = false;
                        Logger.get("BleImplV2x").error("connecting to BluetoothDevice error");
                    } else {
                        if (autoRefresh) {
                            refreshGatt(mBluetoothGatt);
                        }
                        Logger.get("BleImplV2x").debug("connecting to Bluetooth Device. " + address);
                        connectState = STATE_CONNECTING;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The state is set and the pending retry removed before the GATT is touched. A later
     * disconnected callback then skips the retry path and performs the cleanup.
     */
    @Override
    public void disconnect() {
        int oldState = connectState;
        connectState = STATE_DISCONNECTED;
        mainHandler.removeMessages(1007);

        if (mBluetoothGatt == null) {
            Logger.get("BleImplV2x").warn("already disconnected to Bluetooth Device");
        } else {
            Logger.get("BleImplV2x").debug("disconnecting to Bluetooth Device");
            mBluetoothGatt.disconnect();

            // A link that never got past connecting is closed at once. After any other state, the
            // close happens when the disconnected event arrives.
            if (oldState == STATE_CONNECTING) {
                Logger.get("BleImplV2x").warn("pending in connecting state, need to close gatt.");
                closeGatt();
            }
        }
    }

    /**
     * Each character of data becomes one ISO-8859-1 byte. A null data value becomes a frame with
     * no payload.
     */
    @Override
    public boolean setParam(int command, String data) {
        byte[] bytesData = null;

        try {
            if (data != null) {
                bytesData = data.getBytes("ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return setParamBytes(command, bytesData);
    }

    @Override
    public boolean setParamBytes(int command, byte[] data) {

        boolean ret = isConnected();

        if (ret) {
            ret = workHandler.sendMessage(workHandler.obtainMessage(MSG_WRITE_CHAR_BYTES, command, 0, data));
        }

        return ret;
    }

    @Override
    public boolean openDoor(String key) {
        // As with setParamBytes, true only means queued. If sending fails on the worker, status 9 is
        // broadcast.
        boolean ret = isConnected();

        if (ret) {
            ret = workHandler.sendMessage(workHandler.obtainMessage(MSG_OPEN_DOOR, 0, 0, key));
        }

        return ret;
    }

    /**
     * Writes the TI OAD firmware image at path to the lock on the worker thread; progress and the
     * result come as "lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS" broadcasts.
     */
    public boolean updateFirmware(String path) {
        // As with the other public calls, true only means queued. This job does not recheck the
        // connection, but programFirmware stops with status 2 when the GATT or block
        // characteristic is gone.
        return isConnected() && workHandler.sendMessage(workHandler.obtainMessage(MSG_PROGRAM_FIRMWARE, path));
    }

    /**
     * Asks the lock for a value on the worker thread: 1 tx power, 5 firmware image info, 8 device id.
     */
    public boolean readValue(int which) {
        // The value reaches the MSG_WRITE_CHAR_VALUE switch; values other than 1, 5 and 8 are
        // queued and then ignored.
        return isConnected() && workHandler.sendMessage(workHandler.obtainMessage(MSG_WRITE_CHAR_VALUE, which, 0));
    }
}
