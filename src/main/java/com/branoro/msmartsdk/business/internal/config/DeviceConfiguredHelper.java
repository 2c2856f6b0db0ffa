/*
 * Discovers devices on the local network and walks a newly joined device through configuration. A
 * scan collects broadcast-announced devices for a two-second window after the scan starts, keeps
 * one entry per serial number and hands a list of Bundles to a callback on the main thread.
 * Configuration is a chain of Handler messages on the main looper: find the device by SSID,
 * connect its channel, write a device ID if needed, query basic info with an 0xA0 command, then
 * bind it through an internal event. Each step starts asynchronous work whose callback posts the
 * next step's message, with the step index in arg1 and a retry budget in arg2. Shared run state
 * lives on the single helper instance, so a new configuration can start only after failure or
 * completion clears mRunning, and step messages still queued after that are ignored.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.request.DeviceCommandRequest;
import com.branoro.msmartsdk.access.local.request.WriteDeviceIDRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.RunnableTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;
import com.branoro.msmartsdk.access.EventCode;

public class DeviceConfiguredHelper implements ErrorCode {
    private static final String TAG = DeviceConfiguredHelper.class.getSimpleName();
    /**
     * These are the what codes of step messages on mMainHandler; getStepMessage puts the step
     * index in arg1 and the remaining retry budget in arg2.
     */
    public static final int MSG_FIND_DEVICE_IN_ROUTER = 0x1;
    public static final int MSG_CONNECT_DEVICE = 0x2;
    public static final int MSG_WRITE_ID = 0x3;
    public static final int MSG_GET_A0 = 0x4;
    public static final int MSG_ADD_DEVICE = 0x5;
    public static final int MSG_ACTIVE_DEVICE = 0x6;

    private Context mContext;
    /**
     * Holds a copy of the last step message handled, because asynchronous callbacks read its arg1
     * and arg2 after the Looper has recycled the original Message.
     */
    private Message mCurStepMsg;
    /**
     * Bound to the main looper with ConfigStepCallback, so every configuration step runs on the
     * main thread one at a time, whichever thread posted it.
     */
    private final Handler mMainHandler;
    private DeviceChannel mLanDeviceChannel;
    private DeviceScanResult mDeviceScanResult;
    /**
     * True from startConfigureDevice until failure or completion; volatile because callbacks
     * running off the main thread may read or write it.
     */
    private volatile boolean mRunning;
    /**
     * Highest step number already reported to the callback; notifyConfigProgressUpdate reports
     * only larger values.
     */
    private int mCurStep;
    private int mTotalStep;
    private String mDeviceSSID;
    /**
     * When it equals 2, steps 3 and 4 skip their device requests and move on with a zero retry
     * budget.
     */
    private int mConfigVersion;
    private String familyId;
    private Device mDevice;
    private final TransportHelper mTransportHelper = new TransportHelper();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    public static volatile DeviceConfiguredHelper sDeviceConfiguredHelper = null;
    private MSmartStepDataCallback<Bundle> mCallback;
    private ScanConfiguredDeviceTask mScanTask;

    /**
     * Checks once without the lock and again inside it, so two threads racing on first use still
     * end up with the same instance.
     */
    public static DeviceConfiguredHelper getInstance(){
        if (sDeviceConfiguredHelper ==null){
            synchronized (DeviceConfiguredHelper.class){
                if (sDeviceConfiguredHelper == null){
                    sDeviceConfiguredHelper = new DeviceConfiguredHelper();
                }
            }
        }
        return sDeviceConfiguredHelper;
    }
    public DeviceConfiguredHelper(){
        mMainHandler = new Handler(Looper.getMainLooper(), new ConfigStepCallback());
    }

    public void startScanConfiguredDevice(MSmartDataCallback<List<Bundle>> callback) {
        LogUtils.d("startScanConfiguredDevice");
        // Each call cancels the previous task, creates a new task and replaces the reference, so
        // stopScanConfiguredDevice cancels the most recent scan.
        if (mScanTask != null) {
            mScanTask.cancel();
        }
        mScanTask = new ScanConfiguredDeviceTask();
        mScanTask.setCallback(callback);
        // The task runs on a plain new thread; run returns once the listener is registered, and
        // results arrive through the listener.
        new Thread(mScanTask).start();
    }

    public void stopScanConfiguredDevice(){
        LogUtils.d("stopScanConfiguredDevice");
        if (mScanTask!=null){
            mScanTask.cancel();
        }
    }

    /**
     * Does nothing while a run is in progress, so a second call neither resets state nor replaces
     * the callback. The application context is kept so the helper does not hold the caller's
     * context. The first message starts at step index 1 with a retry budget of 5, which limits how
     * often a 4610 failure in step 3 may restart the flow.
     */
    public void startConfigureDevice(Context context, String ssid, String familyID, MSmartStepDataCallback<Bundle> callback) {
        if (!mRunning) {
            mContext = context.getApplicationContext();
            mCallback = callback;
            mRunning =true;
            mCurStep = 0;
            mTotalStep = 6;
            mDeviceSSID = ssid;
            familyId = familyID;
            mDevice = new Device();
            mDevice.setDeviceSSID(mDeviceSSID);
            mMainHandler.sendMessage(getStepMessage(MSG_FIND_DEVICE_IN_ROUTER, 1, 5));
        }
    }

    public void stopConfigureDevice(){

    }
    /**
     * Collects devices announced by DeviceBroadcastManager, one entry per serial number, and
     * delivers a snapshot of them when message code 1 arrives.
     */
    private static class ScanConfiguredDeviceTask extends RunnableTask{
        private volatile List<String> mSNList;
        private volatile List<Bundle> dataList;
        private volatile MSmartDataCallback<List<Bundle>> mCallback;
        /**
         * Length of the collection window in milliseconds, counted from onScanStart.
         */
        protected static final int INTEVAL = 2000;
        protected volatile boolean mRunning;

        private ScanConfiguredDeviceTask(){
            this.dataList = new ArrayList<>();
            this.mSNList = new ArrayList<>();
        }
        public void setCallback(MSmartDataCallback<List<Bundle>> callback){
            mCallback = callback;
        }

        @Override
        public void run(){
            mRunning = true;
            DeviceBroadcastManager.getInstance().startScanDevice();
            DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(mDeviceBroadcastListener);
        }

        @Override
        public boolean cancel() {
            mRunning = false;
            DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(mDeviceBroadcastListener);
            return true;
        }

        @Override
        protected boolean handleMessage(Message msg) {
            if (msg.what == 0x1){
                mRunning = false;
                final MSmartDataCallback<List<Bundle>> callback = mCallback;
                final List<Bundle> tmpData  =new ArrayList<>();
                tmpData.addAll(dataList);
                if (callback!=null){
                    if (isMainThread()){
                        callback.onComplete(tmpData);
                    }else{
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(tmpData);
                            }
                        });
                    }
                }
            }
            return true;
        }
        private DeviceBroadcastManager.DeviceBroadcastListener mDeviceBroadcastListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
            @Override
            public void onScanStart() {
                mRunning = true;
                mMainHandler.sendEmptyMessageDelayed(1, INTEVAL);
                mSNList.clear();
                dataList.clear();
            }

            @Override
            public void onReceiveDevice(DeviceScanResult scanResultDevice) {
                if (mRunning&&!mSNList.contains(scanResultDevice.getDeviceSN())){
                    mSNList.add(scanResultDevice.getDeviceSN());
                    dataList.add(convertScanresultToBundle(scanResultDevice));
                }
            }

            @Override
            public void onScanComplete() {
            }
        };

        /**
         * Returns null for a null result. Otherwise the type byte becomes a hex string and the
         * subtype short is split into bytes and hex-encoded before ConvertUtils turns the Device
         * into a Bundle.
         */
        private Bundle convertScanresultToBundle(DeviceScanResult data) {
            return data!=null? ConvertUtils.convertDeviceToBundle(new Device(
                    data.getDeviceSN(),
                    data.getDeviceID(),
                    Utils.getDeviceName(data),
                    data.getDeviceSSID(),
                    Util.byteToHexString(data.getDeviceType()),
                    Util.bytesToHexString(Util.shortToByte(data.getDeviceSubType())),
                    data.getProtocolVersion()),true,false):null;
        }
    }
    /**
     * obtainMessage takes the Message from the pool already targeted at mMainHandler, so callers
     * only need to send it.
     */
    protected Message getStepMessage(int stepWhat, int stepIndex, int retryTime) {
        return mMainHandler.obtainMessage(stepWhat, stepIndex, retryTime);
    }
    /**
     * Copies fields instead of keeping msg itself, because the Looper recycles msg once
     * handleMessage returns; callbacks that fire later would otherwise read reused values. One
     * Message object is reused for the whole run.
     */
    private void copyMessage(Message msg){
        if (mCurStepMsg ==null){
            mCurStepMsg = new Message();
        }
        mCurStepMsg.what = msg.what;
        mCurStepMsg.arg1 = msg.arg1;
        mCurStepMsg.arg2 = msg.arg2;
        mCurStepMsg.obj = msg.obj;
    }

    /**
     * Reports only when step exceeds the highest step reported so far. For example, after step 3 a
     * 4610 restart re-enters steps 1 and 2, those calls return silently, and step 4 is the next
     * one reported. The step name sent is the enum's ordinal.
     */
    private void notifyConfigProgressUpdate(int step, MSmartDeviceConfigStep configStep, int totalStep){
        LogUtils.i("Step:"+step+"  des: "+configStep.toString()+"-- "+configStep.ordinal());
        if (step >mCurStep){
            mCurStep = step;
            mTotalStep = totalStep;
            if (mCallback!=null){
                Bundle extraData = new Bundle();
                extraData.putInt("step_name", configStep.ordinal());
                mCallback.onStepChanged(mTotalStep, mCurStep, extraData);
            }
        }
    }

    /**
     * Reports the error and clears mRunning so startConfigureDevice can begin a new run.
     */
    private void notifyConfigFailed(MSmartErrorMessage errorMessage, boolean waitUser) {
        mRunning = false;
        if (mCallback!=null){
            mCallback.onError(errorMessage);
        }
    }
    /**
     * Clears mCurStepMsg as well as mRunning; the Bundle sent reflects everything the steps stored
     * in mDevice.
     */
    private void notifyConfigComplete(){
        mRunning = false;
        mCurStepMsg = null;
        if (mCallback!=null){
            mCallback.onComplete(ConvertUtils.convertDeviceToBundle(mDevice,true,true));
        }
    }

    /**
     * Dispatches one configuration step per message. Each case starts asynchronous work whose
     * callback posts the next step with arg1 plus one, giving the order find, connect, write ID,
     * basic info, bind, then what 15 for completion.
     */
    class ConfigStepCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after failure or completion are ignored here, which discards
            // steps still queued by async callbacks.
            if (mRunning) {
                copyMessage(msg);
                LogUtils.d("handleMessage mCurStepMsg what:" + mCurStepMsg.what + " arg1:" + mCurStepMsg.arg1 + " arg2:" + mCurStepMsg.arg2 + " msg what:" + msg.what+" arg1:"+msg.arg1+" arg2:"+msg.arg2);

                switch (msg.what) {
                    /**
                     * Step 1： 在局域网内寻找设备
                     */
                    case MSG_FIND_DEVICE_IN_ROUTER:
                        LogUtils.i("MSG_FIND_DEVICE_IN_ROUTER msg.arg2: " + msg.arg2 + " nsg.what:" + msg.what);
                        notifyConfigProgressUpdate(1, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER, mTotalStep);
                        // A scan result is accepted when its SSID matches mDeviceSSID, ignoring
                        // case.
                        FindLanDeviceTask task = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter(){

                            @Override
                            public boolean accept(DeviceScanResult scanResult) {
                                return  scanResult.getDeviceSSID().equalsIgnoreCase(mDeviceSSID);
                            }

                        },5000);

                        task.setCallback(new MSmartDataCallback<DeviceScanResult>() {
                            @Override
                            public void onError(MSmartErrorMessage errMsg) {
                                LogUtils.i("Find device in router failed!");
                                notifyConfigFailed(errMsg, false);
                            }

                            @Override
                            public void onComplete(DeviceScanResult data) {
                                LogUtils.i("Find device in router success!");
                                // The scan result is kept for its IP, port and device type, which
                                // steps 2 and 4 read.
                                mDeviceScanResult = data;
                                mDevice.setDeviceSN(data.getDeviceSN());
                                mDevice.setDeviceID(data.getDeviceID());
                                // The retry budget in arg2 passes through unchanged, so a restart
                                // from step 3 keeps its decremented count.
                                mMainHandler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, mCurStepMsg.arg1 + 1, mCurStepMsg.arg2), 0);
                            }
                        });
                        // The search runs on the shared AsyncTask pool; the main thread returns at
                        // once, and the callback drives the next step by message.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                        break;

                    /**
                     * Step 2： 与设备建立局域网连接
                     */
                    case MSG_CONNECT_DEVICE:
                        notifyConfigProgressUpdate(2, MSmartDeviceConfigStep.CONNECT_DEVICE, mTotalStep);
                        // The channel is looked up by the SN and ID that step 1 copied into
                        // mDevice.
                        DeviceChannel lanDeviceChannel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(mDevice);
                        DeviceChannel.LanDeviceChannelListener listener = new DeviceChannel.LanDeviceChannelListener() {

                            @Override
                            public void onConnected(DeviceChannel lanDeviceChannel) {
                                LogUtils.i("Connect device success!");
                                mLanDeviceChannel = lanDeviceChannel;
                                // The listener removes itself on the first connect, so a later
                                // reconnect of the same channel does not start step 3 again.
                                mLanDeviceChannel.removeDeviceChannelListener(this);
                                mMainHandler.sendMessageDelayed(getStepMessage(MSG_WRITE_ID, mCurStepMsg.arg1 + 1, mCurStepMsg.arg2), 0);
                            }

                            @Override
                            public void onDisconnected(DeviceChannel lanDeviceChannel) {
                                // Clearing the field makes steps 3 and 4 fail with 4612 if the
                                // channel drops before they run.
                                mLanDeviceChannel = null;
                            }

                            @Override
                            public void onConnectFailed(DeviceChannel lanDeviceChannel, int errorCode) {
                                lanDeviceChannel.removeDeviceChannelListener(this);
                                LogUtils.i("Connect device failed!");
                                notifyConfigFailed(new MSmartErrorMessage(errorCode, "Connect device failed", null), false);
                            }
                        };
                        // Registering before updateIpAndPort means the listener is already in
                        // place when the channel acts on the new address.
                        lanDeviceChannel.registerDeviceChannelListener(listener);
                        lanDeviceChannel.updateIpAndPort(mDeviceScanResult.getDeviceIP(),mDeviceScanResult.getDevicePort());
                        break;

                    /**
                     * Step 3： 写入设备ID
                     */
                    case MSG_WRITE_ID:
                        notifyConfigProgressUpdate(3, MSmartDeviceConfigStep.WRITE_DEVICE_ID, mTotalStep);
                        if (mConfigVersion ==2){
                            mMainHandler.sendMessage(getStepMessage(MSG_GET_A0, msg.arg1 + 1, 0));
                        }else if (Utils.createDeviceId(null,null).equals(mDevice.getDeviceID())|| mDevice.getDeviceID().equals("0")) {
                            if (mLanDeviceChannel != null && mLanDeviceChannel.isConnected()) {
                                // The new ID is built from the device SN and type.
                                WriteDeviceIDRequest commandRequest = new WriteDeviceIDRequest(mDevice.getDeviceSN(), Utils.createDeviceId(mDevice.getDeviceSN(), mDevice.getDeviceType()));
                                TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 67, (short) -32701, WifiDatagram.createMessageID(), commandRequest.toBytes());
                                request.setNeedResponse(true);
                                mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver(WriteDeviceIDResult.class), new TransportCallback<WriteDeviceIDResult>() {

                                    @Override
                                    protected void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
                                        String deviceId = response.getResult().getDeviceID();
                                        // A 12-character reply is taken as hex and converted with
                                        // hexToDecString before storing, so mDevice and the
                                        // channel hold the same converted ID.
                                        if (deviceId.length() == 12) {
                                            deviceId = Util.hexToDecString(deviceId);
                                        }
                                        mDevice.setDeviceID(deviceId);
                                        mLanDeviceChannel.setDeviceID(deviceId);
                                        LogUtils.i("Write device id success: " + response.getResult().getDeviceID() + " => " + mDevice.getDeviceID());
                                        // Step 4 gets a fresh budget of 5.
                                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_GET_A0, mCurStepMsg.arg1 + 1, 5), 0);
                                    }

                                    @Override
                                    protected void onResponseFailure(int errCode, String errMsg, Bundle extraData) {
                                        // With the initial budget of 5, the flow can restart up to
                                        // five times: arg2 goes 5, 4, 3, 2, 1, 0, and a 4610 at 0
                                        // fails the run.
                                        if (errCode == 4610 && mCurStepMsg.arg2 > 0) {
                                            // Error 4610 restarts the flow from the LAN search
                                            // while retries remain, keeping the current step
                                            // index, so reported progress does not move backwards.
                                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_FIND_DEVICE_IN_ROUTER, mCurStepMsg.arg1, mCurStepMsg.arg2 - 1), 0);
                                        } else {
                                            LogUtils.i("Write device id failed: " + errMsg);
                                            notifyConfigFailed(new MSmartErrorMessage(errCode, errMsg, extraData), false);
                                        }
                                    }
                                });
                            } else {
                                LogUtils.i("Write device id failed: Device not connected!");
                                notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);
                            }
                        } else {
                            LogUtils.i("No need write device id: " + mDevice.getDeviceID());
                            // arg2 is set to 2 here, but step 4 does not read its budget.
                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_GET_A0, msg.arg1 + 1, 0x2), 0);
                        }
                        break;
                    /**
                     * Step 4：获取设备基础信息
                     */
                    case MSG_GET_A0:
                        notifyConfigProgressUpdate(4, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO, mTotalStep);
                        if (mConfigVersion == 2){
                            mMainHandler.sendMessage(getStepMessage(MSG_ADD_DEVICE, msg.arg1 + 1,  0));
                        }else if (mLanDeviceChannel != null && mLanDeviceChannel.isConnected()) {
                            // The request uses the device type from the step 1 scan result.
                            DeviceCommandRequest commandRequest = new DeviceCommandRequest(mDeviceScanResult.getDeviceType(), UartDatagram.createMessageID(), (byte) 0xA0, new byte[19]);
                            TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 32, (short) -32736, WifiDatagram.createMessageID(), commandRequest.toBytes());
                            request.setNeedResponse(true);
                            mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver(GetA0InfoResult.class), new TransportCallback<GetA0InfoResult>() {

                                @Override
                                protected void onResponseSuccess(TransportResponse<GetA0InfoResult> response) {
                                    // Type is stored as a hex string, and subtype as the decimal
                                    // string of shortToInt.
                                    mDevice.setDeviceType(Util.byteToHexString(response.getResult().getDeviceType()));
                                    short subType = response.getResult().getDeviceSubType();
                                    mDevice.setDeviceSubtype(Util.shortToInt(subType) + "");
                                    LogUtils.i("Get device basic info success,deviceType: " + mDevice.getDeviceType() + "  subType: " + mDevice.getDeviceSubtype());
                                    mMainHandler.sendMessageDelayed(getStepMessage(MSG_ACTIVE_DEVICE, mCurStepMsg.arg1 + 1, 0), 0);
                                }

                                @Override
                                protected void onResponseFailure(int errCode, String errMsg, Bundle extraData) {
                                    // 4610 is not fatal at this step: binding goes ahead, and
                                    // mDevice keeps whatever type and subtype it already had.
                                    if (errCode == 4610) {
                                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_ACTIVE_DEVICE, mCurStepMsg.arg1 + 1, 0), 0);
                                    } else {
                                        LogUtils.i("Get device basic info failed!");
                                        notifyConfigFailed(new MSmartErrorMessage(errCode, errMsg, extraData), false);
                                    }
                                }
                            });
                        } else {
                            LogUtils.i("Get device basic info failed: Device not connected");
                            notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        }
                        break;

                    /**
                     * Step 6：激活设备
                     */
                    case MSG_ACTIVE_DEVICE:
                        notifyConfigProgressUpdate(5, MSmartDeviceConfigStep.ACTIVE_DEVICE, mTotalStep);
                        //绑定设备到云端
                        MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_BIND_DEVICE, "Bind Device");
                        // The bundle carries the family ID, the Device filled in by earlier steps
                        // and the step 1 scan result to the binding handler.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("familyId", familyId);
                        bundle.putSerializable("device", mDevice);
                        bundle.putSerializable("deviceScanResult", mDeviceScanResult);
                        event.setExtraData(bundle);
                        // dispatchInternalEvent returns its result synchronously; a null result or
                        // error code 0 counts as success, and any other code fails the run.
                        MSmartErrorMessage errorMessage = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                        LogUtils.i("Bind device on server ! " + errorMessage);
                        if (errorMessage!=null&&errorMessage.getErrorCode()!=0) {
                            notifyConfigFailed(errorMessage,false);
                        } else {
                            // Completion goes through the handler as message 15, so it runs after
                            // messages already queued and only while mRunning is still true.
                            mMainHandler.sendEmptyMessage(15);
                        }
                        break;
                    //配置完成
                    case 15:
                        notifyConfigComplete();
                        break;
                    default:
                        LogUtils.w(TAG, "should not be here!!! msg.what:" + msg.what);
                        break;
                }
            }

            // Always reports the message handled, including ignored and unknown ones.
            return true;
        }
    }
}
