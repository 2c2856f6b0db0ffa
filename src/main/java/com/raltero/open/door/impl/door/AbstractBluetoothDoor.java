package com.raltero.open.door.impl.door;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.utils.MyLog;

import java.util.UUID;

/**
 * Base of the classic (RFCOMM) Bluetooth doors. It switches Bluetooth on when needed, finds the
 * door (by its MAC address when deviceId is one, otherwise by discovery, matching the device name
 * against doorStr), and hands the device and the user id to connectDevice. The subclass talks to
 * the door on a worker thread and reports back through handler with these messages:
 * 4097 opened, 4098 refused, 25680 socket connected, 25672 door closed the link, 25702 no socket,
 * 25666 bonded but unreachable, 25667 not bonded.
 */
public abstract class AbstractBluetoothDoor extends AbstractDoor implements Handler.Callback {

    /** The Serial Port Profile service the doors listen on. */
    public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected Context context;

    protected volatile Handler handler = null;

    private BluetoothAdapter bluetoothAdapter;

    private boolean receiverRegistered = false;

    /** Set while a discovery for the current door runs. */
    private boolean searching = false;

    /** Set while waiting for Bluetooth to come on. */
    private boolean waitingForAdapter = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON && waitingForAdapter && doorInfo != null) {
                    waitingForAdapter = false;
                    status(5);
                    if (isEnvironmentOk()) {
                        connect();
                    }
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (searching && device != null && doorInfo != null && isTheDoor(device)) {
                    searching = false;
                    bluetoothAdapter.cancelDiscovery();
                    connectDevice(device, doorInfo.getUserId());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (searching) {
                    searching = false;
                    onResponse(2);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                if (bond == BluetoothDevice.BOND_BONDING) {
                    status(12);
                }
            }
        }
    };

    private boolean isTheDoor(BluetoothDevice device) {
        String name = device.getName();
        return device.getAddress().equalsIgnoreCase(doorInfo.getDeviceId())
                || (name != null && name.equals(doorInfo.getDoorStr()));
    }

    private void status(int status) {
        if (openListener != null) {
            openListener.onHandlerStatus(status, doorInfo);
        }
    }

    /**
     * Opens a link to the door and sends it the key; runs the exchange off the main thread and
     * posts the outcome to handler.
     */
    public abstract void connectDevice(Object device, Object key);

    /**
     * The frame that opens the door for this user.
     */
    public abstract byte[] createMessageDigest(String userid);

    @Override
    public void initDoor(Context context) {
        this.context = context;
        this.handler = new Handler(this);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void openDoor(DoorInfo info) {
        super.openDoor(info);
        prepareOpen();
        if (isEnvironmentOk()) {
            connect();
        }
    }

    @Override
    public void prepareOpen() {
        if (context != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        if (openListener != null) {
            openListener.onPrepareOpen("准备开门中");
        }
    }

    /**
     * False, after reporting, when the phone has no Bluetooth or the door has no address or name;
     * false while Bluetooth is being switched on (the receiver continues once it is on).
     */
    @Override
    protected boolean isEnvironmentOk() {
        if (doorInfo == null) {
            return false;
        }
        if (bluetoothAdapter == null) {
            onResponse(-1);
            return false;
        }
        if (TextUtils.isEmpty(doorInfo.getDeviceId()) && TextUtils.isEmpty(doorInfo.getDoorStr())) {
            onResponse(4);
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            waitingForAdapter = true;
            status(4);
            if (!bluetoothAdapter.enable()) {
                onResponse(0);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void connect() {
        String address = doorInfo.getDeviceId();
        if (address != null && BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            status(3);
            connectDevice(bluetoothAdapter.getRemoteDevice(address.toUpperCase()), doorInfo.getUserId());
            return;
        }
        status(1);
        searching = true;
        if (!bluetoothAdapter.startDiscovery()) {
            searching = false;
            onResponse(2);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4097:
                onResponse(1);
                break;
            case 4098:
                onResponse(0);
                break;
            case 25680: // 已连接, 正在开门
                status(3);
                break;
            case 25672: // 门禁断开, 未读到回应
                status(11);
                onResponse(0);
                break;
            case 25666: // 已配对但连不上
                onResponse(3);
                break;
            case 25667: // 未配对
                status(13);
                onResponse(3);
                break;
            case 25702: // 无法创建socket
                onResponse(3);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onResponse(int state) {
        if (doorInfo != null) {
            synchronized (doorInfo) {
                if (openListener != null) {
                    String message;
                    switch (state) {
                        case 1:
                            message = "开门成功啦！";
                            break;
                        case 2:
                            message = "搜索蓝牙门禁失败,靠近一点再试一下吧,亲!";
                            break;
                        case 3:
                            message = "连接蓝牙门禁失败,靠近一点再试一下吧,亲!";
                            break;
                        case 4:
                            message = "门禁信息异常或操作太频繁";
                            break;
                        case -1:
                            message = "本机不支持蓝牙开门";
                            break;
                        default:
                            message = "开门失败,靠近一点再试吧,亲！";
                            break;
                    }
                    openListener.onOpenResult(doorInfo, message, state);
                    openListener.onAfterOpenResult(doorInfo, message, state);
                }
                doorInfo = null;
            }
        }
        MyLog.e("TAG", "bluetooth door result " + state);
        unRegist();
    }

    @Override
    protected void unRegist() {
        waitingForAdapter = false;
        if (searching && bluetoothAdapter != null) {
            searching = false;
            bluetoothAdapter.cancelDiscovery();
        }
        if (receiverRegistered && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        unRegist();
        context = null;
    }
}
