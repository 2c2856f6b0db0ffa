/*
 * Base for Bluetooth device scanning: subclasses decide what to do with each found device in
 * scanCallback and what to release in childClear. Depending on API level and the useVersion2 flag,
 * it scans either with classic discovery, receiving devices through a broadcast receiver, or with
 * a BLE LeScanCallback. Both paths reach scanCallback only while the scanning flag is set.
 * onStartScan also listens for adapter on/off changes, so a scan stops when Bluetooth turns off
 * and resumes when it comes back on. It also arms a timeout message that stops the scan and tells
 * the UI callback. After clear, every start or stop returns early because the adapter is null.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.log.Logger;
import com.jallatro.base.thridparty.ble.callback.BaseBleCallBack;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public abstract class AbstractBleSearch {
    /** 扫描超时的消息标识 */
    final protected int TIMEOUT_MSG = 4625;
    /** 蓝牙操作的客户端代理对象 如:Android4.0 */
    protected BluetoothAdapter mBluetoothAdapter;
    /** 操作蓝牙设备的UI回调适配器 */
    protected BaseBleCallBack mUiCallBack;
    /** Android4.0扫描的设备的方法回调 */
    protected BluetoothAdapter.LeScanCallback mLeScanCallback;
    /** 蓝牙连接按状态：0 未连接，2 已连接 */
    protected int mConnectState = 0;
    /**
     * Set in onStartScan before the adapter is known to be on, and cleared in onStopScan. The
     * found-device paths and the STATE_ON branch read it through isScaning.
     */
    private boolean mScaningState = false;
    /** 扫描页面的Handler */
    IHandler mHandler;
    /** 蓝牙扫描的超时时间：默认5s */
    private int mTimeOuts = 5000;
    /**
     * Held weakly so this object does not keep an Activity alive. Every use checks get() for null
     * and then skips registering or unregistering the receiver.
     */
    private WeakReference<Context> mContext;
    /** 是否使用蓝牙版本2.0 */
    private final boolean mUseVersion2;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public AbstractBleSearch(Context context, boolean useVersion2) {
        mContext   = new WeakReference(context);
        mUseVersion2 = useVersion2;
        // The no-arg Handler constructor binds to the calling thread's Looper, so this object must
        // be built on a thread that has one, normally the main thread. Timeout handling and posted
        // UI callbacks then run there.
        mHandler = new IHandler(this);
        // The BLE path needs API 18 and the FEATURE_BLUETOOTH_LE system feature. Without them the
        // adapter stays null, isSupportBle returns false, and every scan call returns at once.
        if (!mUseVersion2 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 开启蓝牙模块，获取蓝牙模块的客户端代理对象
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    mBluetoothAdapter = null;
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    final BluetoothManager bluetoothManager = (BluetoothManager) FrameworkInitializer.getContext()
                            .getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                } else {
                    mBluetoothAdapter = null;
                    return;
                }
            } else {
                mBluetoothAdapter = null;
                return;
            }

        } else {
            // Classic discovery path, used when useVersion2 is set or the API level is below 18.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

    }
    /** 设置操作蓝牙设备的UI回调适配器 */
    public void setBleUiCallBack(BaseBleCallBack c) {
        mUiCallBack = c;
    }

   public void onStartScan() {
       // A connected device (mConnectState 2) blocks new scans, as does a scan already running.
       if ((!isSupportBle()) || isScaning() || isConnected()) {
           return;
       }
       // If Bluetooth is off, enable() only starts switching it on, so isBleEnable below is
       // usually still false. The scanning flag is set anyway, and the STATE_ON broadcast later
       // clears it and calls onStartScan again, which then starts the real scan.
       if (isBleEnable() || setBleEnable(true)) {
           // 注册蓝牙监听
           if(mContext!=null && mContext.get()!=null) {
               // Unregistering first keeps the receiver from being registered twice. The catch is
               // needed because unregisterReceiver throws when the receiver is not registered.
               try {
                   mContext.get().unregisterReceiver(mBlueStateReceiver);
               } catch (Exception ex){
                   // Nothing
               }
               // Intent for a BluetoothManager IPC
               IntentFilter stateChangefilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
               mContext.get().registerReceiver(mBlueStateReceiver, stateChangefilter);
           }
           // Set before the enabled check so that the STATE_ON branch of the receiver can tell a
           // scan is pending.
           mScaningState = true;
            if (isBleEnable()) {
                if (mUseVersion2 || Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    scanByBleVersion2();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        scanByBleVersion4();
                    } else {
                        return;
                    }
                }
                // 启动扫描超时计时
                mHandler.removeMessages(TIMEOUT_MSG);
                // Removing the old message first leaves a single pending timeout. After mTimeOuts
                // ms (5000 by default) IHandler stops the scan and calls onScanTimeOut.
                mHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, mTimeOuts);
            }
        }
    }

    /**
     * Found devices arrive as ACTION_FOUND broadcasts on the shared receiver, which passes them to
     * scanCallback with rssi 0 and a null scan record.
     */
    private void scanByBleVersion2() {
        // Create a BroadcastReceiver for ACTION_FOUND
        if(mContext!=null && mContext.get()!=null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);

            // Register the BroadcastReceiver
            mContext.get().registerReceiver(mBlueStateReceiver, filter);

            // If we're already discovering, stop it
            if (mBluetoothAdapter.isDiscovering()) {
                // Cancels any discovery already running so that startDiscovery begins a fresh one.
                mBluetoothAdapter.cancelDiscovery();
            }
            // Request discover from BluetoothAdapter
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * 使用4.0及其以上版本的方式启动蓝牙扫描
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanByBleVersion4() {
        // getLeScanCallback creates the callback once and reuses it. stopLeScan needs that same
        // instance to stop this scan.
        mBluetoothAdapter.startLeScan(getLeScanCallback());
    }


    /**
     * 停止蓝牙扫描
     */
    public void onStopScan() {
        // Does nothing when no scan is active, so a timeout after a manual stop, or a repeat call,
        // is harmless.
        if ((!isSupportBle()) || (!isScaning())) {
            return;
        }
        // Cleared before the scan is stopped, so results that arrive late are dropped by the
        // isScaning checks in both callbacks.
        mScaningState = false;
        mHandler.removeMessages(TIMEOUT_MSG);
        if (mUseVersion2 || Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stopByBleVersion2();
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stopByBleVersion4();
            }
        }
    }
    /**
     * 使用2.0及其以下版本的方式停止蓝牙扫描
     */
    private void stopByBleVersion2() {
        // Cancels discovery and removes the shared receiver, which also ends the on/off state
        // listening registered in onStartScan.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if(mContext!=null && mContext.get()!=null) {
            try {
                mContext.get().unregisterReceiver(mBlueStateReceiver);
            } catch (Exception ex){
                // Nothing
            }
        }
    }

    /**
     * 使用4.0及其以上版本的方式停止蓝牙扫描
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopByBleVersion4() {
        // On API levels below 18 getLeScanCallback returns null, so nothing is stopped.
        if (getLeScanCallback() != null)
            mBluetoothAdapter.stopLeScan(getLeScanCallback());
    }

    /** 清空并且销毁相关资源 */
    public void clear() {
        // 停止扫描
        onStopScan();
        // onStopScan has to run before the adapter is nulled below, because it relies on
        // isSupportBle and isScaning, and both read the adapter.
        if (this.mLeScanCallback != null) {
            this.mLeScanCallback = null;
        }
        if (this.mUiCallBack != null) {
            this.mUiCallBack = null;
        }
        if(mContext!=null && mContext.get()!=null) {
            try {
                mContext.get().unregisterReceiver(mBlueStateReceiver);
            } catch (Exception ex){
                // Nothing
            }
        }
        if (this.mHandler != null) {
            // Drops any pending timeout so that the handler never calls back into this object
            // after it is cleared.
            mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        if (this.mBlueStateReceiver != null) {
            this.mBlueStateReceiver = null;
        }
        if (this.mBluetoothAdapter != null) {
            this.mBluetoothAdapter = null;
        }

        // Subclass resources are released after the shared ones, and the connect state is reset
        // last.
        childClear();
        this.mConnectState = 0;
    }

    /**
     * 关闭跟蓝牙设备的交互
     */
    public void disconnect() {
        // Only resets the shared state so that isConnected becomes false and scanning may start
        // again. BleForNfcOpr extends this to disconnect its client.
        this.mConnectState = 0;
    }

    /**
     * 获取Android4.0（Android2.0另外使用接口）方式获取扫描适配器
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        // Returns null below API 18, which the stop path checks for.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mLeScanCallback == null) {
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                        // Ignores results that arrive after onStopScan has cleared the flag.
                        if (isScaning()) {
                            Logger.e(AbstractBleSearch.class.getName(), "name:" + device.getName() + " address:" + device.getAddress());
                            scanCallback(device, rssi, scanRecord);
                        }
                    }
                };
            }
            return mLeScanCallback;
        }
        return null;
    }


    /** 实现：Android系统扫描设备的回调方法 */
    public abstract void scanCallback(BluetoothDevice device, int rssi, byte[] scanRecord);
    /** 实现：子类与蓝牙设备交互时，清除相关参数或者资源 */
    public abstract void childClear();

    /** 广播接收器：监听蓝牙开关状态变化以及2.0方式扫描发现的设备 */
    protected BroadcastReceiver mBlueStateReceiver = new BroadcastReceiver() {
        // Handles two actions: ACTION_FOUND from classic discovery, and ACTION_STATE_CHANGED for
        // the adapter being switched on or off.
        @Override
        public void onReceive(Context context, Intent intent) {
            // When discovery finds a device
            if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                // 发现蓝牙设备-回调
                if (isScaning()) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Logger.e(AbstractBleSearch.class.getName(), "name:" + device.getName() + " address:" + device.getAddress());
                    // Classic discovery gives no signal strength or scan record here, so
                    // scanCallback receives 0 and null.
                    scanCallback(device, 0, null);
                }
            } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
                // Defaults to 0 when the extra is missing, which matches neither state checked
                // below.
                int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // The UI is told only when a scan was running, but onStopScan is called in either
                // case and does nothing when idle.
                if (status == BluetoothAdapter.STATE_TURNING_OFF) {
                    // 蓝牙被关闭,停止扫描等交互-回调
                    if (isScaning()) {
                        if (mUiCallBack != null) mUiCallBack.onErrorStopScan();
                    }
                    onStopScan();
                } else if (status == BluetoothAdapter.STATE_ON) {
                    if (isScaning()) {
                        // The flag is cleared first because onStartScan returns early while
                        // isScaning is true.
                        mScaningState = false;
                        onStartScan();
                    }
                }
            }
        }
    };

    /** Framework层蓝牙超时返回方法 -->设计子类实现的钩子方法 */
    public Object onTimeOut() {
       // Hook that IHandler calls after onScanTimeOut, only when a UI callback is set. The default
       // does nothing and returns null.
       return null;
    }


/***************************************属性的控制***********************************/

    /** 是否支持蓝牙设备 */
    public boolean isSupportBle() {
        return mBluetoothAdapter != null;
    }

    /** 蓝牙设备是否打开 */
    public boolean isBleEnable() {
        return (mBluetoothAdapter != null) ? mBluetoothAdapter.isEnabled() : false;
    }

    /** 是否正在扫描蓝牙设备 */
    public boolean isScaning() {
        // Reports false whenever the adapter is null, even if the flag was left set.
        return (mBluetoothAdapter == null) ? false : mScaningState;
    }

    /** 当前是否处于连接设备的状态 */
    public boolean isConnected() {
        return (mBluetoothAdapter == null) ? false : (mConnectState == 2);
    }

    /** 设置蓝牙设备是否可用 */
    public boolean setBleEnable(boolean bEnable) {
        // With true it returns true if Bluetooth is already on, otherwise the result of enable(),
        // which only starts the switch. With false it returns disable(). With no adapter it
        // returns false.
        return (mBluetoothAdapter == null) ? false :
                bEnable ? (mBluetoothAdapter.isEnabled() ? true : mBluetoothAdapter.enable()) : mBluetoothAdapter.disable();
    }

    /** 设置扫描蓝牙的超时时长，默认:5s */
    public void setTimeOut(int timeOut) {
        // Given in milliseconds and read each time onStartScan arms the timeout, so a change
        // applies from the next scan.
        this.mTimeOuts = timeOut;
    }

    public Context getContext() {
        return mContext!=null ? mContext.get() : null;
    }


    /**
     * Holds the search only weakly, so queued messages do not keep it alive, and a message for an
     * object already collected is dropped.
     */
    protected static final class IHandler extends Handler {
        WeakReference<AbstractBleSearch> mAbstractBleSearch;
        public IHandler(AbstractBleSearch bleSearch) {
            mAbstractBleSearch = new WeakReference(bleSearch);
        }
        @Override
        public void handleMessage(final Message msg) {
            if (mAbstractBleSearch == null || mAbstractBleSearch.get() == null) {
                return;
            }

            final AbstractBleSearch abstractBleSearch = mAbstractBleSearch.get();

            switch (msg.what) {
                // This literal must stay equal to TIMEOUT_MSG, or timeouts will fall through to
                // the default branch.
                case 4625:
                    abstractBleSearch.onStopScan();
                    if (abstractBleSearch.mUiCallBack != null) {
                        abstractBleSearch.mUiCallBack.onScanTimeOut();
                        abstractBleSearch.onTimeOut();
                    }
                    break;
                default:
                    // Nothing
                    break;
            }

        }
    }

    /**
     * Returns null for null or empty input. Each byte is masked to 0..255 so that negative bytes
     * do not print as ffffff.., and it is padded to two digits. For example, {0x0A, (byte) 0xF3}
     * gives "0af3", always in lower case.
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    //************************************************Device To NFC***************************************

    public static byte[] hexString2Bytes(String string) {
        // Null input throws, empty input gives an empty array, and odd length throws, since every
        // byte needs two hex characters.
        if (string == null)
            throw new NullPointerException("string was null");

        int len = string.length();
        if (len == 0)
            return new byte[0];

        if ((len % 2) == 1)
            throw new IllegalArgumentException("string length should be an even number");

        byte[] ret = new byte[len / 2];
        byte[] tmp = string.getBytes();

        // Walks the characters in pairs. For example, "1A2b" gives {0x1A, 0x2B}, and a character
        // outside 0-9, A-F or a-f throws NumberFormatException.
        for (int i = 0; i < len; i += 2) {
            if (!isHexNumber(tmp[i]) || !isHexNumber(tmp[i + 1])) {
                throw new NumberFormatException("string contained invalid value");
            }
            ret[i / 2] = uniteBytes(tmp[i], tmp[i + 1]);
        }

        return ret;
    }

    /**
     * Decodes each ASCII character as one hex digit and shifts the first into the high nibble. The
     * nibbles never overlap, so XOR acts as OR: '1' and 'a' give 0x10 ^ 0x0A = 0x1A.
     */
    private static byte uniteBytes(byte src0, byte src1) {
        byte _b0 = java.lang.Byte.decode("0x" + new String(new byte[]{src0}));
        _b0 = (byte) (_b0 << 4);
        byte _b1 = java.lang.Byte.decode("0x" + new String(new byte[]{src1}));
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    public static boolean isHexNumber(byte value) {
        // Accepts the ASCII codes for 0-9, A-F and a-f.
        return (value >= 0x30 && value <= 0x39) || (value >= 0x41 && value <= 0x46) || (value >= 0x61 && value <= 0x66);
    }

    public static String hexString2String(String s) {
        String ret;
        if (TextUtils.isEmpty(s)) {
            ret = "";
        } else {
            // Reads the input as hex pairs and turns the bytes into text with the platform default
            // charset. For example, "4142" becomes "AB".
            byte[] baKeyword = new byte[s.length() / 2];
            for (int i = 0; i < baKeyword.length; i++) {
                try {
                    baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                s = new String(baKeyword);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            ret = s;
        }

        return ret;
    }
}
