/*
 * Broadcasts new Wi-Fi credentials to an existing gateway over Elian, then polls the server until
 * that gateway answers a status query. start launches the broadcast and a LAN scan, arms a 120
 * second timeout and schedules the first query after 2 seconds. A failed or unsuccessful query
 * posts another one 2 seconds later. The first successful reply reports success to the listener
 * with null arguments and posts MSG_STOP_CONFIG, which stops the broadcast and drops every pending
 * message. The timeout instead calls stop and reports a TIME_OUT error.
 */
package com.branoro.msmartsdk.h5;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mediatek.elian.ElianManager;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ElianConfigChange {
    private ElianManager mElianManager = null;
    private H5Activity.ConfigListener mListener;
    private MSmartDeviceManager mMSmartDeviceManager;
    private long mStartTime;

    private boolean mIsStart = false;

    private String mGatewayID;

    private final int MSG_FIND_DEVICE_WAN = 1;
    private final int MSG_ACTIVE_DEVICE = 2;
    private final int MSG_TIME_OUT = 3;
    private final int MSG_STOP_CONFIG = 5;

    private boolean mTimeout = false;
    private Device mDevice;
    private final int TIME_OUT = 120000;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DEVICE_WAN:
                    LogUtils.d("MSG_FIND_DEVICE");
                    // Polls queued before stop find mIsStart false and send nothing.
                    if (mIsStart && !mTimeout) {
                        getGatewayStatus(mGatewayID);
                    }
                    break;
                case MSG_TIME_OUT:
                    LogUtils.d("MSG_TIME_OUT");
                    stop();
                    mListener.onError(new MSmartErrorMessage(-1, "TIME_OUT", null));
                    break;
                case MSG_STOP_CONFIG:
                    LogUtils.d("MSG_STOP_CONFIG");
                    mElianManager.stopElian();
                    // Clearing the queue also cancels the timeout, so a TIME_OUT error cannot
                    // follow a success.
                    mHandler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

    public ElianConfigChange(Context context, String pwd, String gatewayID, H5Activity.ConfigListener listener) {
        mElianManager = new ElianManager(context);
        mElianManager.setPassword(pwd);
        mListener = listener;
        mGatewayID = gatewayID;
        mMSmartDeviceManager = (MSmartDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager");
    }

    public void changeGatewayWifi() {

    }

    /**
     * Unlike ElianConfig, this registers no scan listener; only the server query decides success.
     */
    public void start() {
        mListener.onStep(1);
        mIsStart = true;
        mElianManager.initWifiInfo();
        mElianManager.startElian();
        mStartTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
        mMSmartDeviceManager.startScanLanDevice();
        mListener.onStep(2);
        mTimeout = false;
    }

    public void stop() {
        mIsStart = false;
        mHandler.sendEmptyMessage(MSG_STOP_CONFIG);
    }

    /**
     * The request is wrapped for the transport endpoint. It carries the "/gateway/get_status"
     * topic, a new message id, the gateway's appliance id and an empty data object.
     */
    private void getGatewayStatus(String gatewayID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("topic", "/gateway/get_status");
            jsonObject.put("msgid", GatewayVM.getInstance().getMsgID());
            jsonObject.put("applianceid", gatewayID);
            JSONObject data = new JSONObject();
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("changeGateWayWifi:" + jsonObject.toString());
        ModelServerManager.getInstanse().postHttpData(
                "iotlab.example",
                10050,
                "v2",
                "b2bgateway/transport",
                null,
                jsonObject.toString(),
                new MSmartDataCallback() {
                    @Override
                    public void onComplete(Object data) {
                        LogUtils.d("changeGateWayWifi data:" + data);
                        JsonResolverB2B<Void> jsonResolver = new JsonResolverB2B<>(Void.class);
                        try {
                            jsonResolver.resolverHttpRespData(data.toString());
                            // Any successful reply counts as done; the reply body itself is not
                            // read.
                            if (jsonResolver.isSuccess()) {
                                mListener.onSuccess(null, null);
                                mHandler.sendEmptyMessage(MSG_STOP_CONFIG);
                                LogUtils.d("changeGateWayWifi isSuccess:");
                            } else {
                                // The error object is built only for the log. The listener hears
                                // nothing, and the query repeats in 2 seconds.
                                MSmartErrorMessage errMsg = new MSmartErrorMessage(jsonResolver.getErrorCode(), jsonResolver.getErrorMsg(), null);
                                LogUtils.d("changeGateWayWifi data:" + errMsg);
                                mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
                            }
                        } catch (Exception e) {
                            // A reply that fails to parse schedules no further query, so the run
                            // can then end only by the timeout.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage errMsg) {
                        LogUtils.d("changeGateWayWifi errMsg:" + errMsg);
                        // Network errors are retried after 2 seconds and never reach the listener.
                        mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
                    }
                }
        );
    }
}
