/*
 * Exposes the family device operations (device lists, activation, adding, Wi-Fi configuration,
 * scanning, OTA update, state queries and raw data sends) by forwarding each call to a single
 * MSmartFamilyDeviceManagerImpl created in the constructor. Each forwarding method does the same
 * steps in the same order: it throws IllegalArgumentException for missing required arguments, then
 * checks the SDK login state through checkLogin, then runs the delegate call on the Android main
 * thread. If the caller is already on the main thread the delegate runs at once; otherwise the
 * call is posted to a Handler bound to the main Looper, so the method returns before the delegate
 * runs and results arrive only through the callback. When the user is not logged in, methods that
 * take a callback receive error 5889 on the main thread, and methods without one return quietly or
 * return a fallback value.
 */
package com.branoro.msmartsdk.business;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartDeviceManagerImpl;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.Map;
import com.branoro.msmartsdk.access.Constant;

/**
 * Besides the manager interface, it implements the SDK event dispatcher role by handing events
 * straight to the wrapped implementation.
 */
public class MSmartFamilyDeviceManagerProxy implements MSmartFamilyDeviceManager, MSmartEventDispatcher {

    /**
     * The only delegate; every forwarding method, event dispatch included, goes through this one
     * instance, so state kept by the implementation is shared across all calls.
     */
    private final MSmartFamilyDeviceManager mFamilyDeviceManager;
    /**
     * Bound to the main Looper at construction, so every posted Runnable (delegate calls and login
     * errors alike) runs on the UI thread no matter which thread called in.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null context fails fast here, before the implementation is built, rather than later inside
     * it.
     */
    public MSmartFamilyDeviceManagerProxy(Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("Context should not be null");
        }

        mFamilyDeviceManager = new MSmartFamilyDeviceManagerImpl(mContext);
    }

    /**
     * Argument validation comes before the login check, so a null callback throws even when nobody
     * is logged in.
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        // On the main thread the delegate is called synchronously; from any other thread the call
        // is queued, which means the delegate always runs on the main thread but may run after
        // this method has returned.
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.getAllDeviceList(callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.getAllDeviceList(callback);
                }
            });
        }
    }

    /**
     * Runs synchronously on the caller's thread with no main-thread hop; when not logged in it
     * returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        if (!checkLogin(null)) {
            return null;
        }
        return mFamilyDeviceManager.getAllDeviceListFromLocal();
    }

    @Override
    public void getFamilyDeviceList(final String familyId, final MSmartDataCallback<List<Bundle>> callback) {
        // TextUtils.isEmpty treats both null and "" as empty, so either value for familyId throws.
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.getFamilyDeviceList(familyId, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.getFamilyDeviceList(familyId, callback);
                }
            });
        }
    }

    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.getDeviceByID(deviceId, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.getDeviceByID(deviceId, callback);
                }
            });
        }
    }

    /**
     * Both the serial number and the family id must be non-empty; the login error, if any, is
     * reported through the same callback that would receive success.
     */
    @Override
    public void activeDevice(final String deviceSN, final String familyID, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceSN) || TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.activeDevice(deviceSN, familyID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.activeDevice(deviceSN, familyID, callback);
                }
            });
        }
    }

    /**
     * Same validation rule as activeDevice, with the QR code string in place of the serial number.
     */
    @Override
    public void add2GDeviceByQRCode(final String qrCode, final String familyID, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(qrCode) || TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.add2GDeviceByQRCode(qrCode, familyID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.add2GDeviceByQRCode(qrCode, familyID, callback);
                }
            });
        }
    }

    @Override
    public void addDevice(final String deviceID, final String deviceSSID, final String familyID,
                          final MSmartStepDataCallback<Bundle> callback) {
        // Only deviceID and familyID are required here; deviceSSID may be null or empty and is
        // still passed on to the delegate.
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.addDevice(deviceID, deviceSSID, familyID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.addDevice(deviceID, deviceSSID, familyID, callback);
                }
            });
        }
    }

    /**
     * With no callback, checkLogin is given null, so a logged-out caller gets no error at all and
     * the stop request is simply dropped.
     */
    @Override
    public void stopAddDevice() {
        if (!checkLogin(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.stopAddDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.stopAddDevice();
                }
            });
        }
    }

    @Override
    public void deleteDevice(final String deviceID, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.deleteDevice(deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.deleteDevice(deviceID, callback);
                }
            });
        }
    }

    /**
     * The callback is a raw MSmartDataCallback, so the result type is not fixed by this signature
     * and is left to the delegate.
     */
    @Override
    public void getDeviceBindInfo(final String deviceID, final MSmartDataCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.getDeviceBindInfo(deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.getDeviceBindInfo(deviceID, callback);
                }
            });
        }
    }

    /**
     * Like stopAddDevice, a logged-out call returns silently; scan results are delivered only to
     * listeners registered through registerDeviceScanListener.
     */
    @Override
    public void startScanLanDevice() {
        if (!checkLogin(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.startScanLanDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.startScanLanDevice();
                }
            });
        }
    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Registration is skipped silently both for a null listener and for a logged-out user, so
        // a listener added before login is never registered and has to be added again once logged
        // in.
        if (listener == null || !SDKContext.getInstance().isLogined()) {
            return;
        }
        // Registration goes straight to the delegate on the caller's thread, without posting to
        // the main handler.
        mFamilyDeviceManager.registerDeviceScanListener(listener);
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Removal has no login check, so a listener registered while logged in can still be
        // removed after logout.
        if (listener == null) {
            return;
        }
        mFamilyDeviceManager.removeDeviceScanListener(listener);
    }

    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String password, final int configureType,
                                     final String deviceSSID, final MSmartStepDataCallback<Bundle> callback) {
        // Only scanResult, deviceSSID and callback are validated; password and configureType go to
        // the delegate unchecked.
        if (scanResult == null || TextUtils.isEmpty(deviceSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.startConfigureDevice(scanResult, password, configureType, deviceSSID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.startConfigureDevice(scanResult, password, configureType, deviceSSID, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDeviceB2B(String routerSSID, String password, String capabilities, int configureType, String deviceSSID, String gatewayID, String msgID, MSmartStepDataCallback<Bundle> callback) {

    }

    @Override
    public void startConfigureDeviceB2BNew(String routerSSID, String password, String capabilities, int configureType, String deviceSSID, String houseID, String msgID, MSmartStepDataCallback<Bundle> callback) {

    }

    @Override
    public void startConfigureDevice(final String routerSSID, final String password, final String capabilities, final int configureType,
                                     final String deviceSSID, final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(routerSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // The device SSID may be empty only for the CONFIGURE_BY_MSC type: for example,
        // configureType equal to Constant.CONFIGURE_BY_MSC with deviceSSID "" passes this check,
        // while any other type with deviceSSID "" throws.
        if (configureType != Constant.CONFIGURE_BY_MSC && TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // The login check runs on the calling thread before the post, so a call queued from a
        // background thread is not checked again when it runs on the main thread.
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.startConfigureDevice(routerSSID, password, capabilities, configureType, deviceSSID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.startConfigureDevice(routerSSID, password, capabilities, configureType, deviceSSID, callback);
                }
            });
        }
    }

    /**
     * Resume and stop of configuration take no callback, so when not logged in they return without
     * any notice to the caller.
     */
    @Override
    public void resumeConfigureDevice() {
        if (!checkLogin(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.resumeConfigureDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.resumeConfigureDevice();
                }
            });
        }
    }

    @Override
    public void stopConfigureDevice() {
        if (!checkLogin(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.stopConfigureDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.stopConfigureDevice();
                }
            });
        }
    }

    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // -1 is the logged-out result, distinct from anything the delegate returns; validation
        // still comes first, so an empty QR code throws even when logged out.
        if (!checkLogin(null)) {
            return -1;
        }
        // Runs synchronously on the caller's thread and returns the delegate's value unchanged.
        return mFamilyDeviceManager.getConfigureTypeByQRCode(qrCode);
    }

    @Override
    public void getDeviceTypeName(final String deviceType, final MSmartDataCallback<List<Bundle>> callback) {
        // Unlike the list-fetching methods, the result list here is keyed by a device type string
        // rather than a family or device id.
        if (TextUtils.isEmpty(deviceType) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.getDeviceTypeName(deviceType, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.getDeviceTypeName(deviceType, callback);
                }
            });
        }
    }

    @Override
    public void queryDeviceCurrentVer(final String deviceSSID, final boolean ap, final MSmartStepDataCallback<Bundle> callback) {
        // The ap flag is passed through unchanged; only deviceSSID and callback are required.
        if (TextUtils.isEmpty(deviceSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.queryDeviceCurrentVer(deviceSSID, ap, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.queryDeviceCurrentVer(deviceSSID, ap, callback);
                }
            });
        }
    }

    @Override
    public void startOTAUpdate(final String deviceSSID, final String filePath, final boolean ap,
                               final boolean reboot, final MSmartStepDataCallback<Bundle> callback) {
        // The file path must be non-empty, but this method does not check that the file exists;
        // that is left to the delegate.
        if (TextUtils.isEmpty(deviceSSID) || TextUtils.isEmpty(filePath) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.startOTAUpdate(deviceSSID, filePath, ap, reboot, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.startOTAUpdate(deviceSSID, filePath, ap, reboot, callback);
                }
            });
        }
    }

    @Override
    public void updateDeviceStateByDeviceID(final String deviceID, final Map stateMap, final MSmartDataCallback<Map> callback) {
        // stateMap is not validated, so a null or empty map is forwarded as is.
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.updateDeviceStateByDeviceID(deviceID, stateMap, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.updateDeviceStateByDeviceID(deviceID, stateMap, callback);
                }
            });
        }
    }

    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceID) {
        // A synchronous read of cached state: empty ids throw, a logged-out caller gets null, and
        // otherwise the delegate's map is returned directly.
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(null)) {
            return null;
        }
        return mFamilyDeviceManager.queryCacheDeviceStateByDeviceID(deviceID);
    }

    @Override
    public void queryDeviceStateByDeviceID(final String deviceID, final boolean queryFlag, final MSmartDataCallback<Map> callback) {
        // queryFlag is forwarded without interpretation here; its effect on cache versus device
        // query is decided by the delegate.
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.queryDeviceStateByDeviceID(deviceID, queryFlag, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.queryDeviceStateByDeviceID(deviceID, queryFlag, callback);
                }
            });
        }
    }

    @Override
    public void sendDeviceData(final String deviceID, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        // Only deviceID is checked here: data and callback may be null, and with a null callback a
        // logged-out call returns with no error reported.
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.sendDeviceData(deviceID, data, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.sendDeviceData(deviceID, data, callback);
                }
            });
        }
    }

    @Override
    public void modifyDeviceInfo(final String deviceID, final String deviceName, final String deviceDes, final MSmartCallback callback) {
        // deviceName and deviceDes may be null or empty; only deviceID and callback are required.
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            mFamilyDeviceManager.modifyDeviceInfo(deviceID, deviceName, deviceDes, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFamilyDeviceManager.modifyDeviceInfo(deviceID, deviceName, deviceDes, callback);
                }
            });
        }
    }

    /**
     * No login check or thread switch is done for events; they reach the implementation on
     * whatever thread called in.
     */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // The cast succeeds only if the delegate is an MSmartDeviceManagerImpl; it throws
        // ClassCastException otherwise.
        return ((MSmartDeviceManagerImpl)mFamilyDeviceManager).dispatchSDKEvent(event);
    }

    /**
     * Returns true when logged in; otherwise it returns false and, if a callback was given,
     * reports error 5889. Every public method that forwards work calls this right after argument
     * validation.
     */
    private boolean checkLogin(final MSmartErrorCallback callback) {
        if (!SDKContext.getInstance().isLogined()) {
            if (callback != null) {
                // The error is raised on the main thread, same as successful results, so callbacks
                // can touch UI state whichever way the call ended.
                if (Utils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                        }
                    });
                }
            }
            // Returns false whether or not a callback was notified, so every caller stops before
            // reaching the delegate.
            return false;
        }
        return true;
    }

}
