/*
 * Singleton that forwards device operations to one DeviceSLKAdapter and turns the adapter's result
 * events back into caller callbacks and listener broadcasts. Each one-shot request method stores
 * its callback in a single field before forwarding, so a newer request of the same kind replaces
 * the earlier callback; the matching onEvent overload later invokes it. Long-lived listeners are
 * kept in SparseArrays keyed by hashCode and fanned out by the notify helpers, which also run when
 * the network monitor reports a connect or disconnect. MSC configuration is two-phase: a
 * successful configure event caches the bean and starts activation, and only the activation event
 * finishes the configure callback.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.net.NetworkInfo;
import android.util.SparseArray;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkEventListener;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkMonitor;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKBindInfoBean;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.List;
import com.branoro.msmartsdk.b2blibs.slk.SLKConst;

/**
 * 设备MVVM框架类
 * 作用：
 * 1、缓存回调接口
 * 2、监听DeviceSLKAdapter的相关消息
 * 3、将消息转换为接口回调的对象，使用户能方便的获取接口的数据结果
 */
public class DeviceVM implements NetworkEventListener {
    private static final String TAG = DeviceVM.class.getSimpleName();

    /**
     * Created eagerly at class load, so the adapter and the network registration done in
     * initialize already exist when getInstance first returns.
     */
    private static DeviceVM sInstance = new DeviceVM();

    /**
     * Built once in initialize; every public operation below forwards to it.
     */
    private DeviceSLKAdapter mDeviceSLKAdapter;

    /**
     * One field per request kind, not a queue: a second getDeviceListFromServer before the first
     * result arrives overwrites the first caller's callback, and that first caller is never
     * called.
     */
    private volatile OnGetDeviceListCallBack mOnGetDeviceListCallBack;
    private volatile OnAddDeviceCallBack mOnAddDeviceCallBack;
    private volatile OnActiveDeviceCallBack mOnActiveDeviceCallBack;
    private volatile OnDeleteDeviceCallBack mOnDeleteDeviceCallBack;
    private volatile OnConfigureDeviceCallBack mOnConfigureDeviceCallBack;
    private volatile OnGetDeviceInfoCallBack mOnGetDeviceInfoCallBack;
    /**
     * Keyed by listener hashCode; SparseArray keeps keys sorted, so notify loops reach listeners
     * in ascending hashCode order, not registration order.
     */
    private volatile SparseArray<OnIDUpdateListener> mOnIDUpdateListenerArray = new SparseArray<>();
    private volatile SparseArray<OnOnlineStatusUpdateListener> mOnOnlineStatusUpdateListenerArray = new SparseArray<>();
    private volatile SparseArray<OnDeviceStatusUpdateListener> mOnDeviceStatusUpdateListenerArray = new SparseArray<>();
    private volatile SparseArray<OnDeviceListUpdateListener> mOnDeviceListUpdateListenerArray = new SparseArray<>();

    //MSC联网：配网成功后还需激活设备，所以需要判断是否为MSC联网，以方便回调
    private volatile boolean isMSCConfiguration;
    //MSC联网：记录上一次配网的进度
    private int mMSCConfigurationStep;
    //MSC联网：配网返回的设备缓存，激活成功后回调
    private volatile SLKDeviceBean mDeviceBeanCache;

    private DeviceVM() {
        initialize();
    }

    public static DeviceVM getInstance() {
        return sInstance;
    }

    private void initialize() {
        mDeviceSLKAdapter = new DeviceSLKAdapter();
        // Registering here is what makes onNetworkConnected and onNetworkDisconnected republish
        // the local device list to device-list listeners.
        NetworkMonitor.getInstance().registerNetworkEventListener(this);
    }

    /**
     * Synchronous read from the adapter's local store; no callback or event is involved.
     */
    public List<SLKDeviceBean> getDeviceListFromLocal() {
        return mDeviceSLKAdapter.getDeviceListFromLocal();
    }

    public void getDeviceListFromServer(OnGetDeviceListCallBack callBack) {
        HelperLog.d(TAG, String.format("get device list from server. callBack =%s", callBack));
        // Stored before the request goes out so the GetDeviceListEvent handler finds it; that
        // handler clears it after one delivery.
        this.mOnGetDeviceListCallBack = callBack;
        this.mDeviceSLKAdapter.getDeviceListFromServer();
    }

    public void sendDeviceData(String applianceCode, byte[] data, MSmartDataCallback<byte[]> callback) {
        // The caller's callback is handed straight to the adapter; nothing is stored here, so no
        // onEvent overload handles send results.
        this.mDeviceSLKAdapter.sendDeviceData(applianceCode, data, callback);
    }

    //根据设备的二维码获取设备的配网类型
    public int getConfigureTypeByQRCode(String qrCode) {
        return this.mDeviceSLKAdapter.getConfigureTypeByQRCode(qrCode);
    }

    /**
     * 根据设备的applianceCode和SSID添加对应的设备
     *
     * @param applianceCode 设备ID
     * @param ssid          设备wifi名称
     * @param callBack      结果回调接口
     */
    public void addDevice(String applianceCode, String ssid, OnAddDeviceCallBack callBack) {
        // Progress arrives through NotifyAddDeviceStepEvent without clearing this field; only
        // AddDeviceEvent completes and clears it.
        this.mOnAddDeviceCallBack = callBack;
        this.mDeviceSLKAdapter.addDevice(applianceCode, ssid);
    }

    public void stopAddDevice() {
        // Leaves mOnAddDeviceCallBack in place.
        this.mDeviceSLKAdapter.stopAddDevice();
    }

    /**
     * 激活对应的设备
     *
     * @param deviceID 设备SN
     * @param callBack 结果回调接口
     */
    public void activeDevice(String deviceID, OnActiveDeviceCallBack callBack) {
        // The MSC configure flow also calls this with a null callback, which overwrites any
        // callback a caller set for an activation still in progress.
        this.mOnActiveDeviceCallBack = callBack;
        this.mDeviceSLKAdapter.activeDevice(deviceID);
    }

    /**
     * 根据设备的deviceID删除对应的设备
     *
     * @param deviceID 设备ID
     * @param callBack 结果回调接口
     */
    public void deleteDevice(String deviceID, OnDeleteDeviceCallBack callBack) {
        this.mOnDeleteDeviceCallBack = callBack;
        this.mDeviceSLKAdapter.deleteDevice(deviceID);
    }

    /**
     * 开始设备配网
     *
     * @param routerName    路由器名称
     * @param routerPwd     路由器密码
     * @param capabilities  加密信息
     * @param configureType 设备配网类型
     * @param deviceSSID    设备SSID
     * @param callBack      结果回调接口
     */
    public void startConfigureDevice(String routerName, String routerPwd, String capabilities, int configureType, String deviceSSID, OnConfigureDeviceCallBack callBack) {
        this.mOnConfigureDeviceCallBack = callBack;
        // 6102：MSC配网类型
        this.isMSCConfiguration = configureType == SLKConst.device.CONFIGURE_BY_MSC;
        this.mDeviceSLKAdapter.startConfigureDevice(routerName, routerPwd, capabilities, configureType, deviceSSID);
    }

    //继续配网
    public void resumeConfigureDevice() {
        this.mDeviceSLKAdapter.resumeConfigureDevice();
    }

    public void stopConfigureDevice() {
        this.mDeviceSLKAdapter.stopConfigureDevice();
    }

    public void getDeviceBindInfo(String applianceCode, OnGetDeviceInfoCallBack callBack) {
        this.mOnGetDeviceInfoCallBack = callBack;
        this.mDeviceSLKAdapter.getDeviceBindInfo(applianceCode);
    }

    /**
     * 注册当设备id更新时的消息监听
     */
    public void addOnIDUpdateListener(OnIDUpdateListener l) {
        HelperLog.d(TAG, String.format("add listener: %s", l));
        // Duplicate add is ignored: adding the same listener twice leaves one entry, so it is
        // notified once, and a single remove takes it out.
        if (l != null && this.mOnIDUpdateListenerArray.get(l.hashCode()) == null) {
            this.mOnIDUpdateListenerArray.put(l.hashCode(), l);
        }
    }

    public void removeOnIDUpdateListener(OnIDUpdateListener l) {
        HelperLog.i(TAG, String.format("remove listener: %s", l));
        // Lookup is by hashCode only, so the entry removed is whichever listener is stored under
        // that key.
        if (l != null && this.mOnIDUpdateListenerArray.get(l.hashCode()) != null) {
            this.mOnIDUpdateListenerArray.remove(l.hashCode());
        }
    }

    private void notifyIDUpdate(String preID, String curID) {
        // Size is read once before the loop and values are read by index.
        int size = mOnIDUpdateListenerArray.size();
        for (int i = 0; i < size; i++) {
            this.mOnIDUpdateListenerArray.valueAt(i).onUpdate(preID, curID);
        }
    }

    /**
     * 全局接口
     * 注册设备列表更新时的消息监听
     */
    public void addOnDeviceListUpdateListener(OnDeviceListUpdateListener l) {
        HelperLog.d(TAG, String.format("add listener: %s", l));
        if (l != null && this.mOnDeviceListUpdateListenerArray.get(l.hashCode()) == null) {
            this.mOnDeviceListUpdateListenerArray.put(l.hashCode(), l);
        }
    }

    public void removeOnDeviceListUpdateListener(OnDeviceListUpdateListener l) {
        HelperLog.i(TAG, String.format("remove listener: %s", l));
        if (l != null && this.mOnDeviceListUpdateListenerArray.get(l.hashCode()) != null) {
            this.mOnDeviceListUpdateListenerArray.remove(l.hashCode());
        }
    }

    private void notifyDeviceListUpdate(List<SLKDeviceBean> deviceList) {
        int size = mOnDeviceListUpdateListenerArray.size();
        for (int i = 0; i < size; i++) {
            this.mOnDeviceListUpdateListenerArray.valueAt(i).onUpdate(deviceList);
        }
    }

    /**
     * 注册当设备在线状态更新时的消息监听
     */
    public void addOnOnlineStatusUpdateListener(OnOnlineStatusUpdateListener l) {
        HelperLog.d(TAG, String.format("add listener: %s", l));
        if (l != null && this.mOnOnlineStatusUpdateListenerArray.get(l.hashCode()) == null) {
            this.mOnOnlineStatusUpdateListenerArray.put(l.hashCode(), l);
        }
    }

    public void removeOnOnlineStatusUpdateListener(OnOnlineStatusUpdateListener l) {
        HelperLog.i(TAG, String.format("remove listener: %s", l));
        if (l != null && this.mOnOnlineStatusUpdateListenerArray.get(l.hashCode()) != null) {
            this.mOnOnlineStatusUpdateListenerArray.remove(l.hashCode());
        }
    }

    private void notifyOnlineStatusUpdate(String deviceID, boolean isOnline) {
        int size = mOnOnlineStatusUpdateListenerArray.size();
        for (int i = 0; i < size; i++) {
            this.mOnOnlineStatusUpdateListenerArray.valueAt(i).onUpdate(deviceID, isOnline);
        }
    }

    /**
     * 注册当设备的定制化的数据有收到时的消息监听
     */
    public void addOnDeviceStatusUpdateListener(OnDeviceStatusUpdateListener l) {
        HelperLog.d(TAG, String.format("add listener: %s", l));
        if (l != null && this.mOnDeviceStatusUpdateListenerArray.get(l.hashCode()) == null) {
            this.mOnDeviceStatusUpdateListenerArray.put(l.hashCode(), l);
        }
    }

    public void removeOnDeviceStatusUpdateListener(OnDeviceStatusUpdateListener l) {
        HelperLog.i(TAG, String.format("remove listener: %s", l));
        if (l != null && this.mOnDeviceStatusUpdateListenerArray.get(l.hashCode()) != null) {
            this.mOnDeviceStatusUpdateListenerArray.remove(l.hashCode());
        }
    }

    private void notifyDeviceStatusUpdate(String deviceID, byte[] data) {
        int size = mOnDeviceStatusUpdateListenerArray.size();
        for (int i = 0; i < size; i++) {
            this.mOnDeviceStatusUpdateListenerArray.valueAt(i).onUpdate(deviceID, data);
        }
    }

    @Override
    public void onNetworkConnected(NetworkInfo networkInfo) {
        // Connect and disconnect both republish the locally stored list; onNetworkChanged does
        // nothing.
        notifyDeviceListUpdate(getDeviceListFromLocal());
    }

    @Override
    public void onNetworkDisconnected(NetworkInfo networkInfo) {
        notifyDeviceListUpdate(getDeviceListFromLocal());
    }

    @Override
    public void onNetworkChanged(NetworkInfo preNetworkInfo, NetworkInfo newNetworkInfo) {

    }


    //消息转换区
    public void onEvent(DeviceSLKAdapter.OnDeviceIDUpdatedEvent event) {
        HelperLog.d(TAG, String.format("get device id update event : %s", event.toString()));
        // Event fields are passed through unchanged to every registered ID listener.
        notifyIDUpdate(event.getPreDeviceId(), event.getCurDeviceId());
    }

    public void onEvent(DeviceSLKAdapter.OnDeviceListUpdatedEvent event) {
        HelperLog.d(TAG, String.format("get device list update event : %s", event.toString()));
        // Uses the list carried by the event, unlike the network handlers, which read the local
        // store.
        notifyDeviceListUpdate(event.getList());
    }

    public void onEvent(DeviceSLKAdapter.OnDeviceOnlineStatusChangedEvent event) {
        HelperLog.d(TAG, String.format("get device online status update event : %s", event.toString()));
        notifyOnlineStatusUpdate(event.getDeviceId(), event.isOnline());
    }

    public void onEvent(DeviceSLKAdapter.OnDeviceStatusChangedEvent event) {
        HelperLog.d(TAG, String.format("get device status changed event : %s", event.toString()));
        notifyDeviceStatusUpdate(event.getDeviceId(), event.getData());
    }

    public void onEvent(DeviceSLKAdapter.GetDeviceListEvent event) {
        HelperLog.d(TAG, String.format("get device list event : %s", event.toString()));
        // With no pending callback the result is only logged and dropped; clearing after delivery
        // means a later GetDeviceListEvent reaches the caller only if a new request set a
        // callback.
        if (this.mOnGetDeviceListCallBack != null) {
            if (event.isSuccess()) {
                mOnGetDeviceListCallBack.onComplete(event.getList());
            } else {
                mOnGetDeviceListCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
            }
            mOnGetDeviceListCallBack = null;
        }
    }

    public void onEvent(DeviceSLKAdapter.AddDeviceEvent event) {
        HelperLog.d(TAG, String.format("get add device event : %s", event.toString()));
        // Success and failure both end the add request by clearing the callback, so later step
        // events for it are ignored.
        if (this.mOnAddDeviceCallBack != null) {
            if (event.isSuccess()) {
                mOnAddDeviceCallBack.onComplete(event.getBean());
            } else {
                mOnAddDeviceCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
            }
            mOnAddDeviceCallBack = null;
        }
    }

    public void onEvent(DeviceSLKAdapter.NotifyAddDeviceStepEvent event) {
        HelperLog.d(TAG, String.format("get notify add device step event : %s", event.toString()));
        if (this.mOnAddDeviceCallBack != null) {
            // Total and current steps are forwarded as the adapter reports them, with no MSC
            // adjustment.
            mOnAddDeviceCallBack.onStepChanged(event.getTotalStep(), event.getCurrentStep());
        }
    }

    public void onEvent(DeviceSLKAdapter.OnDeviceActivatedEvent event) {
        HelperLog.d(TAG, String.format("get device activated event : %s", event.toString()));
        if (event.isSuccess()) {
            // Reached only after an MSC configure succeeded; the flag is reset first so a later
            // activation event is not treated as part of this configuration.
            if (isMSCConfiguration) {
                //MSC联网：激活完成即配网完成，回调OnConfigureDeviceCallBack
                isMSCConfiguration = false;
                // The list is refreshed before the configure callback completes, so listeners
                // already hold the updated list when the caller is told.
                notifyDeviceListUpdate(getDeviceListFromLocal());
                if (mOnConfigureDeviceCallBack != null) {
                    try {
                        // The caller receives a clone of the bean cached by the configure handler;
                        // the cache is then dropped.
                        mOnConfigureDeviceCallBack.onComplete(mDeviceBeanCache.clone());
                    } catch (CloneNotSupportedException e) {
                        HelperLog.e(TAG, e.getMessage());
                    }
                    mDeviceBeanCache = null;
                    mOnConfigureDeviceCallBack = null;
                    // Step counter reset so the next MSC configuration starts counting from zero.
                    mMSCConfigurationStep = 0;
                }
            }
            // During MSC configuration this field was set to null by the internal activeDevice
            // call, so only the configure callback fires.
            if (this.mOnActiveDeviceCallBack != null) {
                mOnActiveDeviceCallBack.onComplete();
            }
        } else {
            // Activation failure during MSC configuration fails the whole configuration: the
            // caller sees the activation error through onError, and the cache and step counter are
            // reset.
            if (isMSCConfiguration) {
                isMSCConfiguration = false;
                mMSCConfigurationStep = 0;
                if (mOnConfigureDeviceCallBack != null) {
                    mOnConfigureDeviceCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
                    mOnConfigureDeviceCallBack = null;
                    mDeviceBeanCache = null;
                }
            }
            if (this.mOnActiveDeviceCallBack != null) {
                mOnActiveDeviceCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
            }
        }
    }

    public void onEvent(DeviceSLKAdapter.OnDeviceDeletedEvent event) {
        HelperLog.d(TAG, String.format("get device deleted event : %s", event.toString()));
        if (this.mOnDeleteDeviceCallBack != null) {
            if (event.isSuccess()) {
                // Local list is republished before onComplete, but only when a delete callback is
                // pending.
                notifyDeviceListUpdate(getDeviceListFromLocal());
                mOnDeleteDeviceCallBack.onComplete();
            } else {
                mOnDeleteDeviceCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
            }
        }
    }

    public void onEvent(DeviceSLKAdapter.ConfigureDeviceEvent event) {
        HelperLog.d(TAG, String.format("get configure device event : %s", event.toString()));
        if (event.isSuccess()) {
            if (isMSCConfiguration) {
                // Bean kept until activation succeeds, because the configure callback is completed
                // from the activation handler.
                mDeviceBeanCache = event.getBean();
                if (mOnConfigureDeviceCallBack != null) {
                    // Reports activation as the extra final step: if the last progress event had
                    // current step 3, the caller sees (4, 4) here, matching the totals of 4
                    // already reported.
                    mOnConfigureDeviceCallBack.onStepChanged(mMSCConfigurationStep + 1, mMSCConfigurationStep + 1);
                }
                // Starts activation with no activation callback; its result is routed to the
                // configure callback through isMSCConfiguration.
                activeDevice(event.getBean().getDeviceSN(), null);
            } else {
                // For non-MSC types the configuration ends here, with the list refreshed before
                // the caller is told.
                notifyDeviceListUpdate(getDeviceListFromLocal());
                if (mOnConfigureDeviceCallBack != null) {
                    mOnConfigureDeviceCallBack.onComplete(event.getBean());
                    mOnConfigureDeviceCallBack = null;
                }
            }
        } else {
            if (mOnConfigureDeviceCallBack != null) {
                mOnConfigureDeviceCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
                // On failure the callback is cleared only for MSC configuration.
                if (isMSCConfiguration) {
                    mOnConfigureDeviceCallBack = null;
                }
            }
        }
    }

    public void onEvent(DeviceSLKAdapter.NotifyConfigureDeviceEvent event) {
        HelperLog.d(TAG, String.format("get notify configure device step event : %s", event.toString()));
        if (mOnConfigureDeviceCallBack != null) {
            if (isMSCConfiguration) {
                // Saved so the configure handler can number the activation step as one past the
                // last reported step.
                mMSCConfigurationStep = event.getCurrentStep();
            }
            // MSC reports one extra step for activation: an adapter total of 5 at step 2 reaches
            // the caller as (6, 2), while other types see (5, 2).
            mOnConfigureDeviceCallBack.onStepChanged(isMSCConfiguration ? event.getTotalStep() + 1 : event.getTotalStep(), event.getCurrentStep());
        }
    }

    public void onEvent(DeviceSLKAdapter.GetBindInfoEvent event) {
        HelperLog.d(TAG, String.format("get bind device info event : %s", event.toString()));
        // Result is delivered to the stored callback when one is set; the field is not cleared
        // here.
        if (mOnGetDeviceInfoCallBack != null) {
            if (event.isSuccess()) {
                mOnGetDeviceInfoCallBack.onComplete(event.getBean());
            } else {
                mOnGetDeviceInfoCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
            }
        }
    }

    /**
     * Result of getDeviceListFromServer: onComplete gets the list from the event, onError gets the
     * adapter's error code and message.
     */
    public interface OnGetDeviceListCallBack {
        void onComplete(List<SLKDeviceBean> deviceList);

        void onError(Error error);
    }

    /**
     * onStepChanged may be called several times before onComplete or onError.
     */
    public interface OnAddDeviceCallBack {
        void onComplete(SLKDeviceBean bean);

        void onError(Error error);

        void onStepChanged(int totalStep, int currentStep);
    }

    public interface OnActiveDeviceCallBack {
        void onComplete();

        void onError(Error error);
    }

    public interface OnDeleteDeviceCallBack {
        void onComplete();

        void onError(Error error);
    }

    /**
     * For MSC configuration, totalStep includes one added activation step, and onComplete receives
     * a cloned bean after activation succeeds.
     */
    public interface OnConfigureDeviceCallBack {
        void onComplete(SLKDeviceBean bean);

        void onError(Error error);

        void onStepChanged(int totalStep, int currentStep);
    }

    public interface OnGetDeviceInfoCallBack {
        void onComplete(SLKBindInfoBean bean);

        void onError(Error error);
    }

    /**
     * Receives the previous and the current device ID from the adapter's ID update event.
     */
    public interface OnIDUpdateListener {
        void onUpdate(String preID, String curID);
    }

    /**
     * Called with the event's list on adapter updates, and with the local list after network
     * changes, deletes and configuration completion.
     */
    public interface OnDeviceListUpdateListener {
        void onUpdate(List<SLKDeviceBean> deviceList);
    }

    public interface OnOnlineStatusUpdateListener {
        void onUpdate(String deviceID, boolean isOnline);
    }

    /**
     * Receives raw device data bytes exactly as carried by the status change event.
     */
    public interface OnDeviceStatusUpdateListener {
        void onUpdate(String deviceID, byte[] data);
    }

    public interface OnSendDataCallBack {
        void onComplete(byte[] rspData);

        void onError(Error error);
    }
}
