/*
 * Stand-in for com.dh.bluelock.pub.BlueLockPub of the Dahao BLE lock SDK (a vendor SDK no registry
 * serves). It works over the phone's BLE stack with a protocol of its own: a scan reports every
 * advertiser with a name as an LEDevice (the name is the device id); oneKeyOpenDevice connects
 * over GATT, finds service 0000fff0-0000-1000-8000-00805f9b34fb, turns on notifications of
 * characteristic fff1 and writes "<deviceId>|<password>" (UTF-8) to fff2; the lock notifies one
 * byte on fff1, 0 when it opened. Then the link is closed.
 */
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BlueLockPub {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private static final long OPEN_TIMEOUT = 10000;

    private static BlueLockPub instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BlueLockPubCallBackBase> callbacks = new CopyOnWriteArrayList<BlueLockPubCallBackBase>();
    private BluetoothLeScanner scanner;
    private boolean scanning = false;
    private BluetoothGatt gatt;

    private final Runnable scanTimeUp = new Runnable() {
        @Override
        public void run() {
            endScan(0);
        }
    };

    private final Runnable openTimeUp = new Runnable() {
        @Override
        public void run() {
            closeGatt();
            for (BlueLockPubCallBackBase callback : callbacks) {
                callback.connectDeviceCallBack(-6, 0);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            final String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            if (name == null) {
                return;
            }
            final int rssi = result.getRssi();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!scanning) {
                        return;
                    }
                    LEDevice ledevice = new LEDevice(name, device.getAddress());
                    for (BlueLockPubCallBackBase callback : callbacks) {
                        callback.scanDeviceCallBack(ledevice, rssi, 0);
                    }
                }
            });
        }
    };

    private BlueLockPub(Context context) {
        this.context = context;
    }

    public static synchronized BlueLockPub bleLockInit(Context context) {
        if (instance == null) {
            instance = new BlueLockPub(context.getApplicationContext());
        }
        return instance;
    }

    public void addResultCallBack(BlueLockPubCallBackBase callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeResultCallBack(BlueLockPubCallBackBase callback) {
        callbacks.remove(callback);
    }

    /**
     * The stand-in supports one mode, so the settings are not kept.
     */
    public void setLockMode(int mode, String extra, boolean keep) {
    }

    /**
     * Scans for timeMillis; scanDeviceEndCallBack(0) follows when the time is over.
     */
    public void scanDevice(int timeMillis) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (BlueLockPubCallBackBase callback : callbacks) {
                        callback.scanDeviceEndCallBack(0);
                    }
                }
            });
            return;
        }
        scanning = true;
        scanner.startScan(scanCallback);
        main.removeCallbacks(scanTimeUp);
        main.postDelayed(scanTimeUp, timeMillis);
    }

    public void stopScanDevice() {
        endScan(1);
    }

    private void endScan(int code) {
        main.removeCallbacks(scanTimeUp);
        if (!scanning) {
            return;
        }
        scanning = false;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        for (BlueLockPubCallBackBase callback : callbacks) {
            callback.scanDeviceEndCallBack(code);
        }
    }

    /**
     * Connects to the lock and opens it with the password.
     */
    public void oneKeyOpenDevice(LEDevice device, String deviceId, String password) {
        final byte[] command = (deviceId + "|" + (password == null ? "" : password)).getBytes(Charset.forName("UTF-8"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        closeGatt();
        main.removeCallbacks(openTimeUp);
        main.postDelayed(openTimeUp, OPEN_TIMEOUT);
        gatt = adapter.getRemoteDevice(device.getAddress()).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BlueLockPubCallBackBase callback : callbacks) {
                                callback.connectDeviceCallBack(0, 0);
                            }
                            if (!g.discoverServices()) {
                                fail(-6);
                            }
                        }
                    });
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, int status) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGattService service = g.getService(SERVICE);
                        if (service == null || service.getCharacteristic(WRITE) == null || service.getCharacteristic(NOTIFY) == null) {
                            fail(-4);
                            return;
                        }
                        g.setCharacteristicNotification(service.getCharacteristic(NOTIFY), true);
                        BluetoothGattCharacteristic write = service.getCharacteristic(WRITE);
                        write.setValue(command);
                        if (!g.writeCharacteristic(write)) {
                            fail(-6);
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                if (!NOTIFY.equals(characteristic.getUuid())) {
                    return;
                }
                byte[] value = characteristic.getValue();
                final int code = value == null || value.length == 0 ? 1 : value[0];
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        main.removeCallbacks(openTimeUp);
                        closeGatt();
                        for (BlueLockPubCallBackBase callback : callbacks) {
                            callback.openCloseDeviceCallBack(code, 0);
                        }
                    }
                });
            }
        });
    }

    private void fail(int code) {
        main.removeCallbacks(openTimeUp);
        closeGatt();
        for (BlueLockPubCallBackBase callback : callbacks) {
            callback.connectDeviceCallBack(code, 0);
        }
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }
}
