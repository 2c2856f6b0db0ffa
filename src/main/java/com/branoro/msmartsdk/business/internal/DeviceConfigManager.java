/*
 * Begins access-point configuration of a device. startAPConfigure stores the application context,
 * the device hotspot credentials (a fixed password with WPA type) and the router credentials in
 * fields of the single shared instance, then posts MSG_ENABLE_WIFI to a handler on the main
 * looper. HandlerCallback reacts only to that code by calling enableWifi, which runs an
 * EnableWifiTask on AsyncTask's thread pool. Because state lives in instance fields, a second
 * startAPConfigure call overwrites the settings and callback of the first.
 */
package com.branoro.msmartsdk.business.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.Locale;

public class DeviceConfigManager {
    /**
     * Eagerly created singleton; every caller of getInstance shares the fields below.
     */
    private static final DeviceConfigManager sInstance = new DeviceConfigManager();

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread called
     * startAPConfigure.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());

    /**
     * Codes are hexadecimal, so MSG_CREATE_CHANNEL is 16 and MSG_ADD_DEVICE is 17, not 10 and 11.
     */
    public static final int MSG_ENABLE_WIFI = 0x01;
    public static final int MSG_CONNECT_ROUTER = 0x02;
    public static final int MSG_CONNECT_AP = 0x03;
    public static final int MSG_FIND_DEVICE_IN_AP = 0x04;
    public static final int MSG_CONNECT_DEVICE = 0x05;
    public static final int MSG_WRITE_ID = 0x06;
    public static final int MSG_GET_A0 = 0x07;
    public static final int MSG_SWITCH_AP_TO_STA = 0x08;
    public static final int MSG_FIND_DEVICE_IN_ROUTER = 0x09;
    public static final int MSG_CREATE_CHANNEL = 0x10;
    public static final int MSG_ADD_DEVICE = 0x11;
    private Context mContext;
    private String mRouterSSID;
    private String mRouterPassword;
    private String mRouterSecurityParams;
    private String mDeviceSSID;
    private String mDevicePassword;
    private String mDeviceSecurityParams;
    private MSmartStepDataCallback<Bundle> mCallback;
    private DeviceScanResult mDeviceScanResult;
    private Device mDevice;

    public static DeviceConfigManager getInstance() {
        return sInstance;
    }

    /**
     * Writes the same field startAPConfigure sets, so whichever call runs later decides the
     * callback.
     */
    public void setCallback(MSmartStepDataCallback<Bundle> callback) {
        mCallback = callback;
    }

    private class DevCfgStep {
        int step;
        int totalStep;
        String stepName;
    }

    /**
     * Uses the default locale, so numbers may be formatted with that locale's digits and
     * separators.
     */
    private static String formatStr(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message handled; any other code returns false and falls
            // through to Handler's own handleMessage.
            if (msg.what == MSG_ENABLE_WIFI) {
                enableWifi();
                return true;
            }
            return false;
        }
    }

    /**
     * 开始AP配置
     *
     * @param deviceSSID     设备热点名
     * @param routerSSID     路由器热点名
     * @param routerPassword 路由器热点的密码
     * @param capabilities   路由器热点的密码类型
     * @param callback       步骤回调
     */
    public boolean startAPConfigure(Context context, String deviceSSID,
                                    String routerSSID,
                                    String routerPassword,
                                    String capabilities,
                                    MSmartStepDataCallback<Bundle> callback) {
        // Keeps the application context rather than the caller's, so the stored reference does not
        // hold on to an activity.
        mContext = context.getApplicationContext();
        mDeviceSSID = deviceSSID;
        mDevicePassword = "12345678";
        mDeviceSecurityParams = "WPA";
        mRouterSSID = routerSSID;
        mRouterPassword = routerPassword;
        mRouterSecurityParams = capabilities;
        mCallback = callback;
        // The result only tells whether the message was queued on the main looper, not whether
        // configuration succeeded.
        return mMainHandler.sendEmptyMessage(MSG_ENABLE_WIFI);
    }

    /**
     * 停止AP配置
     */
    public boolean stopAPConfigure() {
        return true;
    }


    /**
     * 打开网络
     */
    private void enableWifi() {
        // Reads mContext, so startAPConfigure must have run first; otherwise the task receives
        // null.
        EnableWifiTask task = new EnableWifiTask(mContext, 3000);
        task.setCallback(new MSmartCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(MSmartErrorMessage message) {

            }
        });
        // Runs on the shared AsyncTask pool, so enableWifi returns at once while the task works
        // off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * 连接设备热点
     */
    private void connectDeviceAP() {
    }

    /**
     * 扫描局域网设备
     */
    private void findLanDevice() {
    }

    /**
     * 连接设备
     */
    private void connectDevice() {

    }

    /**
     * 设备写入ID
     */
    private void writeDeviceID() {

    }

    /**
     * 获取A0信息
     */
    private void getA0Information() {

    }

    /**
     * 设备写入要连接路由器的密钥
     */
    private void writeWifiConfigure() {
    }

    /**
     * 切换到STA
     */
    private void swiftAPToSTA() {
    }

    /**
     * 连接路由器
     */
    private void connectRouterAP() {

    }

    /**
     * 扫描路由器
     */
    private void findDeviceInRouter() {

    }

    /**
     * 创建Channel
     */
    private void createChannel() {

    }

    /**
     * 添加设备
     */
    private void addDevice() {

    }
}
