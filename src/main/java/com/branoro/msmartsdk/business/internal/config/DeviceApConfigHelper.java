/*
 * Drives one device through soft-AP network setup as a chain of Handler messages on the main
 * looper. In each message, what names the step, arg1 holds the progress number and arg2 the
 * retries left. ConfigStepCallback runs the first four steps: enable Wi-Fi, join the router, join
 * the device's AP and find the device there. After that it passes each message to
 * NormalConfigStepCallback or ThirdGenerationConfigStepCallback, chosen from the device's UDP
 * version. Async tasks and transport callbacks post the next step, retry, or end the run.
 * mRunning, mWaitingUser and the saved mCurStepMsg are the shared state that stop and resume act
 * on.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.request.DeviceCommandRequest;
import com.branoro.msmartsdk.access.local.request.SwitchAPToSTARequest;
import com.branoro.msmartsdk.access.local.request.WifiConfigRequest;
import com.branoro.msmartsdk.access.local.request.WriteDeviceIDRequest;
import com.branoro.msmartsdk.access.local.request.WriteWifiCfgRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.access.local.response.SwitchAPToSTAResult;
import com.branoro.msmartsdk.access.local.response.WifiConfigResult;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.access.local.response.WriteWifiCfgResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.branoro.msmartsdk.access.EventCode;

/**
 * AP模式的配网流程步骤编排
 * 单例模式的配网实现中，任何时候只允许配网一个设备
 */
public class DeviceApConfigHelper implements ErrorCode {

    private static final String TAG = DeviceApConfigHelper.class.getSimpleName();

    /**
     * Code carried by the error passed to onError when the router's parsed security type is
     * neither open, WEP nor PSK in the normal flow's Wi-Fi write step.
     */
    public static final int ERROR_CODE_NOT_SUPPORT_ROUTER = -3; // 路由器不支持

    /**
     * Retry budgets stored in a step message's arg2: the number of extra attempts after the first.
     * For a step whose failure handler checks arg2, RETRY_LESS gives up to three tries in all, and
     * retryStep spends one per failure.
     */
    public static final int RETRY_NONE = 0;
    public static final int RETRY_LESS = 2;
    public static final int RETRY_MORE = 5;
    public static final int RETRY_MOST = 15;

    /**
     * Delay in milliseconds for every sendMessageDelayed call here, so a "delayed" step is simply
     * queued behind messages already pending.
     */
    public static final int MSG_DELAY = 0;
    /**
     * Step codes carried in Message.what. Codes 1 to 4 are handled by ConfigStepCallback itself
     * and later codes by the flow it delegates to. MSG_CONFIG_DEVICE_COMPLETE is posted with
     * sendEmptyMessage, so it carries no step number or retries.
     */
    public static final int MSG_ENABLE_WIFI = 1;
    public static final int MSG_CONNECT_ROUTER = 2;
    public static final int MSG_CONNECT_AP = 3;
    public static final int MSG_FIND_DEVICE_IN_AP = 4;
    public static final int MSG_CONNECT_DEVICE = 5;
    public static final int MSG_WRITE_ID = 6;
    public static final int MSG_GET_A0 = 7;
    public static final int MSG_WRITE_WIFI_CONFIG = 8;
    public static final int MSG_SWITCH_AP_TO_STA = 9;
    public static final int MSG_RECONNECT_ROUTER = 10;
    public static final int MSG_FIND_DEVICE_IN_ROUTER = 11;
    public static final int MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN = 12;
    public static final int MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN = 13;
    public static final int MSG_ACTIVE_DEVICE = 14;
    public static final int MSG_CONFIG_DEVICE_COMPLETE = 15;


    /**
     * Static single-thread pool used only for the router-side search in the normal flow, so such
     * searches run one after another instead of on AsyncTask's shared pool.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Credentials of the device's own access point, replaced on each start. An empty security
     * string is replaced with "WPA" before parseCapability turns it into a SecurityType.
     */
    private String mDeviceSSID;
    private String mDevicePassword;

    /**
     * Home router details: SSID and password are used to join the router and are written to the
     * device; the BSSID is sent only in the third-generation WifiConfigRequest.
     */
    private String mRouterSSID;
    private String mRouterBSSID;
    private String mRouterPassword;

    private String mDeviceSecurityParams;
    private String mRouterSecurityParams;

    private Context mContext;
    /**
     * Device record built up across steps from scan results, device replies and the bind response;
     * onComplete receives it converted to a Bundle.
     */
    private Device mDevice;
    private DeviceScanResult mDeviceScanResult; // 扫描到的设备信息

    /**
     * Local channel to the device. It is set when the connect step succeeds and cleared by the
     * disconnect listener; later steps check that it is non-null and connected before sending.
     */
    private DeviceChannel mLanDeviceChannel;

    /**
     * True while a run is paused on a failure the user can act on, such as a Wi-Fi join that
     * failed; mRunning is then false and resumeConfigureDevice may replay mCurStepMsg. Both flags
     * are volatile so changes are seen across threads.
     */
    private volatile boolean mWaitingUser;
    /**
     * True from start until completion, stop or failure. handleMessage drops every message while
     * it is false, which is how callbacks arriving after a stop take no effect.
     */
    private volatile boolean mRunning;

    private final Handler mMainHandler;

    /**
     * Copy of the last step message handled. Failure handlers read its arg2 for retries left and
     * its arg1 to number the next step; stop removes pending messages with its what, and resume
     * replays it.
     */
    private Message mCurStepMsg;
    /**
     * Highest step number reported to the callback, reset to 0 on each start, with the total
     * reported beside it.
     */
    private int mCurStep;
    private int mTotalStep;

    private MSmartStepDataCallback<Bundle> mCallback;

    private int mConfigVersion; //设备配网的版本

    /**
     * Single helper through which every request is sent on the device channel; each call supplies
     * its own resolver for parsing the reply.
     */
    private final TransportHelper mTransportHelper = new TransportHelper();

    /**
     * Random code from the params in two forms. The bytes go into the third-generation Wi-Fi
     * config request; the string is matched against LAN scan results and handed to the WAN search.
     */
    private byte[] mRandomCodeArray;
    private String mRandomCodeStr = "";

    /**
     * True when the device SSID maps to the gateway type. In the third-generation flow it changes
     * the LAN match rule, skips pushing the scanned address to the channel and skips server
     * binding.
     */
    private boolean mIsGateway = false;
    /**
     * Searches live during the parallel WAN/LAN step. Each is nulled once it reports, and
     * findRandomResult uses these nulls to tell when both sides have failed.
     */
    private FindLanDeviceTask mFindLanDeviceTask;
    private FindWanDeviceTask mFindWanDeviceTask;
    private String mGatewayID;  //网关id
    /**
     * House and message IDs are passed unchanged to bindDeviceB2B in both activation steps.
     */
    private String mHouseID;   //房屋id
    private String mMsgID;    //消息 id

    private static DeviceApConfigHelper sInstance;

    /**
     * The handler is bound to the main looper, so every step message is handled on the main thread
     * through ConfigStepCallback.
     */
    private DeviceApConfigHelper() {
        mMainHandler = new Handler(Looper.getMainLooper(), new ConfigStepCallback());
    }

    /**
     * Lazily creates the one shared instance; synchronized so that two first calls cannot both
     * create one.
     */
    public static synchronized DeviceApConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceApConfigHelper();
        }

        return sInstance;
    }

    /**
     * 配置设备
     */
    public synchronized boolean startConfigDevice(Context context, DeviceApConfigParams params, MSmartStepDataCallback<Bundle> callback) {
        // Returns false and changes nothing while a run is active. A run paused for the user has
        // mRunning false, so it is stopped here and replaced by the new run.
        if (!mRunning) {

            if (mWaitingUser) {
                stopConfigDevice();
            }

            // The application context is kept rather than the one passed in, so the long-lived
            // singleton does not hold a shorter-lived context.
            mContext = context.getApplicationContext();

            mCallback = callback;

            mDeviceSSID = params.getDeviceSSID();
            mDevicePassword = params.getDevicePassword();
            mDeviceSecurityParams = params.getDeviceSecurityParams();

            if (TextUtils.isEmpty(mDeviceSecurityParams)) {
                mDeviceSecurityParams = "WPA";
            }

            mRouterSSID = params.getRouterSSID();
            mRouterBSSID = params.getRouterBSSID();
            mRouterPassword = params.getRouterPassword();
            mRouterSecurityParams = params.getRouterSecurityParams();

            mRandomCodeArray = params.getRandomCodeArray();
            mRandomCodeStr = params.getRandomCodeStr();
            mGatewayID = params.getGateway();
            mHouseID = params.getHouseID();
            mMsgID = params.getMsgID();

            // A fresh Device for each run; only the SSID is known now, and the rest comes from
            // scans, device replies and the server.
            mDevice = new Device();
            mDevice.setDeviceSSID(mDeviceSSID);

            //初始化路由信息
            SstInitManager.getInstance().initWifiInfo(mRouterSSID, mRouterPassword);

            mIsGateway = isGateway(mDeviceSSID);

            // State is reset before the first message. mCurStep 0 lets step 1 be reported, and
            // mTotalStep 12 stands until the find-in-AP step picks the flow. Clearing the search
            // fields keeps findRandomResult from acting on a previous run's tasks.
            mRunning = true;
            mCurStep = 0;
            mTotalStep = 12;
            mFindLanDeviceTask = null;
            mFindWanDeviceTask = null;

            LogUtils.i(TAG, "start configure device : params = " + params.toString() + " mIsGateway:" + mIsGateway);

            // The run starts at MSG_ENABLE_WIFI as step 1 with no retries; every later step is
            // driven by messages posted from task callbacks.
            mMainHandler.sendMessage(getStepMessage(MSG_ENABLE_WIFI, 1, RETRY_NONE));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the device type from the SSID with Util.getDeviceTypeFromSSID and tests it against 22;
     * startConfigDevice stores the result in mIsGateway.
     */
    private boolean isGateway(String deviceSSID) {
        int type = Util.getDeviceTypeFromSSID(deviceSSID);
        // 22 为网关设备类型
        return type == 22 ? true : false;
    }

    /**
     * resume operation...
     *
     * @return true if success otherwise false.
     */
    public synchronized boolean resumeConfigureDevice() {
        // There is nothing to replay if no step has run yet or the last run completed, because
        // notifyConfigComplete clears mCurStepMsg.
        if (mCurStepMsg == null) {
            return false;
        }
        LogUtils.i(TAG, "resumeConfigureDevice what:" + mCurStepMsg.what + " arg1:" + mCurStepMsg.arg1);
        // Only a run paused by notifyConfigFailed with stopAndWaitingUser resumes; a run stopped
        // outright has mWaitingUser false and gets false here. The saved step is sent as a copy so
        // mCurStepMsg stays owned by this class and is not recycled by the queue. Its arg2 is what
        // the step had left, e.g. 0 for a router join posted with RETRY_NONE, so the replay gets
        // one attempt.
        if (mWaitingUser && mCurStepMsg != null) {
            mWaitingUser = false;
            mRunning = true;

            Message msg = mMainHandler.obtainMessage();
            msg.copyFrom(mCurStepMsg);
            mMainHandler.sendMessage(msg);
        } else {
            return false;
        }

        return true;
    }

    /**
     * 停止配置设备
     */
    public synchronized void stopConfigDevice() {
        // State is cleared only if a run is active or paused. Only pending messages with the
        // current step's what are removed; any other message that still arrives is dropped by
        // handleMessage, since mRunning is now false.
        if (mRunning || mWaitingUser) {
            mRunning = false;
            mWaitingUser = false;

            if (mCurStepMsg != null) {
                mMainHandler.removeMessages(mCurStepMsg.what);
            }
        }

        LogUtils.w(TAG, "stop confiugre");
    }


    /**
     * 配置完成
     */
    private void notifyConfigComplete() {
        // onComplete fires only for a running flow, so a stopped run never reports success.
        // Clearing mCurStepMsg afterwards makes any later resume return false.
        if (mRunning) {
            mRunning = false;
            if (mCallback != null) {
                mCallback.onComplete(ConvertUtils.convertDeviceToBundle(mDevice, true, true));
            }
        }

        mWaitingUser = false;
        mCurStepMsg = null;
    }

    /**
     * 配置出错
     */
    private void notifyConfigFailed(MSmartErrorMessage errorMessage, boolean stopAndWaitingUser) {
        // With stopAndWaitingUser the error is marked as needing user action and the run pauses,
        // with mCurStepMsg kept for resume; otherwise the run is stopped. onError fires only while
        // running, so a failure arriving after a stop is silent.
        if (stopAndWaitingUser) {
            errorMessage.setUserOperate(true);
        }
        if (mRunning) {
            if (mCallback != null) {
                mCallback.onError(errorMessage);
            }
        }

        if (!stopAndWaitingUser) {
            stopConfigDevice();
        } else {
            mRunning = false;
            mWaitingUser = true;
        }
    }

    /**
     * Joins the outcomes of the parallel LAN and WAN searches; it is synchronized because both
     * searches report into it. The first success wins: its SN, name, type, subtype and ID are
     * copied onto mDevice, both searches are cancelled, and MSG_ACTIVE_DEVICE is posted as step
     * 11.
     */
    private synchronized void findRandomResult(boolean isSuccess, boolean isLan, Device device, MSmartErrorMessage message) {
        LogUtils.i("findRandomResult success:" + isSuccess + " isLan：" + isLan + " device:" + device + " errorMessage:" + message);

        if (isSuccess) {
            if (device != null) {
                mDevice.setDeviceName(device.getDeviceName());
                mDevice.setDeviceSN(device.getDeviceSN());
                mDevice.setDeviceType(device.getDeviceType());
                mDevice.setDeviceSubtype(device.getDeviceSubtype());
                mDevice.setDeviceID(device.getDeviceID());
            }

            if (mFindLanDeviceTask != null) {
                mFindLanDeviceTask.cancel();
                mFindLanDeviceTask = null;
            }

            if (mFindWanDeviceTask != null) {
                mFindWanDeviceTask.cancel();
                mFindWanDeviceTask = null;
            }

            LogUtils.i("findRandomResult sendMessage MSG_ACTIVE_DEVICE");
            mMainHandler.sendMessage(getStepMessage(MSG_ACTIVE_DEVICE, 11, RETRY_NONE));
        } else {
            // pending records whether the reporting side was still live. A report from a task
            // already cleared, such as one cancelled after the other side succeeded, leaves
            // pending false and changes nothing.
            boolean pending = isLan ? mFindLanDeviceTask != null : mFindWanDeviceTask != null;
            // Example: the LAN search fails first while the WAN search runs. Only
            // mFindLanDeviceTask is cleared and the run keeps waiting. When the WAN search later
            // fails, both fields are null and the run fails with the WAN error.
            if (isLan) {
                if (mFindLanDeviceTask != null) {
                    mFindLanDeviceTask.cancel();
                    mFindLanDeviceTask = null;
                }
            } else {
                if (mFindWanDeviceTask != null) {
                    mFindWanDeviceTask.cancel();
                    mFindWanDeviceTask = null;
                }
            }

            //如果都失败 则通知失败
            if (pending && (mFindLanDeviceTask == null && mFindWanDeviceTask == null)) {
                LogUtils.i("findRandomResult notifyConfigFailed");
                notifyConfigFailed(message, false);
            }
        }
    }

    /**
     * A step is reported only when its number is above the last one reported, so retries, replays
     * and the return to MSG_CONNECT_DEVICE at the same number send nothing. step_name is the
     * enum's ordinal. Every caller passes mTotalStep as total, so the total changes only where the
     * find-in-AP step sets it.
     */
    private void notifyConfigProgressUpdate(int step, MSmartDeviceConfigStep configStep, int total) {
        LogUtils.i("Step:" + step + "  des: " + configStep.toString() + "-- " + configStep.ordinal());

        if (step > mCurStep) {
            mCurStep = step;
            mTotalStep = total;
            if (mCallback != null) {
                Bundle extraData = new Bundle();
                extraData.putInt("step_name", configStep.ordinal());
                mCallback.onStepChanged(mTotalStep, mCurStep, extraData);
            }
        }
    }

    /**
     * Spends one retry: it lowers arg2 on the saved copy and reposts the same what and arg1 with
     * the lower count, which handleMessage then copies back. Example: find-in-AP posted with
     * RETRY_MORE reposts with 4, 3, 2, 1 and 0, so it gets six attempts before notifyConfigFailed.
     */
    private void retryStep() {
        LogUtils.e(TAG, "retryStep");
        mCurStepMsg.arg2--;

        Message msg = getStepMessage(mCurStepMsg.what, mCurStepMsg.arg1, mCurStepMsg.arg2);
        mMainHandler.sendMessageDelayed(msg, MSG_DELAY);
    }

    /**
     * Packs a step as what = step code, arg1 = progress number, arg2 = retries left, using the
     * handler's message pool.
     */
    protected Message getStepMessage(int what, int step, int retryCount) {
        Message msg = mMainHandler.obtainMessage(what, step, retryCount);

        return msg;
    }

    /**
     * Fields are copied into a Message this class owns, because the dispatched message is recycled
     * once handleMessage returns. Retry, stop and resume read this copy.
     */
    private void copyMessage(Message src) {
        if (mCurStepMsg == null) {
            mCurStepMsg = new Message();
        }
        mCurStepMsg.what = src.what;
        mCurStepMsg.arg1 = src.arg1;
        mCurStepMsg.arg2 = src.arg2;
        mCurStepMsg.obj = src.obj;
    }

    /**
     * 配网步骤回调
     */
    class ConfigStepCallback implements Handler.Callback {

        /**
         * Flow chosen for step 5 onward. It is cleared on MSG_ENABLE_WIFI so a new run does not
         * reuse the last run's choice, and set when the device is found in its AP.
         */
        private Handler.Callback mDeviceConfigCallback;

        @Override
        public boolean handleMessage(Message msg) {

            // Messages are dropped once the run is stopped, paused or finished, so late task
            // callbacks start no new work.
            if (!mRunning) {
                return true;
            }

            // The step is saved before dispatch so that its callbacks can read the step number and
            // retries left.
            copyMessage(msg);

            LogUtils.d("handleMessage mCurStepMsg what:" + mCurStepMsg.what + " arg1:" + mCurStepMsg.arg1 + " arg2:" + mCurStepMsg.arg2
                    + " msg what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);

            switch (msg.what) {
                case MSG_ENABLE_WIFI: {
                    notifyConfigProgressUpdate(msg.arg1, MSmartDeviceConfigStep.ENABLE_WIFI, mTotalStep);

                    mDeviceConfigCallback = null;

                    // Turns Wi-Fi on with a 5000 timeout. On success the router join is posted as
                    // the next step number with no retries.
                    EnableWifiTask enableWifiTask = new EnableWifiTask(mContext, 5000);
                    enableWifiTask.setCallback(new MSmartCallback() {
                        @Override
                        public void onComplete() {
                            LogUtils.i("Enable Wifi Success");
                            mMainHandler.sendMessage(getStepMessage(MSG_CONNECT_ROUTER, mCurStepMsg.arg1 + 1, RETRY_NONE));
                        }

                        @Override
                        public void onError(MSmartErrorMessage error) {
                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Enable Wifi failed, retry :" + mCurStepMsg.arg2);

                                retryStep();
                            } else {
                                LogUtils.i("Enable Wifi failed");
                                notifyConfigFailed(error, false);
                            }
                        }
                    });

                    // Tasks run on AsyncTask's shared pool. Their callbacks drive the flow by
                    // posting to mMainHandler or by calling retryStep or notifyConfigFailed.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(enableWifiTask);

                    break;
                }
                case MSG_CONNECT_ROUTER:

                    notifyConfigProgressUpdate(msg.arg1, MSmartDeviceConfigStep.CONNECT_ROUTER, mTotalStep);

                    // The password goes to the task in an extras Bundle, and the security type is
                    // parsed from the router's security string. A final failure pauses the run for
                    // the user with the router SSID attached to the error.
                    Bundle extraData = new Bundle();
                    extraData.putString("password", mRouterPassword);

                    WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(mRouterSecurityParams);

                    ConnectWifiTask connectRouterTask = new ConnectWifiTask(mContext, 30000, mRouterSSID, securityType, extraData);

                    connectRouterTask.setNeedReConnected(false);
                    connectRouterTask.setCallback(new MSmartCallback() {
                        @Override
                        public void onComplete() {
                            LogUtils.i("Connect router success");

                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_CONNECT_AP, mCurStepMsg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                        }

                        @Override
                        public void onError(MSmartErrorMessage error) {
                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Connect router failed, retry :" + mCurStepMsg.arg2);

                                retryStep();
                            } else {
                                LogUtils.i("Connect router failed");

                                Bundle extraData = new Bundle();
                                extraData.putString("ssid", mRouterSSID);
                                error.setExtras(extraData);
                                notifyConfigFailed(error, true);
                            }
                        }
                    });

                    AsyncTask.THREAD_POOL_EXECUTOR.execute(connectRouterTask);
                    break;
                case MSG_CONNECT_AP: {
                    // Here the step number is fixed at 3 rather than taken from arg1. The AP is
                    // joined with the device's own password and security type; a final failure
                    // pauses for the user with the device SSID attached.
                    notifyConfigProgressUpdate(3, MSmartDeviceConfigStep.CONNECT_DEVICE_AP, mTotalStep);

                    LogUtils.d(TAG, "MSG_CONNECT_AP mDeviceSSID:" + mDeviceSSID);
                    Bundle extraData1 = new Bundle();
                    extraData1.putString("password", mDevicePassword);

                    WifiMonitor.SecurityType securityType1 = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(mDeviceSecurityParams);
                    ConnectWifiTask connectAPTask = new ConnectWifiTask(mContext, 30000, mDeviceSSID, securityType1, extraData1);
                    connectAPTask.setNeedReConnected(false);
                    connectAPTask.setCallback(new MSmartCallback() {
                        @Override
                        public void onComplete() {
                            LogUtils.i("Connect ap success");

                            // The search inside the AP gets RETRY_MORE extra attempts.
                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_FIND_DEVICE_IN_AP, mCurStepMsg.arg1 + 1, RETRY_MORE), MSG_DELAY);
                        }

                        @Override
                        public void onError(MSmartErrorMessage error) {
                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Connect ap failed, retry :" + mCurStepMsg.arg2);
                                retryStep();
                            } else {
                                LogUtils.i("Connect ap failed");

                                Bundle extraData = new Bundle();
                                extraData.putString("ssid", mDeviceSSID);
                                error.setExtras(extraData);
                                notifyConfigFailed(error, true);
                            }
                        }
                    });

                    AsyncTask.THREAD_POOL_EXECUTOR.execute(connectAPTask);
                    break;
                }
                case MSG_FIND_DEVICE_IN_AP: {
                    LogUtils.i("MSG_FIND_DEVICE_IN_AP msg.arg2：" + msg.arg2 + " what:" + msg.what);

                    notifyConfigProgressUpdate(4, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP, mTotalStep);

                    // Scans for 5000 for a device whose reported SSID equals the configured one,
                    // ignoring case.
                    FindLanDeviceTask findDevInAPTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(DeviceScanResult scannedDevice) {
                            return scannedDevice.getDeviceSSID().equalsIgnoreCase(mDeviceSSID);
                        }

                    }, 5000);
                    findDevInAPTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
                        @Override
                        public void onError(MSmartErrorMessage error) {
                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Find device in ap failed, retry :" + mCurStepMsg.arg2);

                                retryStep();
                            } else {
                                LogUtils.i("Find device in ap failed");

                                notifyConfigFailed(error, false);
                            }
                        }

                        @Override
                        public void onComplete(DeviceScanResult result) {
                            LogUtils.i("Find device in ap success!");

                            // The scan result is kept for its IP, port and type. Name, SN and ID
                            // are copied to mDevice, and type and subtype are written as hex
                            // strings.
                            mDeviceScanResult = result;

                            mDevice.setDeviceName(Utils.getDeviceName(result));
                            mDevice.setDeviceSN(result.getDeviceSN());
                            mDevice.setDeviceID(result.getDeviceID());
                            mDevice.setDeviceType(Util.byteToHexString(result.getDeviceType()));
                            mDevice.setDeviceSubtype(Util.bytesToHexString(Util.shortToByte(result.getDeviceSubType())));

                            // The UDP version picks the flow. Version 2 gets
                            // ThirdGenerationConfigStepCallback with 11 steps; 0, 1 and every
                            // other value get NormalConfigStepCallback with 12 steps. Each branch
                            // posts MSG_CONNECT_DEVICE with RETRY_LESS.
                            mConfigVersion = result.getUdpVersion();

                            if (mConfigVersion == 0x00 || (1 == mConfigVersion)) {
                                // 老版本配网
                                mDeviceConfigCallback = new NormalConfigStepCallback();

                                mMainHandler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, mCurStepMsg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                                mTotalStep = 12;
                            } else if (2 == mConfigVersion) {
                                mDeviceConfigCallback = new ThirdGenerationConfigStepCallback();
                                mMainHandler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, mCurStepMsg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                                mTotalStep = 11;
                            } else {
                                // 新版本配网
                                mDeviceConfigCallback = new NormalConfigStepCallback();
                                mMainHandler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, mCurStepMsg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                                mTotalStep = 12;
                            }


                        }
                    });
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(findDevInAPTask);
                    break;
                }
                default:
                    break;
            }

            // Messages from step 5 onward reach the chosen flow only through this call, since the
            // switch above has no case for them.
            if (mDeviceConfigCallback != null) {
                return mDeviceConfigCallback.handleMessage(msg);
            }
            return true;
        }
    }


    /**
     * Flow for UDP versions other than 2, in twelve steps: connect over LAN, write the ID if
     * needed, read basic info, write router Wi-Fi settings, switch the device to station mode,
     * rejoin the router, find the device there, then bind it on the server.
     */
    class NormalConfigStepCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_DEVICE: {

                    notifyConfigProgressUpdate(5, MSmartDeviceConfigStep.CONNECT_DEVICE, mTotalStep);

                    // The channel is looked up by the device's SN and ID. The listener advances
                    // the flow, and updateIpAndPort points the channel at the address from the AP
                    // scan.
                    DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(mDevice);
                    DeviceChannel.LanDeviceChannelListener channelListener = new DeviceChannel.LanDeviceChannelListener() {
                        @Override
                        public void onConnected(final DeviceChannel deviceChannel) {
                            LogUtils.i("Connect device success!");

                            // Heartbeat stays off while configuring and is turned back on before
                            // the station-mode switch. The listener removes itself so later
                            // connects of this channel do not post steps again.
                            deviceChannel.setHeartBeatEnable(false);
                            mLanDeviceChannel = deviceChannel;

                            mLanDeviceChannel.removeDeviceChannelListener(this);

                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_WRITE_ID, mCurStepMsg.arg1 + 1, RETRY_MORE), MSG_DELAY);
                        }

                        @Override
                        public void onDisconnected(DeviceChannel deviceChannel) {
                            // Clearing the field makes later steps' connected checks fail with
                            // "Device not connected" rather than send on a lost channel.
                            mLanDeviceChannel = null;
                        }

                        @Override
                        public void onConnectFailed(DeviceChannel deviceChannel, int errorCode) {
                            // The listener is removed before a retry because the retried step
                            // registers a new one.
                            deviceChannel.removeDeviceChannelListener(this);

                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Connect device failed, retry :" + mCurStepMsg.arg2);

                                retryStep();
                            } else {
                                LogUtils.i("Connect device failed!");
                                notifyConfigFailed(new MSmartErrorMessage(4613, "Connect device failed", null), false);
                            }
                        }
                    };

                    deviceChannel.registerDeviceChannelListener(channelListener);
                    deviceChannel.updateIpAndPort(mDeviceScanResult.getDeviceIP(), mDeviceScanResult.getDevicePort());

                    break;
                }
                case MSG_WRITE_ID: {
                    notifyConfigProgressUpdate(6, MSmartDeviceConfigStep.WRITE_DEVICE_ID, mTotalStep);

                    // Sets the SST TCP status for this SN to 0; MSG_RECONNECT_ROUTER sets it to 1.
                    setSstTcpStatus(mDevice.getDeviceSN(), 0);

                    if (2 == mConfigVersion) {
                        mMainHandler.sendMessage(getStepMessage(MSG_GET_A0, msg.arg1 + 1, RETRY_NONE));
                        break;
                    }

                    // An ID from the scan is kept unless it equals Utils.createDeviceId(null,
                    // null) or is "0". Only then is a new ID built from SN and type and written to
                    // the device, which first requires a connected channel.
                    if (!Utils.createDeviceId(null, null).equals(mDevice.getDeviceID()) && !mDevice.getDeviceID().equals("0")) {
                        LogUtils.i("No need write device id: " + mDevice.getDeviceID());
                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_GET_A0, msg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                    } else if (mLanDeviceChannel == null || !mLanDeviceChannel.isConnected()) {
                        if (mCurStepMsg.arg2 > 0) {
                            LogUtils.i("Write device failed, retry :" + mCurStepMsg.arg2);
                            retryStep();
                        } else {
                            LogUtils.i("Write device id failed: Device not connected!");
                            notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        }
                    } else {
                        WriteDeviceIDRequest requestData = new WriteDeviceIDRequest(mDevice.getDeviceSN(), Utils.createDeviceId(mDevice.getDeviceSN(), mDevice.getDeviceType()));
                        // The request is addressed with the channel's current device ID and needs
                        // a reply, which is parsed into WriteDeviceIDResult.
                        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 67, (short) -32701, WifiDatagram.createMessageID(), requestData.toBytes());
                        request.setNeedResponse(true);

                        mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver(WriteDeviceIDResult.class),
                                new TransportCallback<WriteDeviceIDResult>() {
                                    @Override
                                    protected void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
                                        String deviceId = response.getResult().getDeviceID();
                                        // 12 位的设备 id 为十六进制，转换为十进制
                                        if (deviceId.length() == 12) {
                                            deviceId = Util.hexToDecString(deviceId);
                                        }
                                        mDevice.setDeviceID(deviceId);
                                        // The channel takes the new ID as well, so later requests
                                        // built from mLanDeviceChannel.getDeviceID() carry it.
                                        mLanDeviceChannel.setDeviceID(deviceId);

                                        LogUtils.i("Write device id success: " + response.getResult().getDeviceID() + " => " + mDevice.getDeviceID());

                                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_GET_A0, mCurStepMsg.arg1 + 1, RETRY_MORE), MSG_DELAY);
                                    }

                                    @Override
                                    protected void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                        // Error 4610 sends the flow back to MSG_CONNECT_DEVICE
                                        // with the same step number and a fresh RETRY_LESS budget,
                                        // so no progress is reported again. Other errors spend the
                                        // remaining retries.
                                        if (errorCode == 4610) {
                                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, mCurStepMsg.arg1, RETRY_LESS), MSG_DELAY);
                                        } else if (mCurStepMsg.arg2 > 0) {
                                            LogUtils.i("Write device failed, retry :" + mCurStepMsg.arg2);
                                            retryStep();
                                        } else {
                                            LogUtils.i("Write device id failed: " + errorMessage);
                                            notifyConfigFailed(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                        }
                                    }
                                });
                    }
                    break;
                }
                case MSG_GET_A0: {
                    notifyConfigProgressUpdate(7, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO, mTotalStep);

                    if (2 == mConfigVersion) {
                        mMainHandler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, RETRY_NONE));
                        break;
                    }

                    // Unlike the ID step, a missing or closed channel here fails the run at once
                    // without retrying.
                    if (mLanDeviceChannel == null || !mLanDeviceChannel.isConnected()) {
                        LogUtils.i("Get device basic info failed: Device not connected");
                        notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);
                    } else {
                        // The command carries a 19-byte zero body and the device type from the AP
                        // scan. From the reply, type is stored as hex but subtype as a decimal
                        // string, whereas the scan gave a hex subtype.
                        byte[] v = new byte[0x13];
                        DeviceCommandRequest requestData = new DeviceCommandRequest(mDeviceScanResult.getDeviceType(), UartDatagram.createMessageID(), (byte) -96, v);
                        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 32, (short) -32736, WifiDatagram.createMessageID(), requestData.toBytes());
                        request.setNeedResponse(true);

                        mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver(GetA0InfoResult.class),
                                new TransportCallback<GetA0InfoResult>() {
                                    @Override
                                    protected void onResponseSuccess(TransportResponse<GetA0InfoResult> response) {
                                        mDevice.setDeviceType(Util.byteToHexString(response.getResult().getDeviceType()));
                                        short s = response.getResult().getDeviceSubType();
                                        mDevice.setDeviceSubtype(Util.shortToInt(s) + "");

                                        LogUtils.i("Get device basic info success,deviceType: " + mDevice.getDeviceType() + "  subType: " + mDevice.getDeviceSubtype());
                                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_WRITE_WIFI_CONFIG, mCurStepMsg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                                    }

                                    @Override
                                    protected void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                        // Errors 4610 and 4611 skip the basic info and go on to
                                        // the Wi-Fi write, keeping the type and subtype from the
                                        // scan.
                                        if (errorCode == 4610 || errorCode == 4611) {
                                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_WRITE_WIFI_CONFIG, mCurStepMsg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                                        } else if (mCurStepMsg.arg2 > 0) {
                                            LogUtils.i("Get device basic info failed, retry :" + mCurStepMsg.arg2);
                                            retryStep();
                                        } else {
                                            LogUtils.i("Get device basic info failed!");
                                            notifyConfigFailed(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                        }
                                    }
                                });
                    }

                    break;
                }
                case MSG_WRITE_WIFI_CONFIG: {
                    notifyConfigProgressUpdate(8, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION, mTotalStep);

                    if (mLanDeviceChannel == null || !mLanDeviceChannel.isConnected()) {
                        LogUtils.i("Write wifi config failed: Device not connected ");

                        notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);

                    } else {
                        WifiMonitor.SecurityType sType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(mRouterSecurityParams);

                        // 0: 无加密, 1: WEP, 2: WPA
                        byte paramsType = 0x00;
                        // Example: a PSK router yields 2 and an open one 0. Any other parsed type
                        // ends the run with ERROR_CODE_NOT_SUPPORT_ROUTER, and the break leaves
                        // this case before a request is built.
                        if (sType == WifiMonitor.SecurityType.SECURITY_TYPE_WEP) {
                            paramsType = 1;
                        } else if (WifiMonitor.SecurityType.SECURITY_TYPE_PSK == sType) {
                            paramsType = 2;
                        } else if (WifiMonitor.SecurityType.SECURITY_TYPE_NONE != sType) {
                            notifyConfigFailed(new MSmartErrorMessage(ERROR_CODE_NOT_SUPPORT_ROUTER, "Not supported router security", null), false);
                            break;
                        }

                        WriteWifiCfgRequest requestData = new WriteWifiCfgRequest(mRouterSSID, mRouterPassword, paramsType);
                        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 104, (short) -32664, WifiDatagram.createMessageID(), requestData.toBytes());
                        request.setNeedResponse(true);

                        // No resolver is passed; the callback reads nothing from the reply beyond
                        // success or failure.
                        mTransportHelper.transportData(mLanDeviceChannel, request, null, new TransportCallback<WriteWifiCfgResult>() {
                            @Override
                            protected void onResponseSuccess(TransportResponse<WriteWifiCfgResult> response) {
                                LogUtils.i("Write wifi config success!");

                                mMainHandler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, mCurStepMsg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                            }

                            @Override
                            protected void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                // Errors 4612 and 4608 are treated as though the write went
                                // through, and the flow moves on to the switch; other errors spend
                                // the remaining retries.
                                if (errorCode == 4612 || errorCode == 4608) {
                                    mMainHandler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, msg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                                } else if (mCurStepMsg.arg2 > 0) {
                                    LogUtils.i("Write wifi config failed, retry :" + mCurStepMsg.arg2);
                                    retryStep();
                                } else {
                                    LogUtils.i("Write wifi config failed!");
                                    notifyConfigFailed(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                }
                            }
                        });
                    }
                    break;
                }
                case MSG_SWITCH_AP_TO_STA: {
                    notifyConfigProgressUpdate(9, MSmartDeviceConfigStep.SWITCH_STA, mTotalStep);

                    if (2 == mConfigVersion) {
                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, msg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                    } else {
                        if (mLanDeviceChannel == null || !mLanDeviceChannel.isConnected()) {
                            LogUtils.i("Switch ap to sta failed: Device not connected");

                            notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        } else {
                            // Heartbeat, off since the connect step, is re-enabled before the
                            // switch request. This request does not call setNeedResponse.
                            mLanDeviceChannel.setHeartBeatEnable(true);

                            SwitchAPToSTARequest requestData = new SwitchAPToSTARequest();
                            TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 129, (short) -32639, WifiDatagram.createMessageID(), requestData.toBytes());

                            mTransportHelper.transportData(mLanDeviceChannel, request, null, new TransportCallback<SwitchAPToSTAResult>() {
                                @Override
                                protected void onResponseSuccess(TransportResponse<SwitchAPToSTAResult> response) {
                                    LogUtils.i("Switch ap to sta success!");
                                    mMainHandler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, mCurStepMsg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                                }

                                @Override
                                protected void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                    if (mCurStepMsg.arg2 > 0) {
                                        LogUtils.i("Switch ap to sta failed, retry :" + mCurStepMsg.arg2);

                                        retryStep();
                                    } else {
                                        LogUtils.i("Switch ap to sta failed");
                                        notifyConfigFailed(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                case MSG_RECONNECT_ROUTER: {
                    notifyConfigProgressUpdate(10, MSmartDeviceConfigStep.RECONNECT_ROUTER, mTotalStep);

                    // Sets the SST TCP status for this SN to 1, the counterpart of the 0 set at
                    // MSG_WRITE_ID.
                    setSstTcpStatus(mDevice.getDeviceSN(), 1);

                    Bundle extraData1 = new Bundle();
                    extraData1.putString("password", mRouterPassword);

                    WifiMonitor.SecurityType sType1 = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(mRouterSecurityParams);
                    ConnectWifiTask connectRouterTask1 = new ConnectWifiTask(mContext, 30000, mRouterSSID, sType1, extraData1);
                    connectRouterTask1.setNeedReConnected(false);
                    connectRouterTask1.setCallback(new MSmartCallback() {
                        @Override
                        public void onComplete() {
                            LogUtils.i("Reconnect router success");

                            // The router-side search gets 3 retries, given as a literal rather
                            // than a RETRY constant.
                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_FIND_DEVICE_IN_ROUTER, mCurStepMsg.arg1 + 1, 3), MSG_DELAY);
                        }

                        @Override
                        public void onError(MSmartErrorMessage error) {
                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Reconnect router failed, retry :" + mCurStepMsg.arg2);

                                retryStep();
                            } else {
                                LogUtils.i("Reconnect router failed, user operate!");

                                Bundle extraData = new Bundle();
                                extraData.putString("ssid", mRouterSSID);
                                error.setExtras(extraData);

                                notifyConfigFailed(error, true);
                            }
                        }
                    });

                    AsyncTask.THREAD_POOL_EXECUTOR.execute(connectRouterTask1);

                    break;
                }
                case MSG_FIND_DEVICE_IN_ROUTER:
                    LogUtils.i("MSG_FIND_DEVICE_IN_ROUTER msg.arg2: " + msg.arg2 + " nsg.what:" + msg.what);

                    notifyConfigProgressUpdate(11, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER, mTotalStep);

                    // Uses the same case-insensitive SSID filter as in the AP, with a 30 * 1000
                    // window, and runs on the single-thread mExecutor.
                    FindLanDeviceTask findDevInRouterTask1 = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(DeviceScanResult scannedDevice) {
                            return scannedDevice.getDeviceSSID().equalsIgnoreCase(mDeviceSSID);
                        }

                    }, 30 * 1000);
                    findDevInRouterTask1.setCallback(new MSmartDataCallback<DeviceScanResult>() {
                        @Override
                        public void onError(MSmartErrorMessage error) {
                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Find device in router failed, retry :" + mCurStepMsg.arg2);
                                retryStep();
                            } else {
                                LogUtils.i("Find device in router failed!");
                                notifyConfigFailed(error, false);
                            }
                        }

                        @Override
                        public void onComplete(DeviceScanResult result) {
                            LogUtils.i("Find device in router success!");

                            // Only name, SN and ID are refreshed from this scan; type and subtype
                            // stay as set by earlier steps.
                            mDeviceScanResult = result;
                            mDevice.setDeviceName(Utils.getDeviceName(result));
                            mDevice.setDeviceSN(result.getDeviceSN());
                            mDevice.setDeviceID(result.getDeviceID());

                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_ACTIVE_DEVICE, mCurStepMsg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                        }
                    });
                    mExecutor.execute(findDevInRouterTask1);

                    break;
                case MSG_ACTIVE_DEVICE:
                    notifyConfigProgressUpdate(12, MSmartDeviceConfigStep.ACTIVE_DEVICE, mTotalStep);

                    // If no name has been found, one is made from SN and SSID. bindDeviceB2B then
                    // registers the device with the server along with the house and message IDs
                    // from the params.
                    if (TextUtils.isEmpty(mDevice.getDeviceName())) {
                        mDevice.setDeviceName(Utils.createDeviceName(null, mDevice.getDeviceSN(), mDevice.getDeviceSSID()));
                    }
                    B2BServerManager.bindDeviceB2B(0, mDevice.getDeviceSN(), mDevice.getDeviceName(),
                            mDevice.getDeviceType0x(), mDevice.getDeviceSubtype(), mDevice.getDeviceDescription(), mHouseID, mMsgID, new MSmartDataCallback() {
                                @Override
                                public void onError(MSmartErrorMessage errorMessage) {
                                    notifyConfigFailed(errorMessage, false);
                                }


                                @Override
                                public void onComplete(Object obj) {

                                    // The reply Bundle gives the final ID under devId, which also
                                    // replaces the ID held for this SN in the device pool. A bind
                                    // event carrying the device and scan result is then
                                    // dispatched; a non-null result with a non-zero code fails the
                                    // run.
                                    Bundle bundle = (Bundle) obj;
                                    mDevice.setDeviceID(bundle.getString("devId"));
                                    DevicePoolManager.getInstance().updateDeviceIDBySN(mDevice.getDeviceSN(), mDevice.getDeviceID()); //更新设备pool中的id

                                    MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_BIND_DEVICE, "Bind Device");
                                    Bundle extraData = new Bundle();
                                    extraData.putSerializable("device", mDevice);
                                    extraData.putSerializable("deviceScanResult", mDeviceScanResult);
                                    event.setExtraData(extraData);

                                    MSmartErrorMessage error = MSmartEventCenter.getInstance().dispatchInternalEvent(event);

                                    LogUtils.i("Bind device on server ! " + error);

                                    if (error == null || error.getErrorCode() == 0) {
                                        // sendEmptyMessage leaves arg1 at 0, and the completion
                                        // step reports no progress.
                                        mMainHandler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                                    } else {
                                        notifyConfigFailed(error, false);
                                    }
                                }
                            });

                    break;
                case MSG_CONFIG_DEVICE_COMPLETE:
                    notifyConfigComplete();
                    break;
                default:
                    LogUtils.w(TAG, "should not be here!!! msg.what:" + msg.what);
                    break;
            }

            return true;
        }
    }

    /**
     * Flow for UDP version 2, in eleven steps: connect over LAN, send router settings with the
     * random code, skip the switch request, rejoin the router, then search LAN and WAN in parallel
     * and bind. Most failures here end the run without retries.
     */
    class ThirdGenerationConfigStepCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_CONNECT_DEVICE: {
                    notifyConfigProgressUpdate(5, MSmartDeviceConfigStep.CONNECT_DEVICE, mTotalStep);

                    DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(mDevice);
                    DeviceChannel.LanDeviceChannelListener channelListener = new DeviceChannel.LanDeviceChannelListener() {
                        @Override
                        public void onConnected(final DeviceChannel deviceChannel) {
                            LogUtils.i("Connect device success!");

                            deviceChannel.setHeartBeatEnable(false);
                            mLanDeviceChannel = deviceChannel;

                            mLanDeviceChannel.removeDeviceChannelListener(this);

                            // The next step gets RETRY_NONE here, while the normal flow gives it
                            // RETRY_MORE.
                            mMainHandler.sendMessageDelayed(getStepMessage(MSG_WRITE_ID, msg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                        }

                        @Override
                        public void onDisconnected(DeviceChannel deviceChannel) {
                            mLanDeviceChannel = null;
                        }

                        @Override
                        public void onConnectFailed(DeviceChannel deviceChannel, int errorCode) {
                            deviceChannel.removeDeviceChannelListener(this);

                            if (mCurStepMsg.arg2 > 0) {
                                LogUtils.i("Connect device failed,remain retry: " + mCurStepMsg.arg2);

                                retryStep();
                            } else {
                                LogUtils.i("Connect device failed!");
                                notifyConfigFailed(new MSmartErrorMessage(4613, "Connect device failed", null), false);
                            }
                        }
                    };

                    deviceChannel.registerDeviceChannelListener(channelListener);
                    // For a gateway the scanned IP and port are not pushed to the channel. The
                    // listener stays registered, so the step advances only when the channel
                    // reports a connection.
                    if (!mIsGateway) {
                        deviceChannel.updateIpAndPort(mDeviceScanResult.getDeviceIP(), mDeviceScanResult.getDevicePort());
                    }

                    break;
                }
                case MSG_WRITE_ID: {
                    notifyConfigProgressUpdate(6, MSmartDeviceConfigStep.WRITE_DEVICE_ID, mTotalStep);

                    // mDeviceConfigCallback is set to this class only for version 2, so this
                    // branch is taken and the flow goes straight to the Wi-Fi write.
                    if (2 == mConfigVersion) {
                        //第三代产品，直接写入wifi信息 不同于第2代 需要先写入deviceId
                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                        break;
                    }

                    if (!Utils.createDeviceId(null, null).equals(mDevice.getDeviceID()) && !mDevice.getDeviceID().equals("0")) {
                        LogUtils.i("No need write device id: " + mDevice.getDeviceID());
                        mMainHandler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, RETRY_NONE));
                    } else if (mLanDeviceChannel == null || !mLanDeviceChannel.isConnected()) {
                        notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);
                    } else {
                        WriteDeviceIDRequest requestData = new WriteDeviceIDRequest(mDevice.getDeviceSN(), Utils.createDeviceId(mDevice.getDeviceSN(), mDevice.getDeviceType()));
                        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 67, (short) -32701, WifiDatagram.createMessageID(), requestData.toBytes());
                        request.setNeedResponse(true);

                        mTransportHelper.transportData(mLanDeviceChannel, request, new DefaultDataResolver(WriteDeviceIDResult.class),
                                new TransportCallback<WriteDeviceIDResult>() {
                                    @Override
                                    protected void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
                                        // The reply ID is stored as received, with no
                                        // hex-to-decimal conversion and no update to the channel's
                                        // ID, unlike the normal flow.
                                        mDevice.setDeviceID(response.getResult().getDeviceID());

                                        LogUtils.i("Write device id success: " + mDevice.getDeviceID());

                                        mMainHandler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, RETRY_NONE));
                                    }

                                    @Override
                                    protected void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                        LogUtils.i("Write device id failed: " + errorMessage);
                                        notifyConfigFailed(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                    }
                                });
                    }

                    break;
                }
                case MSG_WRITE_WIFI_CONFIG: {
                    notifyConfigProgressUpdate(7, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION, mTotalStep);


                    if (mLanDeviceChannel == null || !mLanDeviceChannel.isConnected()) {
                        notifyConfigFailed(new MSmartErrorMessage(4612, "Device not connected", null), false);
                    } else {
                        // Unlike the normal flow, the router BSSID and the random code bytes are
                        // sent and no security type is mapped. This request does not call
                        // setNeedResponse.
                        WifiConfigRequest requestData = new WifiConfigRequest(mRouterSSID, mRouterPassword, mRouterBSSID, mRandomCodeArray);
                        TransportRequest request = new TransportRequest(mLanDeviceChannel.getDeviceID(), (short) 112, (short) -32656, WifiDatagram.createMessageID(), requestData.toBytes());

                        mTransportHelper.transportData(mLanDeviceChannel, request, null, new TransportCallback<WifiConfigResult>() {
                            @Override
                            protected void onResponseSuccess(TransportResponse<WifiConfigResult> response) {
                                LogUtils.i("Write wifi config success!");

                                mMainHandler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, msg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                            }

                            @Override
                            protected void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                LogUtils.i("Write wifi config error ! errCode:" + errorCode);
                                // Errors 4612 and 4608 move on to the switch step as though the
                                // write succeeded; any other error ends the run.
                                if (errorCode == 4612 || errorCode == 4608) {
                                    mMainHandler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, msg.arg1 + 1, RETRY_LESS), MSG_DELAY);
                                } else {
                                    notifyConfigFailed(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                }
                            }
                        });
                    }
                    break;
                }
                case MSG_SWITCH_AP_TO_STA:
                    notifyConfigProgressUpdate(8, MSmartDeviceConfigStep.SWITCH_STA, mTotalStep);

                    // No switch request is sent. Heartbeat is re-enabled if the channel is still
                    // set, and for version 2 the router rejoin is posted directly.
                    if (mLanDeviceChannel != null) {
                        mLanDeviceChannel.setHeartBeatEnable(true);
                    }
                    if (2 == mConfigVersion) {
                        mMainHandler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, msg.arg1 + 1, RETRY_NONE), MSG_DELAY);
                    }
                    break;
                case MSG_RECONNECT_ROUTER: {
                    notifyConfigProgressUpdate(9, MSmartDeviceConfigStep.RECONNECT_ROUTER, mTotalStep);

                    Bundle extraData1 = new Bundle();
                    extraData1.putString("password", mRouterPassword);

                    WifiMonitor.SecurityType sType1 = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(mRouterSecurityParams);
                    ConnectWifiTask connectRouterTask1 = new ConnectWifiTask(mContext, 30000, mRouterSSID, sType1, extraData1);
                    connectRouterTask1.setNeedReConnected(false);
                    connectRouterTask1.setCallback(new MSmartCallback() {
                        @Override
                        public void onComplete() {
                            LogUtils.i("Reconnect router success");

                            mMainHandler.sendMessage(getStepMessage(MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN, msg.arg1 + 1, RETRY_NONE));
                        }

                        @Override
                        public void onError(MSmartErrorMessage error) {
                            // No retry here: any failure pauses the run for the user with the
                            // router SSID attached.
                            LogUtils.i("Reconnect router failed");

                            Bundle extraData = new Bundle();
                            extraData.putString("ssid", mRouterSSID);
                            error.setExtras(extraData);

                            notifyConfigFailed(error, true);
                        }
                    });

                    AsyncTask.THREAD_POOL_EXECUTOR.execute(connectRouterTask1);
                    break;
                }
                case MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN: {
                    notifyConfigProgressUpdate(10, MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN_LAN, mTotalStep);

                    // Both searches are stored in fields before they start so that
                    // findRandomResult can tell which sides are still live. Each runs for 90 *
                    // 1000.
                    mFindLanDeviceTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(DeviceScanResult scannedDevice) {
                            LogUtils.d("FindLanDeviceTask accept ssid:" + scannedDevice.getDeviceSSID() + " random:" + scannedDevice.getRandomCode());

                            // A gateway is matched by exact SSID. Any other device is matched by
                            // the random code string it reports, which ties the result to this
                            // run's code.
                            if (mIsGateway) {
                                return mDeviceSSID.equals(scannedDevice.getDeviceSSID());
                            } else {
                                return mRandomCodeStr.equals(scannedDevice.getRandomCode());
                            }

                        }
                    }, 90 * 1000);
                    mFindLanDeviceTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
                        @Override
                        public void onError(MSmartErrorMessage error) {
                            LogUtils.i("Find device in router failed!" + error.getErrorCode() + " " + error.getErrorMessage());
                            findRandomResult(false, true, null, error);
                        }

                        @Override
                        public void onComplete(DeviceScanResult result) {
                            LogUtils.i("Find device in router success!");
                            mDeviceScanResult = result;
                            // SN, type, subtype (hex) and ID are set on the found device but no
                            // name is set; findRandomResult copies all of these onto mDevice, name
                            // included.
                            Device findDevice = new Device();
                            findDevice.setDeviceSN(result.getDeviceSN());
                            findDevice.setDeviceType(Util.byteToHexString(result.getDeviceType()));
                            findDevice.setDeviceSubtype(Util.bytesToHexString(Util.shortToByte(result.getDeviceSubType())));
                            findDevice.setDeviceID(result.getDeviceID());

                            findRandomResult(true, true, findDevice, null);
                        }
                    });

                    // The filter accepts every SN. The task itself is given the device SN and the
                    // random code string.
                    mFindWanDeviceTask = new FindWanDeviceTask(new FindWanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(String sn) {
                            LogUtils.i(TAG, "find wan device accept :" + sn);
                            return true;
                        }
                    }, mDevice.getDeviceSN(), mRandomCodeStr, 90 * 1000);

                    mFindWanDeviceTask.setCallback(new MSmartDataCallback<String>() {
                        @Override
                        public void onError(MSmartErrorMessage error) {
                            LogUtils.e(TAG, "find wan device failed !: " + error.toString());
                            findRandomResult(false, false, null, error);
                        }

                        @Override
                        public void onComplete(String sn) {
                            LogUtils.i(TAG, "find wan device success :" + sn);

                            // 数据格式为 "SN#附加信息"
                            if (sn.indexOf("#") != -1) {
                                // Only the first two parts are read. Example: for
                                // "X#000000000000A10007", type is "0xA1" from characters 12-13 of
                                // the extra part and subtype is "07" from characters 16-17.
                                String[] parts = sn.split("#");
                                sn = parts[0];
                                String total = parts[1];

                                String deviceType = "0x" + total.substring(12, 14);
                                String deviceSubType = total.substring(16, 18);
                                // Takes the four SN characters just before its last four, e.g.
                                // positions 24-27 of a 32-character SN. With a fixed prefix and
                                // the two type characters they form an SSID, from which
                                // Util.getDeviceId derives the ID.
                                String deviceIdOld = sn.substring(sn.length() - 8, sn.length() - 4);

                                String ssid = "midea_" + total.substring(12, 14) + "_" + deviceIdOld;

                                Device findDevice = new Device();
                                findDevice.setDeviceName(Utils.getDeviceName(deviceType, sn));
                                findDevice.setDeviceSN(sn);
                                findDevice.setDeviceType(deviceType);
                                findDevice.setDeviceSubtype(deviceSubType);
                                findDevice.setDeviceID(Util.getDeviceId(ssid, sn));
                                findRandomResult(true, false, findDevice, null);
                            } else {
                                LogUtils.e(TAG, "sn data no contians [#] " + sn);
                                // A reply without '#' counts as a WAN-side failure with code 5891,
                                // so the run fails only if the LAN search fails too.
                                findRandomResult(false, false, null, new MSmartErrorMessage(5891, "sn data no contians [#] " + sn, null));
                            }
                        }
                    });
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(mFindWanDeviceTask);
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(mFindLanDeviceTask);
                    break;
                }
                case MSG_ACTIVE_DEVICE:
                    notifyConfigProgressUpdate(11, MSmartDeviceConfigStep.ACTIVE_DEVICE, mTotalStep);

                    // A gateway is not bound on the server; the run completes straight away.
                    if (mIsGateway) {
                        mMainHandler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                    } else {
                        if (TextUtils.isEmpty(mDevice.getDeviceName())) {
                            mDevice.setDeviceName(Utils.createDeviceName(null, mDevice.getDeviceSN(), mDevice.getDeviceSSID()));
                        }
                        // Naming, binding and the bind event follow the same path as the normal
                        // flow's MSG_ACTIVE_DEVICE.
                        B2BServerManager.bindDeviceB2B(0, mDevice.getDeviceSN(), mDevice.getDeviceName(),
                                mDevice.getDeviceType0x(), mDevice.getDeviceSubtype(), mDevice.getDeviceDescription(), mHouseID, mMsgID, new MSmartDataCallback() {
                                    @Override
                                    public void onError(MSmartErrorMessage errorMessage) {
                                        notifyConfigFailed(errorMessage, false);
                                    }


                                    @Override
                                    public void onComplete(Object obj) {
                                        Bundle bundle = (Bundle) obj;
                                        mDevice.setDeviceID(bundle.getString("devId"));
                                        DevicePoolManager.getInstance().updateDeviceIDBySN(mDevice.getDeviceSN(), mDevice.getDeviceID()); //更新设备pool中的id

                                        MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_BIND_DEVICE, "Bind Device");
                                        Bundle extraData = new Bundle();
                                        extraData.putSerializable("device", mDevice);
                                        extraData.putSerializable("deviceScanResult", mDeviceScanResult);
                                        event.setExtraData(extraData);

                                        MSmartErrorMessage error = MSmartEventCenter.getInstance().dispatchInternalEvent(event);

                                        LogUtils.i("Bind device on server ! " + error);

                                        if (error == null || error.getErrorCode() == 0) {
                                            mMainHandler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                                        } else {
                                            notifyConfigFailed(error, false);
                                        }
                                    }
                                });
                    }

                    break;
                case MSG_CONFIG_DEVICE_COMPLETE:
                    notifyConfigComplete();
                    break;
                default:
                    LogUtils.w(TAG, "should not be here!!!");
                    break;
            }

            return true;
        }
    }

    /**
     * Logs the status, then passes SN and status to SstInitManager; only the normal flow calls
     * this, at the ID write and the router rejoin.
     */
    private void setSstTcpStatus(String sn, int status) {
        LogUtils.d(TAG, "start setSSTStatus: " + status);
        SstInitManager.getInstance().setSstTcpStatus(sn, status);
    }

}
