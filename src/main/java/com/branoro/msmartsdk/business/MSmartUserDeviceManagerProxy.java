/*
 * Puts the user-device SDK calls behind one gate that checks arguments, checks login and moves
 * work to the main thread before handing it to a MSmartUserDeviceManagerImpl built in the
 * constructor. Almost every asynchronous method follows the same path: throw
 * IllegalArgumentException on bad input, stop in checkLogin if no user is logged in, then call the
 * wrapped manager directly on the main thread or post that call to the main looper from any other
 * thread. The synchronous getters return null or -1 instead of calling through when the user is
 * not logged in. SDK events are passed on to the wrapped manager through MSmartEventDispatcher.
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
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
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
 * [SDK]用户设备管理代理类
 */
public class MSmartUserDeviceManagerProxy implements MSmartUserDeviceManager, MSmartEventDispatcher {
    /**
     * Every public call ends up here, and it is set once in the constructor, so all proxied calls
     * share the state of this one implementation.
     */
    private final MSmartUserDeviceManager mUserDeviceManager;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread in the order
     * it was posted. Callers on other threads therefore return before the wrapped call has run.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Throws at once on a null Context, so a proxy never exists without a wrapped manager.
     */
    public MSmartUserDeviceManagerProxy(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        // The concrete type chosen here is what dispatchSDKEvent later casts, so changing it also
        // affects event dispatch.
        mUserDeviceManager = new MSmartUserDeviceManagerImpl(context);
    }

    /**
     * gatewayID is not checked and may be null or empty when forwarded; only a missing callback
     * throws. The exception is raised on the caller's thread before any login check or posting.
     */
    @Override
    public void getDeviceListB2B(final String gatewayID, final MSmartDataCallback<List<Bundle>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // A false result means checkLogin has already sent, or posted, an onError to the callback,
        // so returning here adds no second report.
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.getDeviceListB2B(gatewayID, callback);
        } else {
            // The anonymous Runnable holds the final parameters, so the wrapped call later sees
            // the same gatewayID and callback objects that were passed in.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.getDeviceListB2B(gatewayID, callback);
                }
            });
        }
    }

    /**
     * Same gate as the other list calls: a null callback throws, the user must be logged in, and
     * the fetch runs on the main thread.
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.getAllDeviceList(callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.getAllDeviceList(callback);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread with no switch to the main thread, unlike the callback methods.
     * It returns null when not logged in, so callers must handle null before iterating.
     */
    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        return checkLogin(null) ? mUserDeviceManager.getAllDeviceListFromLocal() : null;
    }

    /**
     * An empty or null deviceID throws before the login check. With deviceID "" and a valid
     * callback, the caller gets an exception, not an onError.
     */
    @Override
    public void getDeviceByID(final String deviceID, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.getDeviceByID(deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.getDeviceByID(deviceID, callback);
                }
            });
        }
    }

    /**
     * deviceID must be non-empty, but deviceSSID is passed through unchecked. Progress goes to the
     * step callback supplied by the wrapped manager.
     */
    @Override
    public void addDevice(final String deviceID, final String deviceSSID, final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // The login check comes after argument validation, so bad arguments always throw even when
        // logged out.
        if (!checkLogin(callback)) return;

        if (Utils.isMainThread()) {
            mUserDeviceManager.addDevice(deviceID, deviceSSID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.addDevice(deviceID, deviceSSID, callback);
                }
            });
        }
    }

    /**
     * Takes no callback, so when not logged in checkLogin(null) reports nothing and the call is
     * silently dropped.
     */
    @Override
    public void stopAddDevice() {
        if (!checkLogin(null)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.stopAddDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.stopAddDevice();
                }
            });
        }
    }

    /**
     * A null or empty list throws. Because only the list reference is captured, any change the
     * caller makes to it before the posted Runnable runs is seen by the wrapped call.
     */
    @Override
    public void getDeviceUserList(final List<String> deviceIDs, final MSmartDataCallback<List<Bundle>> callback) {
        if ((deviceIDs == null || deviceIDs.isEmpty()) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.getDeviceUserList(deviceIDs, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.getDeviceUserList(deviceIDs, callback);
                }
            });
        }
    }

    /**
     * Single-device form of the user-list query. A deviceID of "" is rejected here, while the list
     * form only checks that the list itself is non-empty, not its elements.
     */
    @Override
    public void getDeviceUserList(final String deviceID, final MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.getDeviceUserList(deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.getDeviceUserList(deviceID, callback);
                }
            });
        }
    }

    /**
     * deviceSN must be non-empty. The result goes to a plain MSmartCallback, which receives the
     * same login error as the data callbacks.
     */
    @Override
    public void activeDevice(final String deviceSN, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceSN) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.activeDevice(deviceSN, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.activeDevice(deviceSN, callback);
                }
            });
        }
    }

    /**
     * All three strings are required, unlike activeDevice, which needs only the serial. Any one
     * empty value, for example deviceType "", throws before login is checked.
     */
    @Override
    public void activeDeviceBySn(final String deviceSN, final String deviceName,
                                 final String deviceType, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceSN) ||
                TextUtils.isEmpty(deviceName) ||
                TextUtils.isEmpty(deviceType) ||
                callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.activeDeviceBySn(deviceSN, deviceName, deviceType, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.activeDeviceBySn(deviceSN, deviceName, deviceType, callback);
                }
            });
        }
    }

    /**
     * Deletion follows the common gate. When called off the main thread it returns before the
     * delete has been issued.
     */
    @Override
    public void deleteDevice(final String deviceID, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.deleteDevice(deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.deleteDevice(deviceID, callback);
                }
            });
        }
    }

    /**
     * The parameters are checked in the order deviceID, then userID, but forwarded as userID,
     * deviceID, matching the wrapped signature. Keep that order if either side changes.
     */
    @Override
    public void inviteDeviceUser(final String userID, final String deviceID, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(userID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.inviteDeviceUser(userID, deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.inviteDeviceUser(userID, deviceID, callback);
                }
            });
        }
    }

    /**
     * isAccept is a primitive and needs no check. Both identifiers must be non-empty for the
     * accept or reject decision to be forwarded.
     */
    @Override
    public void confirmDeviceApply(final String deviceID, final String userID, final boolean isAccept, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(userID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.confirmDeviceApply(deviceID, userID, isAccept, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.confirmDeviceApply(deviceID, userID, isAccept, callback);
                }
            });
        }
    }

    /**
     * Same checks as confirmDeviceApply without the decision flag. deviceID comes first here,
     * unlike inviteDeviceUser.
     */
    @Override
    public void applyDevice(final String deviceID, final String userID, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(userID)
                || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.applyDevice(deviceID, userID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.applyDevice(deviceID, userID, callback);
                }
            });
        }
    }

    /**
     * The second identifier here is an account string, not a userID, but it gets the same
     * non-empty check.
     */
    @Override
    public void confirmDeviceInvitation(final String deviceID, final String account, final boolean isAccept, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(account) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.confirmDeviceInvitation(deviceID, account, isAccept, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.confirmDeviceInvitation(deviceID, account, isAccept, callback);
                }
            });
        }
    }

    /**
     * Argument order is userID, deviceID, as in inviteDeviceUser, while the emptiness check tests
     * deviceID first. An empty value in either one throws.
     */
    @Override
    public void deleteDeviceUser(final String userID, final String deviceID, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(userID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.deleteDeviceUser(userID, deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.deleteDeviceUser(userID, deviceID, callback);
                }
            });
        }
    }

    /**
     * The callback is a raw MSmartDataCallback, so no result type is enforced here. Only deviceID
     * and the callback are checked.
     */
    @Override
    public void getDeviceBindInfo(final String deviceID, final MSmartDataCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.getDeviceBindInfo(deviceID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.getDeviceBindInfo(deviceID, callback);
                }
            });
        }
    }

    /**
     * Takes no callback, so when not logged in the scan start is dropped silently. Results arrive
     * through listeners added with registerDeviceScanListener.
     */
    @Override
    public void startScanLanDevice() {
        if (!checkLogin(null)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.startScanLanDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.startScanLanDevice();
                }
            });
        }
    }

    /**
     * Never throws and never reports anything. A null listener or a logged-out user just means
     * nothing is registered, and registration runs on the caller's thread.
     */
    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener scanListener) {
        if (scanListener != null && SDKContext.getInstance().isLogined()) {
            mUserDeviceManager.registerDeviceScanListener(scanListener);
        }
    }

    /**
     * Checks login before the null test, so when not logged in even a non-null listener stays
     * registered in the wrapped manager.
     */
    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener scanListener) {
        if (!checkLogin(null)) return;
        if (scanListener != null) {
            mUserDeviceManager.removeDeviceScanListener(scanListener);
        }
    }

    /**
     * In this ScanResult form deviceSSID is always required, whatever configureType is. password
     * is forwarded unchecked, so an open network can pass null or "".
     */
    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String password, final int configureType, final String deviceSSID,
                                     final MSmartStepDataCallback<Bundle> callback) {
        if (scanResult == null || TextUtils.isEmpty(deviceSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.startConfigureDevice(scanResult, password, configureType, deviceSSID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.startConfigureDevice(scanResult, password, configureType, deviceSSID, callback);
                }
            });
        }
    }

    /**
     * Router-name form of configuration. routerSSID is always required, and password and
     * capabilities go through unchecked.
     */
    @Override
    public void startConfigureDevice(final String routerSSID, final String password,
                                     final String capabilities, final int configureType,
                                     final String deviceSSID, final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(routerSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // configure type 6102 does not need a device SSID
        if (configureType != Constant.CONFIGURE_BY_MSC && TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.startConfigureDevice(routerSSID, password, capabilities, configureType, deviceSSID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.startConfigureDevice(routerSSID, password, capabilities, configureType, deviceSSID, callback);
                }
            });
        }
    }

    /**
     * Same validation as the string form of startConfigureDevice. gatewayID and msgID are
     * forwarded without checks.
     */
    @Override
    public void startConfigureDeviceB2B(final String routerSSID, final String password,
                                        final String capabilities, final int configureType,
                                        final String deviceSSID, final String gatewayID, final String msgID, final MSmartStepDataCallback<Bundle> callback) {

        if (TextUtils.isEmpty(routerSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // Same exemption as the non-B2B form: only the CONFIGURE_BY_MSC type may leave deviceSSID
        // empty.
        if (configureType != Constant.CONFIGURE_BY_MSC && TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.startConfigureDeviceB2B(routerSSID, password, capabilities, configureType, deviceSSID, gatewayID, msgID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.startConfigureDeviceB2B(routerSSID, password, capabilities, configureType, deviceSSID, gatewayID, msgID, callback);
                }
            });
        }
    }

    /**
     * Mirrors startConfigureDeviceB2B, with houseID in the place of gatewayID. houseID and msgID
     * are not checked, and the same configureType exemption for deviceSSID applies.
     */
    @Override
    public void startConfigureDeviceB2BNew(final String routerSSID, final String password,
                                           final String capabilities, final int configureType,
                                           final String deviceSSID, final String houseID, final String msgID, final MSmartStepDataCallback<Bundle> callback) {

        if (TextUtils.isEmpty(routerSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (configureType != Constant.CONFIGURE_BY_MSC && TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.startConfigureDeviceB2BNew(routerSSID, password, capabilities, configureType, deviceSSID, houseID, msgID, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.startConfigureDeviceB2BNew(routerSSID, password, capabilities, configureType, deviceSSID, houseID, msgID, callback);
                }
            });
        }
    }

    /**
     * Has no login check, so a configuration already started can be resumed even if the session
     * has ended. Only the thread switch applies.
     */
    @Override
    public void resumeConfigureDevice() {
        if (Utils.isMainThread()) {
            mUserDeviceManager.resumeConfigureDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.resumeConfigureDevice();
                }
            });
        }
    }

    /**
     * Like resumeConfigureDevice, this skips the login check, so a stop request always reaches the
     * wrapped manager.
     */
    @Override
    public void stopConfigureDevice() {
        if (Utils.isMainThread()) {
            mUserDeviceManager.stopConfigureDevice();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.stopConfigureDevice();
                }
            });
        }
    }

    /**
     * An empty code throws before login is checked. A logged-out user gets -1 instead of a
     * configuration type, and the lookup runs on the caller's thread.
     */
    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        return checkLogin(null) ? mUserDeviceManager.getConfigureTypeByQRCode(qrCode) : -1 ;
    }

    /**
     * The only callback method here with no thread switch: the wrapped call runs on whatever
     * thread the caller used.
     */
    @Override
    public void getDeviceTypeName(String deviceType, MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(deviceType) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        mUserDeviceManager.getDeviceTypeName(deviceType, callback);
    }

    /**
     * The ap flag is forwarded as given. deviceSSID must be non-empty, and progress comes through
     * the step callback.
     */
    @Override
    public void queryDeviceCurrentVer(final String deviceSSID, final boolean ap,
                                      final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceSSID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.queryDeviceCurrentVer(deviceSSID, ap, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.queryDeviceCurrentVer(deviceSSID, ap, callback);
                }
            });
        }
    }

    /**
     * Both deviceSSID and filePath must be non-empty, but the file itself is not checked here. The
     * ap and reboot flags are passed through.
     */
    @Override
    public void startOTAUpdate(final String deviceSSID, final String filePath, final boolean ap, final boolean reboot,
                               final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceSSID) || TextUtils.isEmpty(filePath) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.startOTAUpdate(deviceSSID, filePath, ap, reboot, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.startOTAUpdate(deviceSSID, filePath, ap, reboot, callback);
                }
            });
        }
    }

    /**
     * stateMap is neither checked nor copied, so a null map or later changes by the caller before
     * a posted call runs reach the wrapped manager as they are.
     */
    @Override
    public void updateDeviceStateByDeviceID(final String deviceID, final Map stateMap,
                                           final MSmartDataCallback<Map> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.updateDeviceStateByDeviceID(deviceID, stateMap, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.updateDeviceStateByDeviceID(deviceID, stateMap, callback);
                }
            });
        }
    }

    /**
     * A cache read on the caller's thread. It returns null when not logged in, so null does not
     * only mean that nothing is cached.
     */
    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        return checkLogin(null) ? mUserDeviceManager.queryCacheDeviceStateByDeviceID(deviceID) : null;
    }

    /**
     * queryFlag is forwarded unchanged. Off the main thread the query is posted, so the callback
     * fires only after the main loop reaches it.
     */
    @Override
    public void queryDeviceStateByDeviceID(final String deviceID, final boolean queryFlag,
                                           final MSmartDataCallback<Map> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.queryDeviceStateByDeviceID(deviceID, queryFlag, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.queryDeviceStateByDeviceID(deviceID, queryFlag, callback);
                }
            });
        }
    }

    /**
     * The callback is not required here. With a null callback and no login, checkLogin returns
     * false with no report, so the data is dropped silently. The byte array reference is captured,
     * not copied, before posting.
     */
    @Override
    public void sendDeviceData(final String deviceID, final byte[] data,
                               final MSmartDataCallback<byte[]> callback) {
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.sendDeviceData(deviceID, data, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.sendDeviceData(deviceID, data, callback);
                }
            });
        }
    }

    /**
     * deviceName and deviceDes may be null or empty. Only deviceID and the callback are checked
     * before the update is forwarded.
     */
    @Override
    public void modifyDeviceInfo(final String deviceID, final String deviceName, final String deviceDes,
                                 final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)) return;
        if (Utils.isMainThread()) {
            mUserDeviceManager.modifyDeviceInfo(deviceID, deviceName, deviceDes, callback);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserDeviceManager.modifyDeviceInfo(deviceID, deviceName, deviceDes, callback);
                }
            });
        }
    }

    /**
     * Has no login check or thread switch. The cast only works while the constructor builds an
     * MSmartDeviceManagerImpl or a subclass of it, otherwise it throws ClassCastException.
     */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        return ((MSmartDeviceManagerImpl) mUserDeviceManager).dispatchSDKEvent(event);
    }

    /**
     * Returns true when logged in. Otherwise it returns false, and if a callback was given it
     * delivers an MSmartErrorMessage with code 5889 on the main thread: directly if already there,
     * posted if not. The caller must still return on false.
     */
    private boolean checkLogin(final MSmartErrorCallback callback) {
        if (!SDKContext.getInstance().isLogined()) {
            if (callback != null) {
                if (Utils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                } else {
                    // Posting makes the login error arrive on the main thread, like successful
                    // results, but after this method and its caller have already returned.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                        }
                    });
                }
            }
            // False is returned even with a null callback, which is how the callback-less methods
            // silently skip their work.
            return false;
        }
        return true;
    }
}
