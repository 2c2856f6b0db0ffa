package com.dranoto.smartlife.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dranoto.smartlife.debug.DebugConfig;
import com.dranoto.smartlife.sdk.core.db.DbHelper;
import com.dranoto.smartlife.sdk.lockcontrol.LopeManager;
import com.dranoto.smartlife.sdk.storage.ClientStore;
import com.dranoto.smartlife.sdk.storage.SdkState;

/**
 * Entry of the BLE lock SDK: create it once, set a listener, init with the app key, then scan and
 * open. All results go to the listener on the main thread.
 */
public final class LopeAPI {

    private static LopeAPI instance;

    private final Context context;

    private LopeAPI(Context context) {
        this.context = context;
    }

    /**
     * Creates the SDK the first time; later calls only change the debug switch.
     */
    public static synchronized void create(Context context, boolean debug) {
        DebugConfig.enabled = debug;
        if (instance == null) {
            Context app = context.getApplicationContext();
            LopeManager.getInstance().create(app);
            instance = new LopeAPI(app);
        }
    }

    public static LopeAPI get() {
        if (instance == null) {
            throw new IllegalStateException("LopeAPI.create has not been called");
        }
        return instance;
    }

    public void setListener(ILopeStateListener listener) {
        LopeManager.getInstance().stateListener = listener;
    }

    /**
     * Keeps the app key for the lock-server requests. onInitSuccess follows when the phone can do
     * BLE (Bluetooth is switched on if it is off), onInitFail when it cannot or the key is empty.
     */
    public void init(String appKey) {
        final boolean ok;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (TextUtils.isEmpty(appKey) || adapter == null
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ok = false;
        } else {
            ClientStore.getInstance().setAppKey(appKey);
            SdkState.setInitialized(true);
            if (!adapter.isEnabled()) {
                bus().sendMessage(2002, 0, null);
            }
            ok = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ILopeStateListener listener = LopeManager.getInstance().stateListener;
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail();
                }
            }
        });
    }

    /**
     * Scans for locks for time ms. With immediately each lock is reported as it is seen; otherwise
     * all of them together when the time is over.
     */
    public void startScan(int time, boolean immediately) {
        Message message = Message.obtain();
        message.what = 2004;
        Bundle data = new Bundle();
        data.putInt("time", time);
        data.putBoolean("key_3", immediately);
        message.setData(data);
        bus().sendMessageDelayed(message, 0L);
    }

    /**
     * Connects to the lock at mac and opens it with key; fwVersion picks the lock protocol.
     */
    public void openLock(String mac, String key, int fwVersion) {
        Message message = Message.obtain();
        message.what = 2022;
        Bundle data = new Bundle();
        data.putString("mac", mac);
        data.putString("password", key);
        data.putInt("fw_type", fwVersion);
        message.setData(data);
        bus().sendMessageDelayed(message, 0L);
    }

    private DbHelper bus() {
        return LopeManager.getInstance().getDbHelper();
    }
}
