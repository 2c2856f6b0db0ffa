/*
 * Runs an Elian Wi-Fi provisioning session for a gateway and then binds the found gateway to a
 * house on the server. start broadcasts the password through ElianManager and arms a 120 second
 * timeout. It then looks for the gateway two ways at once: it polls a server endpoint every 2
 * seconds with the Elian random string, and it watches LAN scan results for a device whose type is
 * "16". Whichever path finds the gateway first sets mFind and posts MSG_ACTIVE_DEVICE, which stops
 * the session and calls bindGateWay. All timing and stopping runs through mHandler, and its stop
 * message removes every pending message.
 */
package com.branoro.msmartsdk.h5;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mediatek.elian.ElianManager;
import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ElianConfig {
    private ElianManager mElianManager = null;
    private H5Activity.ConfigListener mListener;
    private MSmartDeviceManager mMSmartDeviceManager;
    private long mStartTime;

    /**
     * True between start and stop; a queued poll checks it, so polling does not go on after stop.
     */
    private boolean mIsStart = false;
    /**
     * Keeps the gateway from being bound twice when the server poll and the LAN scan both see it.
     */
    private boolean mFind = false;

    private String mHouseName;
    private String mHouseID;

    private final int MSG_FIND_DEVICE_WAN = 1;
    private final int MSG_ACTIVE_DEVICE = 2;
    private final int MSG_TIME_OUT = 3;
    private final int MSG_STOP_CONFIG = 5;

    private boolean mTimeout = false;
    /**
     * Filled by whichever discovery path finds the gateway; bindGateWay reads it and adds the
     * server's appliance id.
     */
    private Device mDevice;
    /**
     * In milliseconds, 120000 is two minutes, so about 60 server polls at the 2000 ms interval fit
     * in before MSG_TIME_OUT.
     */
    private final int TIME_OUT = 120000;
    /**
     * Handler() binds to the looper of the thread that builds this object, so every message case
     * runs on that thread, in the order posted.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DEVICE_WAN:
                    LogUtils.d("MSG_FIND_DEVICE");
                    if (mIsStart && !mTimeout) {
                        getDeviceIdByWan();
                    }
                    break;
                case MSG_ACTIVE_DEVICE:
                    LogUtils.d("MSG_ACTIVE_DEVICE");
                    // stop only queues MSG_STOP_CONFIG, so bindGateWay starts first. The Elian
                    // broadcast, the scan listener and the pending messages are cleared right
                    // after.
                    stop();
                    bindGateWay(mHouseName, mHouseID);
                    break;
                case MSG_TIME_OUT:
                    LogUtils.d("MSG_TIME_OUT");
                    // Stops before reporting, so no poll follows the TIME_OUT error with code -1.
                    stop();
                    mListener.onError(new MSmartErrorMessage(-1, "TIME_OUT", null));
                    break;
                case MSG_STOP_CONFIG:
                    LogUtils.d("MSG_STOP_CONFIG");
                    mElianManager.stopElian();
                    unRegisterScanDeviceListener();
                    // Drops the pending timeout and any queued poll, so a timeout cannot fire
                    // after a bind has started.
                    mHandler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

    public ElianConfig(Context context, String pwd, String houseName, String houseID, H5Activity.ConfigListener listener) {
        mElianManager = new ElianManager(context);
        mElianManager.setPassword(pwd);
        mListener = listener;
        mHouseName = houseName;
        mHouseID = houseID;
        mMSmartDeviceManager = (MSmartDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager");
    }

    public void start() {
        // The listener gets step 1 before the broadcast and step 2 once both discovery paths are
        // armed.
        mListener.onStep(1);
        mIsStart = true;
        mElianManager.initWifiInfo();
        mElianManager.startElian();
        mStartTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        // The first server poll runs after 2 seconds, and each response posts the next poll until
        // the gateway is found.
        mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
        registerScanDeviceListener();
        mMSmartDeviceManager.startScanLanDevice();
        mListener.onStep(2);
        // Clears the flags left by an earlier run so a reused instance can find a gateway again.
        mFind = false;
        mTimeout = false;
    }

    public void stop() {
        mIsStart = false;
        mHandler.sendEmptyMessage(MSG_STOP_CONFIG);
    }

    /**
     * Asks the server which appliance answered the current Elian random string. The request body
     * is {"msgid": ..., "data": {"randomCode": ...}}.
     */
    private void getDeviceIdByWan() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            jsonObject.put("msgid", GatewayVM.getInstance().getMsgID());
            jsonObject.put("data", data);
            data.put("randomCode", mElianManager.getRandomString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();

        ModelServerManager.getInstanse().postHttpData(
                "iotlab.example",
                10050,
                "v2/b2bgateway",
                "appliance/rand/getid",
                null,
                param,
                new MSmartDataCallback() {
                    @Override
                    public void onComplete(Object data) {
                        JsonResolverB2B<RandomBean> jsonResolver = new JsonResolverB2B<>(RandomBean.class);
                        try {
                            RandomBean randomBean = jsonResolver.resolverHttpRespData(data.toString());
                            if (jsonResolver.isSuccess() && randomBean != null) {
                                LogUtils.d(randomBean.getApplianceId() + " sn:" + randomBean.getSn());
                                // An empty SN means no gateway has reported this random code yet,
                                // so the poll repeats in 2 seconds.
                                if (TextUtils.isEmpty(randomBean.getSn())) {
                                    mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
                                } else if (!mFind){
                                    mFind = true;
                                    mHandler.sendEmptyMessage(MSG_ACTIVE_DEVICE);
                                    mDevice = new Device();
                                    mDevice.setDeviceID(randomBean.getApplianceId());
                                    // The name is a fixed prefix followed by the four SN
                                    // characters at indices 24 to 27. Type and subtype are fixed
                                    // values, not server data.
                                    mDevice.setDeviceName("智能网关" + randomBean.getSn().substring(24, 28));
                                    mDevice.setDeviceSN(randomBean.getSn());
                                    mDevice.setDeviceType("0x16");
                                    mDevice.setDeviceSubtype("0");
                                }
                            } else {
                                // An unsuccessful reply, a parse failure and a network error all
                                // lead to the same 2 second retry, so only the timeout ends a
                                // search that keeps failing.
                                mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage errMsg) {
                        mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
                    }
                }
        );
    }

    private void bindDeviceBySN() {
    }

    private void bindGateWay(String houseName, String houseID) {
        LogUtils.d("bindGateWay, houseName:" + houseName + " houseID:" + houseID);
        // An empty house id is sent as null.
        String id = TextUtils.isEmpty(houseID) ? null : houseID;
        B2BServerManager.activeGatewayBySnB2B(
                mDevice.getDeviceSN(),
                mDevice.getDeviceName(),
                mDevice.getDeviceType(),
                "", "", houseName, id, GatewayVM.getInstance().getMsgID(), new MSmartDataCallback() {
                    @Override
                    public void onComplete(Object data) {
                        Bundle bundle = (Bundle) data;
                        // The server's appliance id replaces any id found during discovery. The
                        // listener gets the house id returned by the server, not the one passed
                        // in.
                        mDevice.setDeviceID(bundle.getString("applianceid"));
                        LogUtils.d("bindGateWay success");
                        String houseID = bundle.getString("houseid");
                        mListener.onSuccess(mDevice, houseID);
                    }

                    @Override
                    public void onError(MSmartErrorMessage errMsg) {
                        LogUtils.d("bindGateWay errMsg:" + errMsg);
                        mListener.onError(errMsg);
                    }
                }
        );
    }

    //-------扫描局域网设备的回调--------------

    private MSmartDeviceManager.DeviceScanListener mDeviceScanListener;

    /**
     * LAN path: each scan update is searched for an entry whose "deviceType" equals "16", and the
     * first match is copied into mDevice and starts the bind.
     */
    private void registerScanDeviceListener() {
        LogUtils.i("----registerScanDeviceListener ");
        mDeviceScanListener = new MSmartDeviceManager.DeviceScanListener() {
            @Override
            public void onScanDeviceListUpdate(List<Bundle> list) {
                if (!mFind) {
                    LogUtils.i("----scan deviceType, deviceList = " + list.size());
                    for (Bundle bundle : list) {
                        LogUtils.i("----scan deviceType = " + bundle.getString("deviceType"));
                        if (bundle.getString("deviceType").equals("16")) {
                            LogUtils.i("find 16 device in wifi success");
                            // Checked again inside the loop so a list with several matching
                            // entries binds only once.
                            if (!mFind) {
                                initBindDevice(bundle);
                                mFind = true;
                                mHandler.sendEmptyMessage(MSG_ACTIVE_DEVICE);
                            }
                        }
                    }
                }
            }
        };
        mMSmartDeviceManager.registerDeviceScanListener(mDeviceScanListener);
    }

    // 使用结束需要解除注册
    private void unRegisterScanDeviceListener() {
        // Null until start registers a listener, so stopping before start does not touch the
        // device manager.
        if (mDeviceScanListener != null) {
            LogUtils.i("unRegisterScanDeviceListener");
            mMSmartDeviceManager.removeDeviceScanListener(mDeviceScanListener);
        }
    }

    /**
     * Unlike the server path, this sets no device id; bindGateWay takes it from the server reply.
     */
    private void initBindDevice(Bundle bundle) {
        mDevice = new Device();
        mDevice.setDeviceName(bundle.getString("deviceName"));
        mDevice.setDeviceSSID(bundle.getString("deviceSSID"));
        mDevice.setDeviceSN(bundle.getString("SN"));
        mDevice.setDeviceType(bundle.getString("deviceType"));
        mDevice.setDeviceSubtype(bundle.getString("deviceSubType"));
        LogUtils.i("initBroadcastDevice finish: " + mDevice.toString());
    }



}
