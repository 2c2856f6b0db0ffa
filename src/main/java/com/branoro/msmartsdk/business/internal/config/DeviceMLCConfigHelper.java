/*
 * Runs one device network-configuration session. It derives a random code from the router BSSID
 * and password, sends the router credentials and that code by multicast, and once multicast
 * completes it searches for the device on the LAN and through a WAN lookup in parallel on a cached
 * thread pool. The first search to report a new serial number cancels the other one, builds a
 * Device, dispatches it as an add-device event and reports completion or the dispatch error
 * through the step callback. All session state lives in the singleton's fields, so
 * startScanMLCDevice must run before any search callback fires, and stopScanMLCDevice silences
 * completion and failure reports by clearing mRunning.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.branoro.msmartsdk.access.EventCode;
import com.branoro.msmartsdk.access.Constant;

public class DeviceMLCConfigHelper implements ErrorCode {
    private static final String TAG = DeviceMLCConfigHelper.class.getSimpleName();
    private static DeviceMLCConfigHelper sInstance;
    /**
     * Search timeout in milliseconds (120000, two minutes), handed to both the LAN and the WAN
     * search task.
     */
    private static final int SCAN_TIMEOUT = 120 * 1000;
    private MSmartStepDataCallback<Bundle> mCallBack;

    private FindLanDeviceTask findLanDeviceTask;
    private FindWanDeviceTask findWanDeviceTask;

    private String mDeviceSSID;
    private String mRouterBSSID;
    private String mRouterSSID;
    private String mRouterPassword;
    /**
     * True between startScanMLCDevice and stopScanMLCDevice; completion and failure reports are
     * dropped while it is false, but progress steps are not.
     */
    private boolean mRunning = false;
    private int[] mRandomCodeArray;   // 生成的随机码数组
    /**
     * Hex form of mRandomCodeArray, two lowercase digits per value; the LAN filter matches replies
     * against it and the WAN task receives it.
     */
    private String mRandomCodeStr = "";     // 生成的随机码字符串
    private DeviceScanResult mDeviceScanResult;

    private MLCManager mlcManager = new MLCManager();
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Serial numbers already handled in the current session, shared by the LAN and WAN callback
     * threads; it stops a device found by both paths from being added twice and, once non-empty,
     * suppresses failure reports.
     */
    private volatile List<String> mSNList = new CopyOnWriteArrayList<>();
    private Device mDevice;
    private int mConfigureType;

    private DeviceMLCConfigHelper() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public synchronized static DeviceMLCConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceMLCConfigHelper();
        }
        return sInstance;
    }

    /**
     * Overwrites the previous session's parameters and callback, so a second call replaces a
     * running session's state. The random code must be derived before multicast starts, because
     * the multicast payload and both search filters use it.
     */
    public void startScanMLCDevice(DeviceMLConfigParams params, MSmartStepDataCallback<Bundle> callback) {
        mRouterSSID = params.getRouterSSID();
        mRouterBSSID = params.getRouterBSSID();
        mRouterPassword = params.getRouterPassword();
        mDeviceSSID = params.getDeviceSSID();
        mConfigureType = params.getConfigureType();

        // 生成随机码
        mRandomCodeArray = DeviceRandomCodeManager.getInstance().getRandomCode(mRouterBSSID, mRouterPassword);
        mRandomCodeStr = DeviceRandomCodeManager.getInstance().convertRandomArrayToString(mRandomCodeArray);

        // 设置路由器信息
        SstInitManager.getInstance().initWifiInfo(mRouterSSID, mRouterPassword);

        this.mCallBack = callback;

        // Clearing here lets a device found in an earlier session be reported again.
        mSNList.clear();
        // 发送多播
        startSendMlc();

        // 标记搜索设备已经启动过
        mRunning = true;

        LogUtils.i(TAG, "start scan mlc device : " + params.toString() + " mRandomCodeStr:" + mRandomCodeStr);
    }

    /**
     * Only logs and returns false; no session state is read or changed.
     */
    public boolean resumeConfigureDevice() {
        LogUtils.i(TAG, "resumeConfigureDevice");
        return false;
    }

    /**
     * Reports step 1 and then starts multicast; the two searches are launched only from the
     * completion callback, and a multicast error goes straight to the failure report.
     */
    private void startSendMlc() {

        notifyConfigProgressUpdate(1);

        mlcManager.startSendMulticast(mRouterSSID, mRouterPassword, mRandomCodeArray, new MSmartDataCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                LogUtils.i(TAG, "onComplete");
                findLanDevice();
                findWanDevice();
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.i(TAG, "onError " + errMsg.getErrorCode());
                notifyConfigFailed(errMsg);
            }
        });
    }


    /**
     * Stops multicast and cancels whichever search tasks exist; the task fields stay set, and
     * clearing mRunning is what keeps late task callbacks from reaching the caller.
     */
    public void stopScanMLCDevice() {
        if (mlcManager != null) {
            mlcManager.stopSendMulticast();
        }

        if (findLanDeviceTask != null) {
            findLanDeviceTask.cancel();
        }

        if (findWanDeviceTask != null) {
            findWanDeviceTask.cancel();
        }

        mRunning = false;
    }

    /**
     * Sends the mDevice field as a Bundle; both search callbacks set it just before calling this.
     */
    private void notifyConfigComplete(Device device) {
        if (mCallBack != null && mRunning) {
            mCallBack.onComplete(ConvertUtils.convertDeviceToBundle(mDevice, true, false));
        }
    }

    /**
     * Failure is reported only if no serial number has been found in this session, so a search
     * that fails after the other one already succeeded stays silent.
     */
    private void notifyConfigFailed(MSmartErrorMessage errorMessage) {
        if (mCallBack != null && mSNList.isEmpty() && mRunning) {
            mCallBack.onError(errorMessage);
        }
    }

    /**
     * Progress is reported even after stopScanMLCDevice; the steps used are 1 for multicast, 2 for
     * the start of the LAN search and 3 for the database save.
     */
    private void notifyConfigProgressUpdate(int step) {
        if (mCallBack != null) {
            mCallBack.onStepChanged(3, step, null);
        }
    }

    /**
     * Cancels and forgets the failed side and reports failure only when both task fields are null.
     * For example, a LAN timeout while the WAN task still runs does nothing, and only the later
     * WAN failure reports. A side nulled because the other side succeeded also counts as gone.
     */
    private void findRandomFailed(boolean isLan, MSmartErrorMessage errorMessage) {
        if (isLan) {
            if (findLanDeviceTask != null) {
                findLanDeviceTask.cancel();
                findLanDeviceTask = null;
            }
        } else {
            if (findWanDeviceTask != null) {
                findWanDeviceTask.cancel();
                findWanDeviceTask = null;
            }
        }

        if (findLanDeviceTask == null && findWanDeviceTask == null) {
            LogUtils.i("findRandomResult notifyConfigFailed");
            notifyConfigFailed(errorMessage);
        }
    }

    /**
     * Builds the LAN search with a filter chosen by mConfigureType and runs it on the pool; the
     * anonymous filter and callback read the session fields when they run, not when they are
     * created.
     */
    private void findLanDevice() {

        notifyConfigProgressUpdate(2);


        findLanDeviceTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(DeviceScanResult scanResult) {
                boolean accept = false;
                LogUtils.d("findLanDeviceTask deviceSSID:" + mDeviceSSID + "　configureType:" + mConfigureType);
                // SSID mode: a match needs a non-empty configured device SSID that is equal
                // ignoring case; with an empty one, every reply is rejected.
                if (mConfigureType == Constant.CONFIGURE_BY_MSC) {
                    //设备SSID
                    LogUtils.d("findLanDevice one mDeviceSSID:" + mDeviceSSID + " scanResult ssid:" + scanResult.getDeviceSSID());
                    if (!TextUtils.isEmpty(mDeviceSSID)) {
                        accept = mDeviceSSID.equalsIgnoreCase(scanResult.getDeviceSSID());
                    }
                } else if (mConfigureType == Constant.CONFIGURE_BY_ONE_MSC) {
                    //随机码
                    switch (scanResult.getUdpVersion()) {
                        // Version 1 compares only the first four hex characters, which encode the
                        // two random bytes at the start of the code, and needs the reported code
                        // to have at least four characters.
                        case 1:
                            LogUtils.d("findLanDevice two mRandomCodeStr:" + mRandomCodeStr + " getRandomCode:" + scanResult.getRandomCode() + " ssid:" + scanResult.getDeviceSSID());
                            String scanRandomCode = scanResult.getRandomCode();
                            accept = compareSSID(mDeviceSSID, scanResult.getDeviceSSID()) &&
                                    scanRandomCode != null && scanRandomCode.length() >= 4 &&
                                    mRandomCodeStr.substring(0, 4).equals(scanRandomCode.substring(0, 4));
                            break;
                        // Version 2 needs the full hex string to match, as well as the SSID.
                        case 2:
                            LogUtils.d("findLanDevice third mRandomCodeStr:" + mRandomCodeStr + " getRandomCode:" + scanResult.getRandomCode() + " ssid:" + scanResult.getDeviceSSID());
                            accept = compareSSID(mDeviceSSID, scanResult.getDeviceSSID()) &&
                                    mRandomCodeStr.equals(scanResult.getRandomCode());
                            break;
                        default:
                            LogUtils.w(TAG, "should not be here!" + scanResult.getUdpVersion());
                            accept = false;
                            break;
                    }
                }
                // Any other configure type leaves accept false, so every LAN reply is rejected.
                return accept;
            }
        }, SCAN_TIMEOUT, false);
        findLanDeviceTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.e("Find device in lan failed");
                findRandomFailed(true, errMsg);
            }

            // A LAN hit ends the WAN search; the serial check below still guards against a WAN
            // result that was already being delivered.
            @Override
            public void onComplete(DeviceScanResult data) {
                LogUtils.i("find device success by lan! : " + data.toString());

                if (findWanDeviceTask != null) {
                    findWanDeviceTask.cancel();
                    findWanDeviceTask = null;

                }

                if (!mSNList.contains(data.getDeviceSN())) {
                    mSNList.add(data.getDeviceSN());

                    mDeviceScanResult = data;

                    // Device type is one byte and subtype a short, both rendered as hex strings;
                    // the SSID, ID and protocol version come from the reply.
                    mDevice = new Device(
                            data.getDeviceSN(),
                            data.getDeviceID(),
                            Utils.getDeviceName(mDeviceScanResult),
                            data.getDeviceSSID(),
                            Util.byteToHexString(data.getDeviceType()),
                            Util.bytesToHexString(Util.shortToByte(data.getDeviceSubType())),
                            data.getProtocolVersion());

                    //保存到数据库中
                    MSmartErrorMessage errorMessage = addDeviceToDB();
                    // A null result or error code 0 counts as a successful save; an error is sent
                    // to the callback even though mSNList is already non-empty.
                    if (errorMessage != null && errorMessage.getErrorCode() != 0) {
                        if (mCallBack != null && mRunning) {
                            mCallBack.onError(errorMessage);
                        }
                    } else {
                        notifyConfigComplete(mDevice);
                    }
                }
            }
        });

        executorService.execute(findLanDeviceTask);
    }

    /**
     * Reports step 3 and dispatches the add-device event, carrying the device and the last LAN
     * scan result under the keys device and deviceScanResult; callers treat the returned message
     * as the success or error signal.
     */
    private MSmartErrorMessage addDeviceToDB() {
        notifyConfigProgressUpdate(3);
        MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_ADD_DEVICE, "Add Device");
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", mDevice);
        bundle.putSerializable("deviceScanResult", mDeviceScanResult);

        event.setExtraData(bundle);
        MSmartErrorMessage errorMessage = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
        LogUtils.i("Add device into db ! " + errorMessage);
        return errorMessage;
    }

    /**
     * Builds the WAN search keyed on mRandomCodeStr; its filter accepts every serial number, so
     * all checking happens in the callback.
     */
    private void findWanDevice() {

        findWanDeviceTask = new FindWanDeviceTask(new FindWanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(String sn) {
                LogUtils.i("Find device in by  random code accept!!!mRandomCodeStr:" + sn + " scanResult.mRandomCode:");
                return true;
            }
        }, null, mRandomCodeStr, SCAN_TIMEOUT);

        findWanDeviceTask.setCallback(new MSmartDataCallback<String>() {
            @Override
            public void onComplete(String data) {
                LogUtils.i(TAG, "find device success by wan :" + data);

                // Expects sn#info; anything else is only logged, and the LAN search keeps running.
                if (data.indexOf("#") != -1) {
                    String[] fields = data.split("#");
                    // Rejects results too short for the substrings below: the serial needs 8
                    // characters for the SSID suffix, and info needs 18 for the subtype at
                    // positions 16 to 17.
                    if (fields.length < 2 || fields[0].length() < 8 || fields[1].length() < 18) {
                        LogUtils.e(TAG, "sn data format invalid " + data);
                        return;
                    }
                    // Only a well-formed result cancels the LAN search.
                    if (findLanDeviceTask != null) {
                        findLanDeviceTask.cancel();
                        findLanDeviceTask = null;
                    }
                    String sn = fields[0];
                    if (!mSNList.contains(sn)) {
                        mSNList.add(sn);

                        // 数据格式为 sn#info，设备类型和子类型取自 info
                        String sInfo = fields[1];
                        // For example, info 000000000000AC00B1 gives type 0xAC and subtype B1.
                        String deviceType = "0x" + sInfo.substring(12, 14);
                        String deviceSubType = sInfo.substring(16, 18);

                        // Takes the four characters that end four before the end of the serial;
                        // for ABCDEFGHIJKL that is EFGH, so the SSID becomes the fixed prefix
                        // followed by AC, an underscore and EFGH.
                        String sn0Str = sn.substring(sn.length() - 8, sn.length() - 4);
                        String deviceSSID = "midea_" + sInfo.substring(12, 14) + "_" + sn0Str;
                        String deviceName = Utils.getDeviceName(deviceType, sn);
                        // This path has no protocol version, so an empty string is stored; the
                        // device ID is derived from the built SSID and the serial.
                        mDevice = new Device(sn,
                                Util.getDeviceId(deviceSSID, sn),
                                deviceName,
                                deviceSSID,
                                deviceType,
                                deviceSubType,
                                "");

                        MSmartErrorMessage errorMessage = addDeviceToDB();

                        if (errorMessage != null && errorMessage.getErrorCode() != 0) {
                            if (mCallBack != null && mRunning) {
                                mCallBack.onError(errorMessage);
                            }
                        } else {
                            notifyConfigComplete(mDevice);
                        }


                    }
                } else {
                    LogUtils.e(TAG, "sn data no contians [#] " + data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.e(TAG, "find wan device failed !: " + errMsg.toString());
                findRandomFailed(false, errMsg);
            }
        });


        executorService.execute(findWanDeviceTask);
    }

    /**
     * An empty source never matches. A source ending in xxxx acts as a wildcard and matches any
     * SSID that yields the same device type from Util.getDeviceTypeFromSSID. Otherwise the two
     * SSIDs must be equal ignoring case.
     */
    private boolean compareSSID(String srcSSID, String dstSSID) {
        boolean result = false;
        if (TextUtils.isEmpty(srcSSID) || srcSSID.endsWith("xxxx")) {
            if (!TextUtils.isEmpty(srcSSID) && Util.getDeviceTypeFromSSID(srcSSID) == Util.getDeviceTypeFromSSID(dstSSID)) {
                result = true;
            }
        } else {
            result = srcSSID.equalsIgnoreCase(dstSSID);
        }
        return result;
    }

}
