/*
 * Implements the device-manager API. Wi-Fi provisioning requests go to either the AP-mode config
 * helper or the MSC-mode helper according to the configure type. The chosen type is remembered so
 * that later resume and stop calls reach the same helper. Before handing off, the code looks up
 * the router's BSSID in the system's latest Wi-Fi scan results, and in AP mode also the device
 * hotspot's security capabilities. Other calls map QR codes to configure types, read device type
 * names from the local database, rename devices on the server and then mirror the change locally
 * on a background thread, and pass OTA version queries and updates to the OTA helper.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.protocol.ProtocolFileManager;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigParams;
import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceMLConfigParams;
import com.branoro.msmartsdk.business.internal.config.DeviceRandomCodeManager;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import com.branoro.msmartsdk.access.Constant;

/**
 * Abstract, so a subclass supplies the rest of the MSmartDeviceManager and MSmartEventDispatcher
 * methods. Every configure call on an instance writes the same mConfigureType, so the latest
 * configure call decides which helper resume and stop reach.
 */
public abstract class MSmartDeviceManagerImpl implements MSmartDeviceManager, MSmartEventDispatcher {
    private final String TAG = MSmartDeviceManagerImpl.class.getSimpleName();

    protected Context mContext;
    protected DeviceTypeNameDao deviceTypeNameDao;

    /**
     * Compared with equalsIgnoreCase in getDeviceTypeName, so "0xff" also selects every stored
     * type name.
     */
    private final String ALL_DEVICE_TYPE = "0xFF";

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    protected Handler mMainHandle = new Handler(Looper.getMainLooper());
    private DeviceRequest mDeviceRequest;
    private DeviceDao mDeviceDao;
    private UserDeviceDao mUserDeviceDao;

    /**
     * Records the provisioning mode of the latest configure call, and resumeConfigureDevice and
     * stopConfigureDevice branch on it. 6104 is both its start value and the value restored after
     * a call with a rejected type.
     */
    private int mConfigureType = 6104;

    /**
     * Shared cached pool that modifyDeviceInfo runs its AsyncTask on, instead of AsyncTask's
     * default serial executor, so several renames can run at the same time.
     */
    private ExecutorService mExecutorService = ThreadCache.getCacheThreadPool();

    /**
     * mContext is not read in this class; the configure, scan and OTA paths all fetch SDKContext's
     * context instead.
     */
    public MSmartDeviceManagerImpl(Context context) {
        mContext = context;
        deviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
        // Protocol files are loaded only in builds where BuildConfig.IS_USE_LUA is true.
        if (BuildConfig.IS_USE_LUA) {
            ProtocolFileManager.getInstance().initialize(context);
        }
        // mScanDeviceListener is declared below, but field initializers run before the constructor
        // body, so the listener passed here is already non-null.
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(mScanDeviceListener);
        mDeviceRequest = new DeviceRequest();
        mDeviceDao = DBManager.getInstance().getDeviceDao();
        mUserDeviceDao = DBManager.getInstance().getUserDeviceDao();
    }

    /**
     * Receives the events of LAN broadcast scans. Every handler has an empty body, so scan events
     * reach this class but nothing is done with them here.
     */
    private final DeviceBroadcastManager.DeviceBroadcastListener mScanDeviceListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {
        }

        @Override
        public void onReceiveDevice(DeviceScanResult scanResultDevice) {
        }

        @Override
        public void onScanComplete() {
        }
    };

    @Override
    public void startScanLanDevice() {
        // Starts the shared broadcast scan; results go to the listener registered in the
        // constructor, not back to the caller.
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    @Override
    public void startConfigureDevice(final ScanResult scanResult, String password, int configureType, String deviceSSID,
                                     final MSmartStepDataCallback<Bundle> callback) {

    }

    /**
     * Chooses AP or MSC provisioning from configureType, and each mode's one-type variant takes
     * the same path as the plain one. The type is stored before the helper starts so that resume
     * and stop reach that helper. An unknown type reports error 5890 through callback.onError
     * synchronously, on the calling thread.
     */
    @Override
    public void startConfigureDevice(String routerSSID, String password, String capabilities, int configureType, String deviceSSID,
                                     final MSmartStepDataCallback<Bundle> callback) {
        if (configureType == Constant.CONFIGURE_BY_AP
                || configureType == Constant.CONFIGURE_BY_ONE_AP) {
            LogUtils.i("startConfigureDevice CONFIGURE_BY_AP");

            mConfigureType = configureType;

            // Null when the router SSID is not among the last scan results or the results cannot
            // be read; the value is still passed on to the parameters and the random code.
            String bssid = scanBSSID(routerSSID);

            DeviceApConfigParams deviceApConfigParams = new DeviceApConfigParams();
            deviceApConfigParams.setRouterSSID(routerSSID);
            deviceApConfigParams.setRouterSecurityParams(capabilities);
            deviceApConfigParams.setRouterBSSID(bssid);
            deviceApConfigParams.setRouterPassword(password);
            deviceApConfigParams.setDeviceSSID(deviceSSID);
            // The random code is built from the BSSID found above and the router password, so it
            // depends on scanBSSID having matched the router.
            deviceApConfigParams.setRandomCodeArray(DeviceRandomCodeManager.getInstance()
                    .getRandomCodeByte(bssid, password));
            // Security capabilities of the device's own hotspot, looked up by exact SSID in the
            // same scan results; null when no result matches.
            deviceApConfigParams.setDeviceSecurityParams(scanCapabily(deviceSSID));

            DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(),
                    deviceApConfigParams, callback);

        } else if (configureType == Constant.CONFIGURE_BY_MSC
                || configureType == Constant.CONFIGURE_BY_ONE_MSC) {
            LogUtils.i("startConfigureDevice CONFIGURE_BY_MSC");

            mConfigureType = configureType;

            String bssid = scanBSSID(routerSSID);
            LogUtils.i("bssid:" + bssid);

            DeviceMLConfigParams deviceMLConfigParams = new DeviceMLConfigParams();
            deviceMLConfigParams.setRouterSSID(routerSSID);
            deviceMLConfigParams.setRouterPassword(password);
            deviceMLConfigParams.setDeviceSSID(deviceSSID);
            deviceMLConfigParams.setRouterBSSID(bssid);
            deviceMLConfigParams.setConfigureType(configureType);
            // MSC mode takes no capabilities and no random code; the configure type is passed on
            // so the helper receives the exact variant.
            DeviceMLCConfigHelper.getInstance().startScanMLCDevice(deviceMLConfigParams, callback);

        } else {
            LogUtils.e("startConfigureDevice bad configureType:" + configureType);

            // Restores the start value so that a rejected call does not leave the previous
            // session's mode in place.
            mConfigureType = 6104;

            MSmartErrorMessage errorMessage = new MSmartErrorMessage(5890, "bad ConfigureType", null);
            callback.onError(errorMessage);
        }
    }

    /**
     * 根据type判断配置方式（是MSCT还是APT），然后获取BSSID，封装DeviceApConfigParams/DeviceMLConfigParams
     *
     * @param gateway        网关
     * @param msgID          消息ID
     */
    @Override
    public void startConfigureDeviceB2B(String routerSSID, String password, String capabilities, int configureType,
                                        String deviceSSID, String gateway, String msgID, final MSmartStepDataCallback<Bundle> callback) {
        // Same dispatch as startConfigureDevice. gateway and msgID are set only on the AP
        // parameters, and the MSC branch builds exactly the same parameters as the plain call.
        if (configureType == Constant.CONFIGURE_BY_AP
                || configureType == Constant.CONFIGURE_BY_ONE_AP) {
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_AP");

            mConfigureType = configureType;

            String bssid = scanBSSID(routerSSID);

            DeviceApConfigParams deviceApConfigParams = new DeviceApConfigParams();
            deviceApConfigParams.setGateway(gateway);
            deviceApConfigParams.setMsgID(msgID);
            deviceApConfigParams.setRouterSSID(routerSSID);
            deviceApConfigParams.setRouterSecurityParams(capabilities);
            deviceApConfigParams.setRouterBSSID(bssid);
            deviceApConfigParams.setRouterPassword(password);
            deviceApConfigParams.setDeviceSSID(deviceSSID);
            deviceApConfigParams.setRandomCodeArray(DeviceRandomCodeManager.getInstance()
                    .getRandomCodeByte(bssid, password));
            deviceApConfigParams.setDeviceSecurityParams(scanCapabily(deviceSSID));

            DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(),
                    deviceApConfigParams, callback);

        } else if (configureType == Constant.CONFIGURE_BY_MSC
                || configureType == Constant.CONFIGURE_BY_ONE_MSC) {
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_MSC");

            mConfigureType = configureType;

            String bssid = scanBSSID(routerSSID);
            LogUtils.i("bssid:" + bssid);

            DeviceMLConfigParams deviceMLConfigParams = new DeviceMLConfigParams();
            deviceMLConfigParams.setRouterSSID(routerSSID);
            deviceMLConfigParams.setRouterPassword(password);
            deviceMLConfigParams.setDeviceSSID(deviceSSID);
            deviceMLConfigParams.setRouterBSSID(bssid);
            deviceMLConfigParams.setConfigureType(configureType);
            DeviceMLCConfigHelper.getInstance().startScanMLCDevice(deviceMLConfigParams, callback);

        } else {
            LogUtils.e("startConfigureDeviceB2B bad configureType:" + configureType);

            mConfigureType = 6104;

            MSmartErrorMessage errorMessage = new MSmartErrorMessage(5890, "bad ConfigureType", null);
            callback.onError(errorMessage);
        }
    }

    /**
     * 根据type判断配置方式（是MSCT还是APT），然后获取BSSID，封装DeviceApConfigParams/DeviceMLConfigParams
     *
     * @param msgID          消息ID
     */
    @Override
    public void startConfigureDeviceB2BNew(String routerSSID, String password, String capabilities, int configureType,
                                           String deviceSSID, String houseID, String msgID, final MSmartStepDataCallback<Bundle> callback) {
        // Same dispatch again, with houseID in place of gateway. houseID and msgID reach only the
        // AP parameters, and the log lines reuse the startConfigureDeviceB2B wording.
        if (configureType == Constant.CONFIGURE_BY_AP
                || configureType == Constant.CONFIGURE_BY_ONE_AP) {
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_AP");

            mConfigureType = configureType;

            String bssid = scanBSSID(routerSSID);

            DeviceApConfigParams deviceApConfigParams = new DeviceApConfigParams();
            deviceApConfigParams.setHouseID(houseID);
            deviceApConfigParams.setMsgID(msgID);
            deviceApConfigParams.setRouterSSID(routerSSID);
            deviceApConfigParams.setRouterSecurityParams(capabilities);
            deviceApConfigParams.setRouterBSSID(bssid);
            deviceApConfigParams.setRouterPassword(password);
            deviceApConfigParams.setDeviceSSID(deviceSSID);
            deviceApConfigParams.setRandomCodeArray(DeviceRandomCodeManager.getInstance()
                    .getRandomCodeByte(bssid, password));
            deviceApConfigParams.setDeviceSecurityParams(scanCapabily(deviceSSID));

            DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(),
                    deviceApConfigParams, callback);

        } else if (configureType == Constant.CONFIGURE_BY_MSC
                || configureType == Constant.CONFIGURE_BY_ONE_MSC) {
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_MSC");

            mConfigureType = configureType;

            String bssid = scanBSSID(routerSSID);
            LogUtils.i("bssid:" + bssid);

            DeviceMLConfigParams deviceMLConfigParams = new DeviceMLConfigParams();
            deviceMLConfigParams.setRouterSSID(routerSSID);
            deviceMLConfigParams.setRouterPassword(password);
            deviceMLConfigParams.setDeviceSSID(deviceSSID);
            deviceMLConfigParams.setRouterBSSID(bssid);
            deviceMLConfigParams.setConfigureType(configureType);
            DeviceMLCConfigHelper.getInstance().startScanMLCDevice(deviceMLConfigParams, callback);

        } else {
            LogUtils.e("startConfigureDeviceB2B bad configureType:" + configureType);

            mConfigureType = 6104;

            MSmartErrorMessage errorMessage = new MSmartErrorMessage(5890, "bad ConfigureType", null);
            callback.onError(errorMessage);
        }
    }

    @Override
    public void resumeConfigureDevice() {
        LogUtils.i("resumeConfigureDevice");
        // Resumes only the helper chosen by the latest configure call; nothing else is checked
        // before delegating.
        if (mConfigureType == Constant.CONFIGURE_BY_AP
                || mConfigureType == Constant.CONFIGURE_BY_ONE_AP) {
            DeviceApConfigHelper.getInstance().resumeConfigureDevice();
        } else if (mConfigureType == Constant.CONFIGURE_BY_MSC
                || mConfigureType == Constant.CONFIGURE_BY_ONE_MSC) {
            DeviceMLCConfigHelper.getInstance().resumeConfigureDevice();
        } else {
            LogUtils.e("stopConfigureDevice failed, bad mConfigureType:" + mConfigureType);
        }
    }

    /**
     * Returns the capabilities string of the first scan result whose SSID exactly equals
     * deviceSSID, or null when none matches or the results cannot be read. Example: with results
     * "home" and "device_ab", asking for "device_ab" returns the second result's capabilities,
     * while "device_a" matches nothing because equals is used rather than contains.
     */
    private String scanCapabily(String deviceSSID) {
        WifiManager wifiManager = (WifiManager) SDKContext.getInstance().getContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults;
        String scanCapabily = null;
        try {
            scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                /** strict equal, not use contain method */
                if (deviceSSID.equals(scanResult.SSID)) {
                    scanCapabily = scanResult.capabilities;
                    break;
                }
            }
        } catch (SecurityException e) {
            // A refused read is treated like no match: the caller gets null and provisioning
            // continues with it.
            e.printStackTrace();
            return null;
        }
        return scanCapabily;
    }

    /**
     * Same exact-SSID lookup as scanCapabily, but returning the BSSID. When several access points
     * broadcast the router's SSID, the first one in the scan list is used.
     */
    private String scanBSSID(String routerSSID) {
        WifiManager wifiManager = (WifiManager) SDKContext.getInstance().getContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults;
        String scanBSSID = null;
        try {
            scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                /** strict equal, not use contain method */
                if (routerSSID.equals(scanResult.SSID)) {
                    scanBSSID = scanResult.BSSID;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
        return scanBSSID;
    }

    @Override
    public void stopConfigureDevice() {
        // Mirrors resumeConfigureDevice: AP mode stops the AP config helper and MSC mode stops the
        // MSC scan. mConfigureType is not reset, so a later resume still targets the same helper.
        if (mConfigureType == Constant.CONFIGURE_BY_AP
                || mConfigureType == Constant.CONFIGURE_BY_ONE_AP) {
            DeviceApConfigHelper.getInstance().stopConfigDevice();
        } else if (mConfigureType == Constant.CONFIGURE_BY_MSC
                || mConfigureType == Constant.CONFIGURE_BY_ONE_MSC) {
            DeviceMLCConfigHelper.getInstance().stopScanMLCDevice();
        } else {
            LogUtils.e("stopConfigureDevice failed, bad mConfigureType:" + mConfigureType);
        }
    }

    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        int configureType;

        // Order matters. The one-type checks run first. An MSC code must then also be valid once
        // its mode part is stripped, and only after that is the raw code tested as a plain AP
        // code. Example: a code that passes isQRCodeMSC but whose stripped form is invalid skips
        // the MSC branch, and it ends as QRCODE_INVALID unless the raw code itself passes
        // isQRCodeValid.
        if (Util.isOnTypeApQRCode(qrCode)) {
            configureType = Constant.CONFIGURE_BY_ONE_AP;
        } else if (Util.isOnTypeMSCQRCode(qrCode)) {
            configureType = Constant.CONFIGURE_BY_ONE_MSC;
        } else if (Util.isQRCodeMSC(qrCode) && Util.isQRCodeValid(Util.getQRCodeWithoutMode(qrCode))) {
            configureType = Constant.CONFIGURE_BY_MSC;
        } else if (Util.isQRCodeValid(qrCode)) {
            configureType = Constant.CONFIGURE_BY_AP;
        } else {
            configureType = Constant.QRCODE_INVALID;
        }

        return configureType;
    }

    @Override
    public void getDeviceTypeName(String deviceType, MSmartDataCallback<List<Bundle>> callback) {
        List<DeviceTypeName> deviceTypeNameList = new ArrayList<DeviceTypeName>();

        // "0xFF" returns every stored name; any other value yields at most one entry.
        if (ALL_DEVICE_TYPE.equalsIgnoreCase(deviceType)) {
            deviceTypeNameList.addAll(deviceTypeNameDao.queryAll());
        } else {
            DeviceTypeName deviceTypeName = deviceTypeNameDao.query(deviceType);
            // An unknown type gives an empty list rather than an error.
            if (deviceTypeName != null) {
                deviceTypeNameList.add(deviceTypeName);
            }
        }

        List<Bundle> bundleList = new ArrayList<Bundle>();
        for (DeviceTypeName deviceTypeName : deviceTypeNameList) {
            bundleList.add(ConvertUtils.convertDeviceTypeNameToBundle(deviceTypeName));
        }
        // The DAO queries run on the calling thread and the callback fires synchronously, with
        // bundles in the order the DAO returned them.
        callback.onComplete(bundleList);
    }

    @Override
    public void modifyDeviceInfo(final String deviceId, final String deviceName, final String deviceDes, final MSmartCallback callBack) {
        // The network request and the DAO writes run in doInBackground on mExecutorService, and
        // the callback runs in onPostExecute on the main thread. A null result means success.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                MSmartErrorMessage error = null;
                Device device = mDeviceDao.queryByDeviceID(deviceId);
                // Family builds send name and description in one request; other builds send only
                // the name.
                if (BuildConfig.IS_FAMILY_TYPE) {
                    HttpSession<Void> httpSession = mDeviceRequest.getModifyDevInfoReqContext(deviceId, deviceName, deviceDes).submitRequest(null);
                    // The local Device row changes only after the server accepts the request. If
                    // no local row exists, the call still reports success.
                    if (httpSession.getResponse().isSuccess()) {
                        if (device != null) {
                            device.setDeviceName(deviceName);
                            device.setDeviceDescription(deviceDes);
                            mDeviceDao.update(device);
                        }
                    } else {
                        error = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                        LogUtils.e(TAG, "modify device failed! errorCode =" + error.getErrorCode() + "message = " + error.getErrorMessage());
                    }
                } else {
                    HttpSession<Void> httpSession = mDeviceRequest.getModifyUserDevNameReqContext(deviceId, deviceName).submitRequest(null);
                    if (httpSession.getResponse().isSuccess()) {
                        if (device != null) {
                            device.setDeviceName(deviceName);
                            mDeviceDao.update(device);
                            // Non-family builds also copy the new name to each UserDevice row with
                            // this device's serial number, keeping those rows in step with the
                            // Device row.
                            List<UserDevice> userDevices = mUserDeviceDao.queryByDevice(device.getDeviceSN());
                            for (UserDevice userDevice : userDevices) {
                                userDevice.setDeviceName(deviceName);
                                mUserDeviceDao.update(userDevice);
                            }
                        }
                    } else {
                        // From here error is non-null, which is what makes onPostExecute choose
                        // onError.
                        error = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                        LogUtils.e(TAG, "modify device failed! errorCode =" + error.getErrorCode() + "message = " + error.getErrorMessage());
                    }
                }
                return error;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callBack.onComplete();
                } else {
                    callBack.onError(errorMessage);
                }
            }
        }.executeOnExecutor(mExecutorService);
    }

    @Override
    public void queryDeviceCurrentVer(String deviceSSID, boolean ap, MSmartStepDataCallback<Bundle> callback) {
        // Pure delegation with the SDK-wide context; deviceSSID, ap and callback go to the OTA
        // helper unchanged.
        OTAUpdateHelper.getInstance().getDeviceCurrentVer(SDKContext.getInstance().getContext(),
                deviceSSID, ap, callback);

    }

    @Override
    public void startOTAUpdate(String deviceSSID, String filePath, boolean ap, boolean reboot,
                               MSmartStepDataCallback<Bundle> callback) {
        // Also pure delegation: filePath, ap and reboot go to the OTA helper unchanged, together
        // with the SDK-wide context.
        OTAUpdateHelper.getInstance().startOTAUpdate(SDKContext.getInstance().getContext(), deviceSSID, filePath,
                ap, reboot, callback);
    }
}
