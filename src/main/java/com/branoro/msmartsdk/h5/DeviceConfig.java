/*
 * Drives one device configuration run through the SDK device manager and reports progress, success
 * and errors to an H5Activity.ConfigListener. init stores the router, device, gateway and house
 * parameters and the listener, and must run before start, which reads all of them. start reports
 * steps 1 and 2 and hands the parameters to startConfigureDeviceB2BNew. That call's callback
 * tracks the current step and, on completion, builds a Device from the result Bundle. For the two
 * MSC configure types the device is first activated on the server by its serial number before
 * success is reported; other types report success at once.
 */
package com.branoro.msmartsdk.h5;

import android.os.Bundle;

import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.access.Constant;

public class DeviceConfig {
    /**
     * Looked up from the SDK singleton under the "device_manager" key when the object is built;
     * start, resume and stop all go through it.
     */
    MSmartDeviceManager mMSmartDeviceManager = (MSmartDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager");
    private H5Activity.ConfigListener mListener;
    private String mRouterSSID;
    private String mRouterPwd;
    private String mGatewayID;
    private String mDeviceSSID;
    private String mHouseID;
    private String mRouterCapabi;
    private int mConfigType;
    /**
     * Last step number received by onStepChanged; only the error log reads it, so a failure shows
     * how far the run got.
     */
    private int mCurrentStep;
    public void init(String routerSSID, String routerPwd, String routerCapabi, int configType,
                     String deviceSSID, String gatewayID, String houseID, H5Activity.ConfigListener listener) {
        LogUtils.d("init routerSSID:" + routerSSID +
                " capabi:" + routerCapabi + " configType:" + configType +
                " deviceSSID:" + deviceSSID + " gatewayID:" + gatewayID);
        mRouterSSID = routerSSID;
        mRouterPwd = routerPwd;
        mRouterCapabi = routerCapabi;
        mConfigType = configType;
        mDeviceSSID = deviceSSID;
        mGatewayID = gatewayID;
        mHouseID = houseID;
        mListener = listener;
    }

    public void start() {
        // Steps 1 and 2 reach the listener before the SDK call, while the SDK reports its own
        // progress separately through onStepChanged.
        mListener.onStep(1);
        mListener.onStep(2);
        mMSmartDeviceManager.startConfigureDeviceB2BNew(
                mRouterSSID,
                mRouterPwd,
                mRouterCapabi,
                mConfigType,
                mDeviceSSID,
                mHouseID,
                GatewayVM.getInstance().getMsgID(),
                new MSmartStepDataCallback<Bundle>(){
                    @Override
                    public void onStepChanged(int totalStep, int step, Bundle data) {
                        // A null Bundle yields a null description instead of throwing.
                        String description = data == null ? null : (String) data.get("description");
                        mCurrentStep = step;
                        LogUtils.d("onStepChanged total:" + totalStep + " step:" + step + " description" + description);
                    }

                    @Override
                    public void onComplete(Bundle data) {
                        LogUtils.d("onComplete mConfigType:" + mConfigType);
                        // MSC runs need a server activation to get the appliance id. Any other
                        // type reports the device built from the Bundle, with null as the second
                        // listener argument.
                        if (mConfigType == Constant.CONFIGURE_BY_MSC || mConfigType == Constant.CONFIGURE_BY_ONE_MSC) {
                            final Device device = initBindDevice(data);
                            B2BServerManager.activeDeviceBySnB2B(device.getDeviceSN(), device.getDeviceName(),
                                    device.getDeviceType(), device.getDeviceSubtype(), "", mGatewayID, GatewayVM.getInstance().getMsgID(), new MSmartDataCallback() {
                                        @Override
                                        public void onComplete(Object data) {
                                            // The server reply is cast to a Bundle, and its
                                            // "applianceid" replaces any id from the config
                                            // result. The pool entry with this SN is updated
                                            // before the listener sees the device.
                                            device.setDeviceID(((Bundle)data).getString("applianceid"));
                                            DevicePoolManager.getInstance().updateDeviceIDBySN(device.getDeviceSN(), device.getDeviceID());
                                            mListener.onSuccess(device, null);
                                        }

                                        @Override
                                        public void onError(MSmartErrorMessage errMsg) {
                                            // A failed activation is reported as an error even
                                            // though the configuration itself completed.
                                            mListener.onError(errMsg);
                                        }
                                    });
                        } else {
                            mListener.onSuccess(initBindDevice(data), null);
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage errMsg) {
                        int errorCode = errMsg.getErrorCode();
                        String errorMessage = errMsg.getErrorMessage();
                        LogUtils.e("配网示例设备失败：" + errorCode + "->" + errorMessage + "  slkStepCount=" + mCurrentStep + " mConfigType=" + mConfigType);
                        if (errorCode == 4874 && mCurrentStep == 3) {

                        }
                        if (mConfigType != Constant.CONFIGURE_BY_MSC && mConfigType == Constant.CONFIGURE_BY_ONE_MSC) {

                        }
                        // Every configuration error reaches the listener after logging, whatever
                        // its code or step.
                        mListener.onError(errMsg);
                    }
                }
        );
    }

    public void resume() {
        mMSmartDeviceManager.resumeConfigureDevice();
    }

    public void stop() {
        mMSmartDeviceManager.stopConfigureDevice();
    }

    /**
     * Copies the result keys into a new Device; a missing key leaves that field null.
     */
    private Device initBindDevice(Bundle bundle) {
        Device mDevice = new Device();
        mDevice.setDeviceName(bundle.getString("deviceName"));
        mDevice.setDeviceSSID(bundle.getString("deviceSSID"));
        mDevice.setDeviceSN(bundle.getString("SN"));
        mDevice.setDeviceType(bundle.getString("deviceType"));
        mDevice.setDeviceSubtype(bundle.getString("deviceSubType"));
        mDevice.setDeviceSSID(bundle.getString("deviceSSID"));
        mDevice.setDeviceID(bundle.getString("deviceID"));
        LogUtils.i("initBroadcastDevice finish: " + mDevice.toString());
        return mDevice;
    }
}
