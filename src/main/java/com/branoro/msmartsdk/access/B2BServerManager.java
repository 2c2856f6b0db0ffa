/*
 * Sends B2B gateway and appliance bind and unbind requests, and turns the replies into callback
 * results. The bind methods build a JSON body holding a message id ("0" when none is given) and a
 * data object. The serial number in that object is AES-128 encoded by SecurityUtils, and the body
 * is posted through ModelServerManager with API version "v2". A new JsonResolverB2B parses each
 * reply: on success the caller's callback gets a Bundle of ids (null for unbind), otherwise
 * onError with the resolver's code and message, and transport errors pass through unchanged. The
 * class keeps no state, and every method is static.
 */
package com.branoro.msmartsdk.access;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class B2BServerManager {

    /**
     * Endpoint paths of the B2B gateway API.
     */
    private static final String GATEWAY_BIND = "b2bgateway/gateway/bind";//绑定网关

    private static final String APPLIANCE_BIND = "b2bgateway/appliance/bind";//绑定设备模块

    private static final String APPLIANCE_UNBIND = "b2bgateway/appliance/unbind";//解绑设备模块

    public static final String DEVICE_BIND = "b2bgateway/device/bind"; // 绑定设备下行控制

    public static final String DEVICE_TRANSPORT = "b2bgateway/device/transport";

    public static final String GET_HOME_DEVICE_LIST = "b2bgateway/gateway/appliance/list";

    public static final String DEVICE_DEL = "b2bgateway/device/del";

    /**
     * Binds a gateway by serial number; on success the Bundle carries "applianceid" and "houseid".
     * Model number, description, house id and house name are sent only when non-empty. Name and
     * type are always put, and org.json leaves out a key whose value is null.
     */
    public static void activeGatewayBySnB2B(String deviceSN, String deviceName, String deviceType,
                                            String subType, String desc, String houuseName, String houseId, String msgID, final MSmartDataCallback callback) {
        LogUtils.d("activeGatewayBySnB2B 0");
        JSONObject jsonObject = new JSONObject();
        String path=GATEWAY_BIND;
        // Any non-null houseId, even an empty one, selects the house bind path, but houseid itself
        // goes into the body only when it is non-empty.
        if (houseId!=null){// 带houseId时使用house绑定接口
            path="b2bgateway/gateway/house/bind";
        }
        try {
            jsonObject.put("msgid", msgID == null ? "0" : msgID);
            JSONObject data = new JSONObject();
            // Encoding uses the data key that the SDKContext singleton holds at call time.
            data.put("refersn", SecurityUtils.encodeAES128(deviceSN, SDKContext.getInstance().getDataKey()));
            data.put("appliancename", deviceName);
            data.put("appliancetype", deviceType);
            if (!TextUtils.isEmpty(subType))
                data.put("modelnumber", subType);
            if (!TextUtils.isEmpty(desc))
                data.put("applianceDes", desc);
            if (!TextUtils.isEmpty(houseId))
                data.put("houseid", houseId);
            if (!TextUtils.isEmpty(houuseName))
                data.put("housename", houuseName);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i("activeGateway", "请求参数：" + jsonObject.toString());
        ModelServerManager.getInstanse().postHttpData("iotlab.example", 10050, "v2", path, null, jsonObject.toString(), new MSmartDataCallback() {
            @Override
            public void onComplete(Object data) {
                LogUtils.d("activeGatewayBySnB2B data:" + data);
                // A new resolver for each reply keeps this reply's success flag, error code and
                // message, which are read right after parsing.
                JsonResolverB2B<ActiveGatewayB2B> jsonResolver = new JsonResolverB2B<>(ActiveGatewayB2B.class);

                try {
                    // If parsing throws, the callback receives onError with the exception message.
                    ActiveGatewayB2B task = jsonResolver.resolverHttpRespData(data.toString());
                    // A success status with no parsed data still goes to onError, with the
                    // resolver's code and message.
                    if (jsonResolver.isSuccess() && task != null) {
                        LogUtils.d("app:" + task.getAppID() + " house:" + task.getHouseID());
                        Bundle bundle = new Bundle();
                        bundle.putString("applianceid", task.getAppID());
                        bundle.putString("houseid", task.getHouseID());
                        callback.onComplete(bundle);
                    } else {
                        callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), jsonResolver.getErrorMsg(), null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse exception reports whatever code the resolver holds at that point,
                    // together with the exception's message.
                    callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), e.getMessage(), null));
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.d("activeGatewayBySnB2B errMsg:" + errMsg);
                // Failures reported by postHttpData reach the caller unchanged.
                callback.onError(errMsg);
            }
        });
    }

    /**
     * Binds an appliance under the gateway gatewayID. The success Bundle holds only "applianceid",
     * although the parsed reply also exposes a house id.
     */
    public static void activeDeviceBySnB2B(String deviceSN, String deviceName, String deviceType, String deviceSubType, String desc, String gatewayID, String msgID, final MSmartDataCallback callback) {
        LogUtils.d("activeDeviceBySnB2B 0");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgid", msgID == null ? "0" : msgID);
            JSONObject data = new JSONObject();
            data.put("refersn", SecurityUtils.encodeAES128(deviceSN, SDKContext.getInstance().getDataKey()));
            data.put("appliancename", deviceName);
            data.put("appliancetype", deviceType);
            if (!TextUtils.isEmpty(deviceSubType)) {
                // The key spelling depends on the endpoint: camel-case "modelNumber" here,
                // lowercase "modelnumber" in the gateway bind.
                data.put("modelNumber", deviceSubType);
            }
            if (!TextUtils.isEmpty(desc))
                data.put("applianceDes", desc);
            // Always put, so a null gatewayID leaves the key out of the body instead of sending an
            // empty value.
            data.put("gatewayid", gatewayID);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i("activeDeviceBySnB2B", "请求参数：" + jsonObject.toString());
        ModelServerManager.getInstanse().postHttpData("iotlab.example", 10050, "v2", APPLIANCE_BIND, null, jsonObject.toString(), new MSmartDataCallback() {
            @Override
            public void onComplete(Object data) {
                LogUtils.d("activeDeviceBySnB2B data:" + data);
                JsonResolverB2B<ActiveGatewayB2B> jsonResolver = new JsonResolverB2B<>(ActiveGatewayB2B.class);

                try {
                    ActiveGatewayB2B task = jsonResolver.resolverHttpRespData(data.toString());
                    if (jsonResolver.isSuccess() && task != null) {
                        LogUtils.d("app:" + task.getAppID() + " house:" + task.getHouseID());
                        Bundle bundle = new Bundle();
                        bundle.putString("applianceid", task.getAppID());
                        callback.onComplete(bundle);
                    } else {
                        callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), jsonResolver.getErrorMsg(), null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), e.getMessage(), null));
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.d("activeDeviceBySnB2B errMsg:" + errMsg);
                callback.onError(errMsg);
            }
        });
    }

    /**
     * Unbinds an appliance. bodyData is the full request body, built by the caller and posted
     * unchanged, and success is reported as onComplete(null).
     */
    public static void deleteDeviceBySnB2B(String bodyData, final MSmartDataCallback callback) {
        LogUtils.d("deleteDeviceBySnB2B 0");
        ModelServerManager.getInstanse().postHttpData("iotlab.example", 10050, "v2", APPLIANCE_UNBIND, null, bodyData, new MSmartDataCallback() {
            @Override
            public void onComplete(Object data) {
                LogUtils.d("deleteDeviceBySnB2B data:" + data);
                // Uses Void.class because only the reply's status matters; the parsed value is
                // dropped.
                JsonResolverB2B<Void> jsonResolver = new JsonResolverB2B<>(Void.class);
                try {
                    jsonResolver.resolverHttpRespData(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), e.getMessage(), null));
                    // Returning here means a failed parse produces exactly one onError and skips
                    // the status check below.
                    return;
                }
                if (jsonResolver.isSuccess()) {
                    callback.onComplete(null);
                } else {
                    callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), jsonResolver.getErrorMsg(), null));
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.d("deleteDeviceBySnB2B errMsg:" + errMsg);
                callback.onError(errMsg);
            }
        });
    }

    /**
     * B端绑定设备接口
     */
    public static void bindDeviceB2B(int idType,String deviceSN, String deviceName, String deviceType,
                                     String subType, String desc, String houseId, String msgID, final MSmartDataCallback callback) {
        // Device properties go in a nested devProps object with camel-case keys. houseId (when
        // non-empty) and idType sit beside devProps in data, and on success the Bundle holds
        // "devId".
        LogUtils.d("bindDevice deviceSN" + deviceSN);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgd", msgID == null ? "0" : msgID);
            JSONObject data = new JSONObject();
            JSONObject devProps = new JSONObject();
            devProps.put("referSN", SecurityUtils.encodeAES128(deviceSN, SDKContext.getInstance().getDataKey()));
            devProps.put("applianceName", deviceName);
            devProps.put("applianceType", deviceType);
            if (!TextUtils.isEmpty(subType)) {
                devProps.put("modelNumber", subType);
            }
            if (!TextUtils.isEmpty(desc))
                devProps.put("applianceDesc", desc);
            if (!TextUtils.isEmpty(houseId))
                data.put("houseId", houseId);
            // idType goes in as a JSON number, not a string.
            data.put("idType", idType);
            data.put("devProps", devProps);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("bindDevice:" + jsonObject.toString());
        ModelServerManager.getInstanse().postHttpData("iotlab.example", 10050, "v2", DEVICE_BIND, null, jsonObject.toString(), new MSmartDataCallback() {
            @Override
            public void onComplete(Object data) {
                LogUtils.d("bindDevice data:" + data);
                JsonResolverB2B<BindDevice> jsonResolver = new JsonResolverB2B<>(BindDevice.class);
                try {
                    BindDevice bind = jsonResolver.resolverHttpRespData(data.toString());
                    // Success needs both the resolver's flag and a non-null BindDevice, whose
                    // devId field is read directly.
                    if (jsonResolver.isSuccess() && bind != null) {
                        LogUtils.d("devId" + bind.devId);
                        Bundle bundle = new Bundle();
                        bundle.putString("devId", bind.devId);
                        callback.onComplete(bundle);
                    } else {
                        callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), jsonResolver.getErrorMsg(), null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new MSmartErrorMessage(jsonResolver.getErrorCode(), e.getMessage(), null));
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                LogUtils.d("activeGatewayBySnB2B errMsg:" + errMsg);
                callback.onError(errMsg);
            }
        });

    }
}
