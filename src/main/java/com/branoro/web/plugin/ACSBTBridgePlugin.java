/*
 * Cordova plugin that lets JavaScript drive a Bluetooth NFC reader through a BleForNfcOpr. execute
 * dispatches each action and hands unknown ones to the parent plugin. Reader events come back
 * through the callback built in init and are pushed, kept alive, to the context saved by
 * regCallBack. A battery reading goes once to the context saved by getBatteryLevel, which is then
 * cleared. On Android below API 18 every action is answered with an error.
 */
package com.branoro.web.plugin;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.text.TextUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACSBTBridgePlugin extends BluetoothAdapterPlugin {
    /**
     * Created in init during construction, so it exists before any execute call; its activity
     * context is refreshed on every execute.
     */
    private BleForNfcOpr bleForNfcOpr;
    public static final String TAG = ACSBTBridgePlugin.class.getSimpleName();
    /**
     * Long-lived event channel set by regCallBack; while null, reader events are dropped without
     * notice.
     */
    private CallbackContext callBackContext;
    /**
     * One-shot context for a pending battery request; a second request before the reply replaces
     * it, so only the latest caller is answered.
     */
    private CallbackContext batteryContext;

    public ACSBTBridgePlugin() {
        super();
        // Must run here so bleForNfcOpr is non-null before Cordova calls execute.
        init();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean ret;
        // BLE APIs arrived in Android API 18; returning true marks the action as handled so the
        // error reaches JS instead of an invalid-action result.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            callbackContext.error("仅支持 api 18 以上android 系统");
            return true;
        } else {
            // Done before the switch, so actions delegated to the parent also see the current
            // activity.
            bleForNfcOpr.setContext(cordova.getActivity());
            switch (action) {
                case "regCallBack"://注册回调
                    this.callBackContext = callbackContext;
                    PluginResult pluginResult11 = new PluginResult(PluginResult.Status.OK);
                    // Keeps the JS callback open so the event handlers in init can send further
                    // results on it.
                    pluginResult11.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult11);
                    ret = true;
                    break;
                case "unRegCallBack"://解除注册回调
                    // Only drops the reference; the earlier regCallBack callback gets no closing
                    // result.
                    this.callBackContext = null;
                    callbackContext.success();
                    ret = true;
                    break;
                case "connect"://检测NFC读写器
                    // On success nothing is sent on this context; later events go to the
                    // regCallBack context. Exceptions are reported as an error and still return true.
                    try {
                        // getJSONObject throws if args is empty or not an object, landing in the
                        // catch; a missing "mac" key yields "" from optString and hits the empty
                        // check.
                        JSONObject jsonObject = args.getJSONObject(0);
                        String mDeviceAddress = jsonObject.optString("mac");
                        if (TextUtils.isEmpty(mDeviceAddress)) {
                            callbackContext.error("mac 地址不能为空");
                        } else {
                            BluetoothDevice device = getDeviceByMac(mDeviceAddress);
                            if (device != null) {
                                // No reply is sent here; the JS call stays pending on success.
                                bleForNfcOpr.scanCallback(device);
                            } else {
                                callbackContext.error("没有找到设备");
                            }
                        }
                        ret = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(String.valueOf(e.getMessage()));
                        ret = true;
                    }

                    break;
                case "disConnect"://断开NFC读写器
                    bleForNfcOpr.disconnectReader();

                    // Success is reported at once, without waiting for an onLostBle event.
                    callbackContext.success();
                    ret = true;
                    break;
                case "getBatteryLevel":
                    // No result now; the reply is sent later from the getBatteryLevel callback.
                    this.batteryContext = callbackContext;
                    bleForNfcOpr.getBatteryLevel();
                    ret = true;
                    break;
                default:
                    // The parent's return value decides whether Cordova reports the action as
                    // unknown.
                    ret = super.execute(action, args, callbackContext);
            }
        }
        return ret;
    }

    private void init() {
        BleForNfcCallBack callBack = new BleForNfcCallBack() {
            @Override
            public void onScanNfcInfo(String nfcInfo) {
                // Event states sent on the registered context: 1 tag data, 2 connected, 3
                // connection lost, 4 polling started; errors use ERROR status instead.
                if (callBackContext != null) {
                    JSONObject returnObj = new JSONObject();
                    try {
                        returnObj.put("state", 1);
                        returnObj.put("nfcInfo", nfcInfo);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
                        pluginResult.setKeepCallback(true);
                        callBackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getBatteryLevel(int batteryLevel) {
                if (batteryContext != null) {
                    JSONObject returnObj = new JSONObject();
                    try {
                        returnObj.put("batteryLevel", batteryLevel);
                        batteryContext.success(returnObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared even if building the JSON failed, so a reading that arrives with no
                    // pending request is ignored.
                    batteryContext = null;
                }


            }

            @Override
            public void onConnectedBLe(String mDeviceName, String mDeviceAddress) {
                if (callBackContext != null) {
                    JSONObject returnObj = new JSONObject();
                    try {
                        returnObj.put("state", 2);
                        returnObj.put("msg", "已链接");
                        returnObj.put("mDeviceName", mDeviceName);
                        returnObj.put("mDeviceAddress", mDeviceAddress);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
                        pluginResult.setKeepCallback(true);
                        callBackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLostBle(String mDeviceName, String mDeviceAddress) {
                if (callBackContext != null) {
                    JSONObject returnObj = new JSONObject();
                    try {
                        returnObj.put("state", 3);
                        returnObj.put("msg", "断开链接");
                        returnObj.put("mDeviceName", mDeviceName);
                        returnObj.put("mDeviceAddress", mDeviceAddress);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
                        pluginResult.setKeepCallback(true);
                        callBackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onError(int code, String tip) {
                if (callBackContext != null) {
                    JSONObject returnObj = new JSONObject();
                    try {
                        returnObj.put("code", code);
                        returnObj.put("msg", tip);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike the other handlers, this is sent even when a put failed, possibly
                    // with a partly filled object.
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, returnObj);
                    pluginResult.setKeepCallback(true);
                    callBackContext.sendPluginResult(pluginResult);
                }

            }

            @Override
            public void onConnected() {
                if (callBackContext != null) {
                    JSONObject returnObj = new JSONObject();
                    try {
                        returnObj.put("state", 4);
                        returnObj.put("msg", "开始轮询");
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
                        pluginResult.setKeepCallback(true);
                        callBackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Built with a null context, which execute supplies through setContext; onStopScan is
        // routed to the stopScan the plugin inherits.
        bleForNfcOpr = new BleForNfcOpr(null, callBack) {
            @Override
            public void onStopScan() {
                ACSBTBridgePlugin.this.stopScan();
            }
        };
    }

}
