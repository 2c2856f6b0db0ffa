/*
 * Runs a single-device firmware job (reading the version or pushing an OTA image) as a chain of
 * steps driven by messages on a main-looper Handler. A public entry point stores the mode, SSID
 * and callback in shared fields and posts either the Wi-Fi scan step or the LAN discovery step.
 * Each step starts background work and posts the next message from its callback: scan AP, connect
 * AP, find device, connect channel, then the version request, the update or the reboot. During an
 * update a UDP thread serves the firmware file by TFTP and reports progress. Every run ends in
 * notifyConfigFailed or notifyConfigComplete, which clear the busy flag and restore heartbeat and
 * broadcast scanning.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.TftpServer;
import com.branoro.msmartsdk.access.local.request.DeviceVersionRequest;
import com.branoro.msmartsdk.access.local.request.OTAUpdateRequest;
import com.branoro.msmartsdk.access.local.request.RebootRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.DeviceVersionResult;
import com.branoro.msmartsdk.access.local.response.OTAUpdateResult;
import com.branoro.msmartsdk.access.local.response.RebootResult;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.ScanWifiTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Singleton whose fields hold the state of the one job in progress. The step methods read these
 * fields instead of passing values along, so a new job overwrites what the last one left.
 */
public class OTAUpdateHelper {

    /**
     * Local UDP port the TFTP thread binds while the device downloads the firmware.
     */
    public static final int TFTP_SERVER_PORT = 6999;
    /**
     * Step message codes dispatched by UpdateCallback; each step posts the next one when its work
     * finishes.
     */
    private static final int MSG_SCAN_AP = 0x01;
    private static final int MSG_CONNECT_AP = 0x02;
    private static final int MSG_FIND_DEVICE = 0x03;
    private static final int MSG_CONNECT_DEVICE = 0x04;
    private static final int MSG_GET_DEVICE_VER = 0x05;
    private static final int MSG_START_UPDATE = 0x06;
    private static final int MSG_REBOOT = 0x07;
    /**
     * Job mode, kept in mType, that decides which request connectDevice routes to once the channel
     * is up.
     */
    private static final int TYPE_GET_VERSION = 1;
    private static final int TYPE_START_OTA = 2;
    private static final int TYPE_REBOOT = 3;
    private static final String TAG = OTAUpdateHelper.class.getSimpleName();

    /**
     * Read without a lock in getInstance; volatile makes a fully built instance visible to the
     * unlocked first check.
     */
    public static volatile OTAUpdateHelper sOTAUpdateHelper = null;
    private Context mContext;
    private Device mDevice;
    private int mType;
    private String mDeviceSSID;
    /**
     * Only read after a successful update, to choose between sending a reboot and finishing at
     * once.
     */
    private boolean mReboot = false;
    private DeviceScanResult mDeviceScanResult;
    /**
     * Set only by a successful connect callback and cleared on disconnect; the request steps check
     * it for null before sending.
     */
    private DeviceChannel mLanDeviceChannel;
    private MSmartStepDataCallback<Bundle> mCallback;
    private final TransportHelper mTransportHelper = new TransportHelper();
    /**
     * Bound to the main looper, so every step method runs on the main thread one at a time,
     * whatever thread the tasks call back on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper(), new UpdateCallback());
    private String mFirmwarePath = null;
    /**
     * Busy flag set when a job starts and cleared only by the two notify methods; while it is set,
     * new calls are rejected with error 5888.
     */
    private boolean mIsRunning = false;

    private OTAUpdateHelper() {

    }

    /**
     * Double-checked creation: the second null test inside the synchronized block makes two racing
     * threads build only one instance.
     */
    public static OTAUpdateHelper getInstance() {
        if (sOTAUpdateHelper == null) {
            synchronized (DeviceConfiguredHelper.class) {
                if (sOTAUpdateHelper == null) {
                    sOTAUpdateHelper = new OTAUpdateHelper();
                }
            }
        }
        return sOTAUpdateHelper;
    }

    /**
     * Starts a version read. With ap true it first scans for and joins the device's own access
     * point; otherwise it goes straight to LAN discovery.
     */
    public void getDeviceCurrentVer(Context context, String deviceSSID, boolean ap, MSmartStepDataCallback<Bundle> callback) {
        // The busy check comes before argument validation, so an empty SSID during a running job
        // gets the error callback rather than an exception.
        if (mIsRunning) {
            LogUtils.e("getDeviceCurrentVer REPEAT_CALL");
            callback.onError(new MSmartErrorMessage(5888));
            return;
        }
        if (TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("deviceSSID is Empty");
        }
        this.mType = TYPE_GET_VERSION;
        this.mContext = context;
        this.mCallback = callback;
        this.mDeviceSSID = deviceSSID;
        if (ap) {
            mMainHandler.sendEmptyMessage(MSG_SCAN_AP);
        } else {
            mMainHandler.sendEmptyMessage(MSG_FIND_DEVICE);
        }
        mIsRunning = true;
        LogUtils.d(TAG, "getDeviceCurrentVer ap:" + ap);
    }

    /**
     * Starts a firmware update. It takes the same route as getDeviceCurrentVer, but ends in
     * startUpdate, which serves filePath over TFTP and may reboot the device afterwards.
     */
    public void startOTAUpdate(Context context, String deviceSSID, String filePath, boolean ap, boolean reboot, MSmartStepDataCallback<Bundle> callback) {
        if (mIsRunning) {
            callback.onError(new MSmartErrorMessage(5888));
            return;
        }
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("filePath or deviceSSID is Empty");
        }

        this.mType = TYPE_START_OTA;
        this.mContext = context;
        this.mCallback = callback;
        this.mDeviceSSID = deviceSSID;
        this.mReboot = reboot;
        this.mFirmwarePath = filePath;
        if (ap) {
            mMainHandler.sendEmptyMessage(MSG_SCAN_AP);
        } else {
            mMainHandler.sendEmptyMessage(MSG_FIND_DEVICE);
        }
        mIsRunning = true;
        LogUtils.d(TAG, "startOTAUpdate 1104 ap:" + ap + "filePath:" + filePath);
    }

    /**
     * Restarts the whole route in reboot mode from the AP scan step, whatever route the job first
     * took. If the scan fails it falls back to LAN discovery, and once reconnected, connectDevice
     * posts MSG_REBOOT because mType is now TYPE_REBOOT.
     */
    private void rebootDevice() {
        this.mType = TYPE_REBOOT;
        mMainHandler.sendEmptyMessage(MSG_SCAN_AP);
        LogUtils.d(TAG, "rebootDevice");
    }

    /**
     * Maps each step code to its method. Returning false lets the Handler also run its own
     * handleMessage, which does nothing in a plain Handler.
     */
    class UpdateCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_AP: {
                    scanAP();
                }
                break;
                case MSG_CONNECT_AP: {
                    connectAp((ScanResult) msg.obj);
                }
                break;
                case MSG_FIND_DEVICE: {
                    findDevice();
                }
                break;
                case MSG_CONNECT_DEVICE: {
                    connectDevice();
                }
                break;
                case MSG_GET_DEVICE_VER: {
                    getDeviceVer();
                }
                break;
                case MSG_START_UPDATE: {
                    startUpdate();
                }
                break;
                case MSG_REBOOT: {
                    rebootDevice(false);
                }
                break;
            }
            return false;
        }
    }

    /**
     * Scans for an access point whose SSID matches the target, ignoring case, and passes 10 to
     * ScanWifiTask. A scan failure is not reported: the job falls back to looking for the device
     * on the current network.
     */
    private void scanAP() {
        LogUtils.d(TAG, "scanAP");
        ScanWifiTask.WifiFilter wifiFilter = new ScanWifiTask.WifiFilter() {
            @Override
            public boolean accept(ScanResult scanResult) {
                return mDeviceSSID.equalsIgnoreCase(scanResult.SSID);
            }
        };
        MSmartDataCallback<ScanResult> callback = new MSmartDataCallback<ScanResult>() {
            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.d(TAG, "onError :" + errMsg.getErrorMessage());
                mMainHandler.sendEmptyMessage(MSG_FIND_DEVICE);
            }

            @Override
            public void onComplete(ScanResult data) {
                LogUtils.d(TAG, "onComplete :" + data);
                Message msg = mMainHandler.obtainMessage();
                msg.what = MSG_CONNECT_AP;
                msg.obj = data;
                mMainHandler.sendMessage(msg);
            }
        };
        // The scan runs on the shared AsyncTask pool; its callback only posts messages, so the
        // next step runs back on the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ScanWifiTask(mContext, 10, wifiFilter, callback));
    }

    /**
     * Joins the scanned access point with a fixed password and a 30-second timeout. Success moves
     * on to LAN discovery, and a failure ends the job.
     */
    private void connectAp(ScanResult result) {
        LogUtils.d(TAG, "connectAp");
        Bundle bundle = new Bundle();
        bundle.putString("password", "12345678");
        ConnectWifiTask task = new ConnectWifiTask(mContext, 30 * 1000, result, bundle);
        task.setNeedReConnected(false);

        task.setCallback(new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i(TAG, "Connect ap success");
                mMainHandler.sendEmptyMessage(MSG_FIND_DEVICE);
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.i(TAG, "Connect ap failed");
                notifyConfigFailed(errMsg);
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Listens on the LAN for up to 10000 ms for a device whose reported SSID matches, ignoring
     * case, and keeps its scan result for its IP and port.
     */
    private void findDevice() {
        LogUtils.d(TAG, "findDevice");
        FindLanDeviceTask task = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(DeviceScanResult scanResult) {
                return scanResult.getDeviceSSID().equalsIgnoreCase(mDeviceSSID);
            }
        }, 10000);
        task.setCallback(new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.i(TAG, "Find device in router error, errMsg:" + errMsg);
                notifyConfigFailed(errMsg);
            }

            @Override
            public void onComplete(DeviceScanResult data) {
                LogUtils.i(TAG, "Find device in router success!");
                mDeviceScanResult = data;
                // The Device object is reused across jobs; its SN, ID, type and subtype are
                // overwritten from each new scan result, which is what the pool lookup in
                // connectDevice is keyed on.
                if (mDevice == null) {
                    mDevice = new Device();
                }
                mDevice.setDeviceSN(data.getDeviceSN());
                mDevice.setDeviceID(data.getDeviceID());
                // The type byte and the subtype short are stored as hex strings, the subtype after
                // being split into bytes.
                mDevice.setDeviceType(Util.byteToHexString(data.getDeviceType()));
                mDevice.setDeviceSubtype(Util.bytesToHexString(Util.shortToByte(data.getDeviceSubType())));
                mMainHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Gets the pooled channel for mDevice and points it at the discovered address. The outcome
     * comes back through the listener, not through a return value.
     */
    private void connectDevice() {
        LogUtils.d(TAG, "connectDevice");
        DeviceChannel lanDeviceChannel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(mDevice);
        DeviceChannel.LanDeviceChannelListener listener = new DeviceChannel.LanDeviceChannelListener() {
            @Override
            public void onConnected(DeviceChannel lanDeviceChannel) {
                LogUtils.i(TAG, "Connect device success!");
                mLanDeviceChannel = lanDeviceChannel;
                mLanDeviceChannel.removeDeviceChannelListener(this);
                if (mType == TYPE_GET_VERSION) {
                    mMainHandler.sendEmptyMessage(MSG_GET_DEVICE_VER);
                } else if (mType == TYPE_START_OTA) {
                    mMainHandler.sendEmptyMessage(MSG_START_UPDATE);
                } else if (mType == TYPE_REBOOT) {
                    mMainHandler.sendEmptyMessage(MSG_REBOOT);
                }
            }

            @Override
            public void onConnectFailed(DeviceChannel lanDeviceChannel, int errorCode) {
                LogUtils.i(TAG, "Connect device onConnectFailed!");
                lanDeviceChannel.removeDeviceChannelListener(this);
                notifyConfigFailed(new MSmartErrorMessage(errorCode));
            }

            @Override
            public void onDisconnected(DeviceChannel lanDeviceChannel) {
                LogUtils.i(TAG, "Connect device onDisconnected!");
                // Clearing the field makes any later version, update or reboot step fail its null
                // check instead of writing to a dead channel.
                mLanDeviceChannel = null;
            }
        };
        // Heartbeat is turned off for the length of the job and turned back on only by
        // notifyConfigFailed or notifyConfigComplete.
        lanDeviceChannel.setHeartBeatEnable(false);
        // The listener is registered before the address update, so a connection result reported
        // after the update reaches it.
        lanDeviceChannel.registerDeviceChannelListener(listener);
        lanDeviceChannel.updateIpAndPort(mDeviceScanResult.getDeviceIP(), mDeviceScanResult.getDevicePort());
    }

    /**
     * Sends the version command and copies the reply's function code, version, week, year and the
     * combined hardware/protocol short into a Bundle under fixed keys for onComplete.
     */
    private void getDeviceVer() {
        LogUtils.d(TAG, "getDeviceVer");
        if (mLanDeviceChannel == null) {
            mCallback.onError(null);
            return;
        }
        DeviceVersionRequest commandRequest = new DeviceVersionRequest();
        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(),
                (short) 0x87,
                (short) 0x8087,
                WifiDatagram.createMessageID(),
                commandRequest.toBytes());
        request.setNeedResponse(true);
        mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver<DeviceVersionResult>(DeviceVersionResult.class), new TransportCallback<DeviceVersionResult>() {

            @Override
            protected void onResponseSuccess(TransportResponse<DeviceVersionResult> response) {
                DeviceVersionResult deviceVersionResult = response.getResult();
                LogUtils.d(TAG, "getDeviceVer getResult" + deviceVersionResult.toString());
                Bundle bundle = new Bundle();
                bundle.putByte("function_code", deviceVersionResult.getFunctionCode());
                bundle.putByte("version", deviceVersionResult.getVersion());
                bundle.putByte("week", deviceVersionResult.getWeek());
                bundle.putByte("year", deviceVersionResult.getYear());
                bundle.putShort("hardware", deviceVersionResult.getHardwareAndProtocol());
                notifyConfigComplete(bundle);
            }

            @Override
            protected void onResponseFailure(int errCode, String errMessage, Bundle extraData) {
                LogUtils.d(TAG, "getDeviceVer onResponseFailure errCode:" + errCode + " errMessage:" + errMessage);
                notifyConfigFailed(new MSmartErrorMessage(errCode, errMessage, extraData));
            }
        });

    }

    /**
     * Pushes the firmware: it starts the TFTP server thread and pauses broadcast scanning, then
     * sends the update command with a 180-second timeout. That is the same length as the server
     * socket's receive timeout.
     */
    private void startUpdate() {
        LogUtils.d(TAG, "startUpdate");
        if (mLanDeviceChannel == null) {
            mCallback.onError(null);
            return;
        }
        // The TFTP thread is started before the command goes out, so the server socket is already
        // being opened when the device is told to update.
        createTftpThread();
        // Broadcast scanning stays off during the transfer; both notify methods start it again.
        DeviceBroadcastManager.getInstance().stopScanDevice();
        OTAUpdateRequest commandRequest = new OTAUpdateRequest();
        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(),
                (short) 0x88,
                (short) 0x8088,
                WifiDatagram.createMessageID(),
                commandRequest.toBytes(),
                180 * 1000);
        request.setNeedResponse(true);
        mLanDeviceChannel.setHeartBeatEnable(false);
        mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver<OTAUpdateResult>(OTAUpdateResult.class), new TransportCallback<OTAUpdateResult>() {

            @Override
            protected void onResponseSuccess(TransportResponse<OTAUpdateResult> response) {
                LogUtils.d(TAG, "startUpdate getResult:" + (int) response.getResult().getStatus());
                // The reply status decides the result. With SUCCESS and mReboot set, the job goes
                // on to a reboot with retry enabled, and the callback is held until that ends.
                if (OTAUpdateResult.SUCCESS == response.getResult().getStatus()) {
                    if (mReboot) {
                        rebootDevice(true);
                    } else {
                        notifyConfigComplete(null);
                    }
                } else {
                    // Each known failure status maps to its own code from 5632 to 5640. A status
                    // that matches none of them leaves errorMessage null, and null is passed to
                    // onError.
                    MSmartErrorMessage errorMessage = null;
                    if (OTAUpdateResult.UNKOWN_MESSAGE == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5632);
                    } else if (OTAUpdateResult.NOT_FIND_FILE == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5633);
                    } else if (OTAUpdateResult.DOWNLOAD_ERROR == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5634);
                    } else if (OTAUpdateResult.FILE_CHECKSUM_ERROR == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5635);
                    } else if (OTAUpdateResult.TFTP_TIMEOUI == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5636);
                    } else if (OTAUpdateResult.BAD_FILE_NAME == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5637);
                    } else if (OTAUpdateResult.NONSUPPORT_PROTOCOL == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5638);
                    } else if (OTAUpdateResult.INVALID_PARTITION == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5639);
                    } else if (OTAUpdateResult.IMAGE_HDR_ERROR == response.getResult().getStatus()) {
                        errorMessage = new MSmartErrorMessage(5640);
                    }
                    notifyConfigFailed(errorMessage);
                }
            }

            @Override
            protected void onResponseFailure(int errCode, String errMessage, Bundle extraData) {
                LogUtils.d(TAG, "startUpdate onResponseFailure errCode:" + errCode + " errMessage:" + errMessage);
                notifyConfigFailed(new MSmartErrorMessage(errCode, errMessage, extraData));
            }
        });
    }

    /**
     * Sends the reboot command with a 10-second timeout. It returns false after a null error
     * callback when no channel is connected, and true once the request is sent.
     */
    private boolean rebootDevice(boolean retry) {
        LogUtils.d(TAG, "rebootDevice retry:" + retry);
        if (mLanDeviceChannel == null) {
            mCallback.onError(null);
            return false;
        }
        RebootRequest commandRequest = new RebootRequest();
        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(),
                (short) 0x82,
                (short) 0x8082,
                WifiDatagram.createMessageID(),
                commandRequest.toBytes(),
                10 * 1000);
        request.setNeedResponse(true);
        mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver<RebootResult>(RebootResult.class), new TransportCallback<RebootResult>() {

            @Override
            protected void onResponseSuccess(TransportResponse<RebootResult> response) {
                if (response.getResult().isSuccess()) {
                    notifyConfigComplete(null);
                } else {
                    notifyConfigFailed(new MSmartErrorMessage(5641));
                }
            }

            @Override
            protected void onResponseFailure(int errCode, String errMessage, Bundle extraData) {
                LogUtils.e(TAG, "rebootDevice onResponseFailure retry:" + retry + "errCode:" + errCode + " errMessage:" + errMessage);
                // Only one reconnect-and-retry happens. For example, the call after an update has
                // retry true: error 4612 calls rebootDevice(), which sets TYPE_REBOOT and goes
                // back through scan and connect. There rebootDevice(false) runs, and any failure
                // is reported because mType is now TYPE_REBOOT. Error 4608 also retries when retry
                // is false, but never once in reboot mode.
                if (mType != TYPE_REBOOT && ((retry && errCode == 4612) || errCode == 4608)) {
                    rebootDevice();
                } else {
                    notifyConfigFailed(new MSmartErrorMessage(errCode, errMessage, extraData));
                }
            }
        });
        return true;
    }

    /**
     * Serves exactly one TFTP transfer on a new thread. It binds the fixed port, waits up to 180
     * seconds for the device's first packet, then runs TftpServer on that packet and the firmware
     * path on the same thread.
     */
    private void createTftpThread() {
        LogUtils.d(TAG, "createTftpThread");
        // 创建一个socket
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket srv = null;
                try {
                    srv = new DatagramSocket(TFTP_SERVER_PORT);
                    srv.setSoTimeout(180 * 1000);
                    // 516 bytes is the largest standard TFTP packet: a 4-byte header plus a
                    // 512-byte data block.
                    byte[] buf = new byte[516];
                    DatagramPacket pkt = new DatagramPacket(buf, buf.length);

                    // 等待client连接
                    srv.receive(pkt);
                    pkt.getData();
                    // run() is called directly, so the transfer happens on this thread and the
                    // socket is closed only after it returns.
                    new TftpServer(pkt, mFirmwarePath, new TftpServer.TftpListener() {
                        @Override
                        public void onTftpStatus(int status, int data) {
                            LogUtils.i(TAG, "onTftpStatus status:" + status + " data:" + data);
                            convertTftpStatus(status, data);
                        }
                    }).run();
                    //释放资源
                    if (srv != null) {
                        srv.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (srv != null) {
                        srv.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the TFTP thread. Only progress reaches the caller, as onStepChanged(100, data,
     * null); the error statuses are just logged.
     */
    private void convertTftpStatus(int status, int data) {
        switch (status) {
            case TftpServer.STATUS_ING:
                if (mCallback != null) {
                    mCallback.onStepChanged(100, data, null);
                }
                break;
            case TftpServer.STATUS_BAD_MODE:
                LogUtils.d("STATUS_BAD_MODE");
                break;
            case TftpServer.STATUS_FILE_NOT_FIND:
                LogUtils.d("STATUS_FILE_NOT_FIND");
                break;
            case TftpServer.STATUS_SEND_OUTTIME:
                LogUtils.d("STATUS_SEND_OUTTIME");
                break;
            default:
                break;
        }
    }

    /**
     * Failure end of every path. It clears the busy flag before calling back, so the callback may
     * start a new job. It then restores the heartbeat and broadcast scanning that earlier steps
     * turned off.
     */
    private void notifyConfigFailed(MSmartErrorMessage errorMessage) {
        mIsRunning = false;
        if (mCallback != null) {
            mCallback.onError(errorMessage);
        }
        if (mLanDeviceChannel != null) {
            mLanDeviceChannel.setHeartBeatEnable(true);
        }
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * Success end of a job. It mirrors notifyConfigFailed, passing the version Bundle, or null
     * after an update or reboot, to onComplete.
     */
    private void notifyConfigComplete(Bundle bundle) {
        mIsRunning = false;
        if (mCallback != null) {
            mCallback.onComplete(bundle);
        }
        if (mLanDeviceChannel != null) {
            mLanDeviceChannel.setHeartBeatEnable(true);
        }
        DeviceBroadcastManager.getInstance().startScanDevice();
    }
}
