/*
 * Wraps the SDK's device manager, fetched from MSmartSDK under the "device_manager" key, and
 * exposes device operations on it: listing devices, sending raw data, adding, activating,
 * deleting, configuring, reading bind info and reading or updating device state. Most methods pass
 * their arguments straight to that manager. The ones that take their own callbacks log the
 * outcome, and some hand it on to a caller's listener after turning SDK errors into the library's
 * Error type. The nested static classes are plain event holders built from those results.
 * onSDKEventNotify receives SDK events by code and logs the known ones.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DeviceSLKAdapter extends BaseSLKAdapter {
    private static final String TAG = DeviceSLKAdapter.class.getSimpleName();

    /**
     * Set only by initialize(). Every device method below dereferences it, so none may run before
     * initialize() has completed.
     */
    private MSmartUserDeviceManager mSmartDeviceManager;

    /**
     * initialize() runs from the constructor, so the manager is ready as soon as the object
     * exists.
     */
    public DeviceSLKAdapter() {
        initialize();
    }

    @Override
    public void initialize() {
        // The base class is set up first, before this subclass looks up its own manager.
        super.initialize();
        // The lookup returns a general SDK manager, and the cast fails with ClassCastException if
        // this key holds some other manager type. Calling initialize() again replaces the field
        // with a fresh lookup.
        mSmartDeviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance()
                .getSDKManager("device_manager");
    }

    /**
     * Passes the QR code through and returns the manager's int unchanged; this adapter attaches no
     * meaning to the value.
     */
    public int getConfigureTypeByQRCode(String qrCode) {
        return mSmartDeviceManager.getConfigureTypeByQRCode(qrCode);
    }

    public void onEvent(OnDeviceListUpdatedEvent event) {
    }

    /**
     * Holds a device list by reference; the list is not copied.
     */
    public static class OnDeviceListUpdatedEvent {
        private List<SLKDeviceBean> list;

        public OnDeviceListUpdatedEvent(List<SLKDeviceBean> list) {
            this.list = list;
        }

        public List<SLKDeviceBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            // For a list [a, b] the result looks like "OnDeviceListUpdatedEvent{ list=[a, b] |
            // this=...}", where the tail is Object.toString(), the class name and hash code.
            final StringBuilder sb = new StringBuilder("OnDeviceListUpdatedEvent{");
            sb.append(" list=").append(list).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 从本地获取设备列表
     */
    public List<SLKDeviceBean> getDeviceListFromLocal() {
        // Synchronous read from the manager's local store. A null result is treated as failure.
        List<Bundle> bundleList = mSmartDeviceManager.getAllDeviceListFromLocal();

        // The caller always gets a non-null list. It is empty when the store returned null or an
        // empty list.
        List<SLKDeviceBean> list = new ArrayList<>();
        if (bundleList != null) {
            HelperLog.i(TAG, "get device list from local : " + bundleList.toString());
            // Produces one SLKDeviceBean per Bundle, in the same order. For example, three bundles
            // give a list of three beans.
            for (Bundle bundle : bundleList) {
                list.add(new SLKDeviceBean(bundle));
            }
        } else {
            HelperLog.e(TAG, "get device list failed : not login!");
        }
        return list;
    }

    /**
     * 从服务器获取最新的设备列表
     */
    public void getDeviceListFromServer() {
        // Returns at once; the server result arrives later through this callback.
        mSmartDeviceManager.getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> data) {
                HelperLog.i(TAG, String.format("get list from server success! data = %s", data.toString()));

                List<SLKDeviceBean> list = new ArrayList<>();
                for (Bundle bundle : data) {
                    list.add(new SLKDeviceBean(bundle));
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                // Failures are logged with the SDK error's own string form.
                HelperLog.e(TAG, String.format("get device from server failed ! error = %s", errMsg.toString()));
            }
        });
    }

    /**
     * Pairs the new device ID with the previous one so a receiver can match an old entry to its
     * replacement.
     */
    public static class OnDeviceIDUpdatedEvent {
        private String curDeviceId;
        private String preDeviceId;

        public OnDeviceIDUpdatedEvent(String curDeviceId, String preDeviceId) {
            this.curDeviceId = curDeviceId;
            this.preDeviceId = preDeviceId;
        }

        public String getCurDeviceId() {
            return curDeviceId;
        }

        public String getPreDeviceId() {
            return preDeviceId;
        }

        @Override
        public String toString() {
            // For ("d2", "d1") this prints "OnDeviceIDUpdatedEvent{ curDeviceId='d2' |
            // preDeviceId='d1' |  this=...}".
            final StringBuilder sb = new StringBuilder("OnDeviceIDUpdatedEvent{");
            sb.append(" curDeviceId='").append(curDeviceId).append("'").append(" | ");
            sb.append(" preDeviceId='").append(preDeviceId).append("'").append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    public static class OnDeviceStatusChangedEvent {
        /**
         * Keeps the caller's array by reference, so later changes to that array show through
         * getData().
         */
        private byte[] data;

        private String deviceId;

        public OnDeviceStatusChangedEvent(byte[] data, String deviceId) {
            this.data = data;
            this.deviceId = deviceId;
        }

        public byte[] getData() {
            return data;
        }

        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OnDeviceStatusChangedEvent{");
            // Arrays.toString prints signed decimal bytes, so {0x01, (byte) 0xFF} appears as "[1,
            // -1]".
            sb.append(" data=").append(Arrays.toString(data)).append(" | ");
            sb.append(" deviceId='").append(deviceId).append("'").append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    public static class OnDeviceOnlineStatusChangedEvent {
        private String deviceId;
        private boolean isOnline;

        public OnDeviceOnlineStatusChangedEvent(String deviceId, boolean isOnline) {
            this.deviceId = deviceId;
            this.isOnline = isOnline;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public boolean isOnline() {
            return isOnline;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OnDeviceOnlineStatusChangedEvent{");
            sb.append(" deviceId='").append(deviceId).append("'").append(" | ");
            sb.append(" isOnline=").append(isOnline).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * Asynchronous send. The reply or the error goes to the listener, which may be null; in that
     * case the result is only logged.
     */
    public void sendDeviceData(String deviceId, byte[] data, final OnDataReceiveListener listener) {
        // String.valueOf keeps a null listener printable as "null" instead of failing inside the
        // format call.
        HelperLog.d(TAG, String.format("start send deviceData : deviceId = %s | data = %s | listener = %s", deviceId, Util.bytesToSpaceHexString(data), String.valueOf(listener)));
        // The anonymous callback logs the device ID through this final local; listener is declared
        // final for the same capture.
        final String deviceID = deviceId;

        mSmartDeviceManager.sendDeviceData(deviceId, data, new MSmartDataCallback<byte[]>() {
            @Override
            public void onComplete(byte[] data) {
                HelperLog.d(TAG, String.format("receive data : deviceId = %s | data = %s | listener = %s", deviceID, Util.bytesToSpaceHexString(data), String.valueOf(listener)));

                // The null check lets callers send without caring about the reply.
                if (listener != null) {
                    listener.onComplete(data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("send device data failed: deviceId = %s | errorCode = %s | errorMessage = %s | listener = %s", deviceID, errMsg.getErrorCode(), errMsg.getErrorMessage(), String.valueOf(listener))
                );
                if (listener != null) {
                    // Turns the SDK error message into the library's Error type before handing it
                    // to the listener.
                    listener.onError(ErrorCode.createError(errMsg));
                }
            }
        });
    }

    /**
     * Overload that skips logging and error conversion. The SDK callback receives the raw reply
     * and MSmartErrorMessage directly.
     */
    public void sendDeviceData(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback) {
        this.mSmartDeviceManager.sendDeviceData(deviceId, data, callback);
    }

    /**
     * Caller-side callback for sendDeviceData. Errors arrive already converted from the SDK form.
     */
    public interface OnDataReceiveListener {
        void onComplete(byte[] result);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    /**
     * Built either as a failure, with a code and message and no bean, or as a success carrying the
     * added device. On the failure path getBean() returns null.
     */
    public static class AddDeviceEvent extends BaseAsyncCallBackEvent {
        private SLKDeviceBean bean;

        public AddDeviceEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public AddDeviceEvent(SLKDeviceBean bean) {
            super(0L);
            this.bean = bean;
        }

        public SLKDeviceBean getBean() {
            return bean;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AddDeviceEvent{");
            sb.append(" bean=").append(bean).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }


    public static class NotifyAddDeviceStepEvent {
        private int currentStep;
        private int totalStep;
        private Bundle extraData;

        /**
         * The constructor takes (currentStep, extraData, totalStep), while the SDK's onStepChanged
         * supplies (totalStep, currentStep, extraData). Reorder the arguments when building this
         * event from that callback.
         */
        public NotifyAddDeviceStepEvent(int currentStep, Bundle extraData, int totalStep) {
            this.currentStep = currentStep;
            this.extraData = extraData;
            this.totalStep = totalStep;
        }

        public int getCurrentStep() {
            return currentStep;
        }

        public Bundle getExtraData() {
            return extraData;
        }

        public int getTotalStep() {
            return totalStep;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotifyAddDeviceStepEvent{");
            sb.append(" currentStep=").append(currentStep).append(" | ");
            sb.append(" totalStep=").append(totalStep).append(" | ");
            sb.append(" extraData=").append(extraData).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    public void addDevice(String deviceID, String deviceSSID) {
        // The step callback can report progress several times before onComplete or onError; each
        // report is logged at debug level.
        mSmartDeviceManager.addDevice(deviceID, deviceSSID, new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("add device failed : code = %s | message = %s", errMsg.getErrorCode(), errMsg.getErrorMessage()));
            }

            @Override
            public void onComplete(Bundle data) {
                HelperLog.i(TAG, String.format("add device success : bundle = %s", data.toString()));
            }

            @Override
            public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
                HelperLog.d(TAG, String.format("add device step: totalStep = %s | currentStep = %s | extraData = %s", totalStep, currentStep, extraData));
            }
        });
    }

    /**
     * Forwards the cancel request to the manager; the adapter keeps no add-in-progress state of
     * its own.
     */
    public void stopAddDevice() {
        mSmartDeviceManager.stopAddDevice();
    }

    /**
     * The no-argument constructor is the success form; the other carries the failure code and
     * message.
     */
    public static class OnDeviceActivatedEvent extends BaseAsyncCallBackEvent {
        public OnDeviceActivatedEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public OnDeviceActivatedEvent() {
            super(0L);
        }
    }

    public void activeDevice(String deviceSN) {
        // The outcome is logged only; nothing is returned or posted to the caller.
        mSmartDeviceManager.activeDevice(deviceSN, new MSmartCallback() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, "active device success!");
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.i(TAG, String.format("active device failed : code = %s | message = %s", errMsg.getErrorCode(), errMsg.getErrorMessage()));
            }
        });
    }

    /**
     * Follows the same two-constructor pattern: the no-argument form for success, code and message
     * for failure.
     */
    public static class OnDeviceDeletedEvent extends BaseAsyncCallBackEvent {
        public OnDeviceDeletedEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public OnDeviceDeletedEvent() {
            super(0L);
        }
    }

    public void deleteDevice(String deviceID) {
        // Success and failure are both logged at info level; the caller receives no result from
        // this method.
        mSmartDeviceManager.deleteDevice(deviceID, new MSmartCallback() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, "delete device success!");
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.i(TAG, String.format("delete device failed : code = %s | message = %s", errMsg.getErrorCode(), errMsg.getErrorMessage()));
            }
        });
    }

    public static class NotifyConfigureDeviceEvent {
        private int currentStep;
        private int totalStep;
        private Bundle extraData;

        /**
         * The parameter order matches NotifyAddDeviceStepEvent, not the SDK's onStepChanged order.
         */
        public NotifyConfigureDeviceEvent(int currentStep, Bundle extraData, int totalStep) {
            this.currentStep = currentStep;
            this.extraData = extraData;
            this.totalStep = totalStep;
        }

        public int getCurrentStep() {
            return currentStep;
        }

        public Bundle getExtraData() {
            return extraData;
        }

        public int getTotalStep() {
            return totalStep;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotifyConfigureDeviceEvent{");
            sb.append(" currentStep=").append(currentStep).append(" | ");
            sb.append(" totalStep=").append(totalStep).append(" | ");
            sb.append(" extraData=").append(extraData).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Success carries the configured device as a bean; failure carries only the code and message,
     * and getBean() stays null.
     */
    public static class ConfigureDeviceEvent extends BaseAsyncCallBackEvent {
        private SLKDeviceBean bean;

        public ConfigureDeviceEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public ConfigureDeviceEvent(SLKDeviceBean bean) {
            super(0L);
            this.bean = bean;
        }

        public SLKDeviceBean getBean() {
            return bean;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ConfigureDeviceEvent{");
            sb.append(" bean=").append(bean).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    public void startConfigureDevice(String routerSSID, String password, String capabilities, int configureType, String deviceSSID) {
        // Passes all five settings through in the same order. configureType is passed unchanged;
        // elsewhere in this code the only source of such an int is getConfigureTypeByQRCode.
        mSmartDeviceManager.startConfigureDevice(routerSSID, password, capabilities, configureType, deviceSSID, new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage errMsg) {

                HelperLog.e(TAG, String.format("configure device failed : code = %s | message = %s", errMsg.getErrorCode(), errMsg.getErrorMessage()));
            }

            @Override
            public void onComplete(Bundle data) {

                HelperLog.i(TAG, String.format("configure device success : bundle = %s", data.toString()));
            }

            @Override
            public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {

                HelperLog.d(TAG, String.format("configure device step: totalStep = %s | currentStep = %s | extraData = %s", totalStep, currentStep, extraData));
            }
        });
    }

    /**
     * Resuming and stopping are delegated to the manager, which holds the configuration state.
     */
    public void resumeConfigureDevice() {
        mSmartDeviceManager.resumeConfigureDevice();
    }

    public void stopConfigureDevice() {
        mSmartDeviceManager.stopConfigureDevice();
    }

    /**
     * On success the bean is built from the device ID plus the returned Bundle; on failure it
     * stays null.
     */
    public static class GetBindInfoEvent extends BaseAsyncCallBackEvent {
        private SLKBindInfoBean bean;

        public GetBindInfoEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public GetBindInfoEvent(String deviceID, Bundle bundle) {
            super(0L);
            this.bean = new SLKBindInfoBean(deviceID, bundle);
        }

        public SLKBindInfoBean getBean() {
            return bean;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetBindInfoEvent{");
            sb.append(" bean=").append(bean).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * deviceID is final so the anonymous callback can include it in the success log.
     */
    public void getDeviceBindInfo(final String deviceID) {

        mSmartDeviceManager.getDeviceBindInfo(deviceID, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                HelperLog.i(TAG, String.format("get bind info success : deviceID = %s | bundle = %s", deviceID, data.toString()));
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("get bind info failed : code = %s | message = %s", errMsg.getErrorCode(), errMsg.getErrorMessage()));
            }
        });
    }

    /**
     * Exposes the list under getList(); the B2B variant below exposes the same element type under
     * getDeviceList().
     */
    public static class GetDeviceListEvent extends BaseAsyncCallBackEvent {
        private List<SLKDeviceBean> list;

        public GetDeviceListEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public GetDeviceListEvent(List<SLKDeviceBean> list) {
            super(0L);
            this.list = list;
        }

        public List<SLKDeviceBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetDeviceListEvent{");
            sb.append(" list=").append(list).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Same shape as GetDeviceListEvent, but the field and getter use different names.
     */
    public static class GetDeviceListB2BEvent extends BaseAsyncCallBackEvent {
        private List<SLKDeviceBean> mDeviceList;

        public GetDeviceListB2BEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public GetDeviceListB2BEvent(List<SLKDeviceBean> list) {
            super(0L);
            mDeviceList = list;
        }

        public List<SLKDeviceBean> getDeviceList() {
            return mDeviceList;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetDeviceListB2BEvent{");
            sb.append(" mDeviceList=").append(mDeviceList).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Status maps are raw Map types; this code fixes no key or value types.
     */
    public interface OnGetDeviceStateCallBack {
        void onComplete(Map status);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    /**
     * Forwards the gateway ID and the SDK callback unchanged, so results arrive as Bundles, not
     * beans.
     */
    public void getDeviceListB2B(String gatewayid, MSmartDataCallback<List<Bundle>> callback) {
        mSmartDeviceManager.getDeviceListB2B(gatewayid, callback);
    }

    public void queryDeviceStateByDeviceID(String deviceID, final OnGetDeviceStateCallBack callBack) {
        // The boolean true is forwarded as is. Results go to the optional callback, and a null
        // callback silently drops them.
        mSmartDeviceManager.queryDeviceStateByDeviceID(deviceID, true, new MSmartDataCallback<Map>() {
            @Override
            public void onComplete(Map data) {
                if (callBack != null) {
                    callBack.onComplete(data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                if (callBack != null) {
                    // Unlike sendDeviceData, only the sub error code is passed to
                    // ErrorCode.createError, not the whole message.
                    callBack.onError(ErrorCode.createError(errMsg.getSubErrorCode()));
                }
            }
        });
    }

    /**
     * Synchronous overload that reads the manager's cached state, with no network callback.
     * Whatever the manager returns, including null, is passed through unchanged.
     */
    public Map queryDeviceStateByDeviceID(String deviceId) {
        return mSmartDeviceManager.queryCacheDeviceStateByDeviceID(deviceId);
    }

    public void updateDeviceStateByDeviceID(String deviceID, Map states, final OnGetDeviceStateCallBack callBack) {
        // The caller's states map is passed to the manager as is. The result map, or the converted
        // sub error code, goes to the optional callback.
        mSmartDeviceManager.updateDeviceStateByDeviceID(deviceID, states, new MSmartDataCallback<Map>() {
            @Override
            public void onComplete(Map data) {
                if (callBack != null) {
                    callBack.onComplete(data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                if (callBack != null) {
                    callBack.onError(ErrorCode.createError(errMsg.getSubErrorCode()));
                }
            }
        });
    }

    /**
     * Handles SDK event notifications by code. Each known case logs the event as a string at debug
     * level and stops.
     */
    @Override
    public void onSDKEventNotify(MSmartEvent event) {
        switch (event.getEventCode()) {

            case SLKConst.events.EVENT_CODE_DEVICE_STATUS_REPORT: {
                HelperLog.d(TAG, String.format("report device status : event = %s ", Util.convertMSmartEventToString(event)));
                break;
            }
            // Both push codes for a device coming online share one handler. Case labels must be
            // distinct compile-time constants, so two constants with equal values would stop
            // compilation.
            case SLKConst.push.EVENT_CODE_DEVICE_STATUS_ON:
            case SLKConst.push.EVENT_CODE_PUSH_DEVICE_STATUS_ON: {
                HelperLog.d(TAG, String.format("report device online : event = %s", Util.convertMSmartEventToString(event)));
                break;
            }
            case SLKConst.push.EVENT_CODE_PUSH_DEVICE_ADD: {
                HelperLog.d(TAG, String.format("report device add : event = %s", Util.convertMSmartEventToString(event)));
                break;
            }
            case SLKConst.push.EVENT_CODE_PUSH_DEVICE_ACTIVE: {
                HelperLog.d(TAG, String.format("report device reactivate : event = %s", Util.convertMSmartEventToString(event)));
                break;
            }
            case SLKConst.push.EVENT_CODE_PUSH_DEVICE_OWNER_DELETE: {
                HelperLog.d(TAG, String.format("report device owner delete : event = %s", Util.convertMSmartEventToString(event)));
                break;
            }
            case SLKConst.events.EVENT_CODE_DEVICE_ID_UPDATE: {
                HelperLog.d(TAG, String.format("report device userId update : event = %s ", Util.convertMSmartEventToString(event)));
                break;
            }
            // Event codes not listed above are ignored without logging.
            default:
                break;
        }
    }

}
