/*
 * Bridges device state maps and raw device bytes through per-appliance Lua scripts run by
 * LuaManager. Outgoing control and query requests are built as JSON that holds device info from
 * the serial number plus control, status or query parts. The script for applianceOid encodes that
 * JSON to bytes, which SendDataHelper then sends to deviceId. Incoming bytes go the other way:
 * they are hex-encoded into the same JSON shape and the script decodes them into a map. One lazily
 * created instance serves all callers.
 */
package com.branoro.msmartsdk.access.protocol;

import com.branoro.msmartsdk.access.protocol.common.JsonUtil;
import com.branoro.msmartsdk.access.protocol.lua.LuaManager;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolControlManager {

    private static final String TAG = "LuaManager";
    private static ProtocolControlManager instance;

    private static String DEVICE_INFO = "deviceinfo";
    private static String CONTROL = "control";
    private static String QUERY = "query";
    private static String STATUS = "status";
    private static String MSG = "msg";
    private static String DATA = "data";

    private ProtocolControlManager() {
    }

    public static ProtocolControlManager getInstance() {
        if (instance == null) {
            instance = new ProtocolControlManager();
        }
        return instance;
    }

    /**
     * Returns the message id from SendDataHelper, or -1 when the script yields null or the JSON
     * cannot be built; in both of those cases nothing is sent.
     */
    public int setDeviceState(Map controlState, Map deviceState, String applianceOid, String sn, String deviceId, MSmartDataCallback<byte[]> callback) {
        JSONObject control = JsonUtil.convertMapToJson(controlState);
        JSONObject deviceInfo = JsonUtil.convertLuaDeviceToDeviceinfoJson(sn);
        JSONObject status = JsonUtil.convertMapToJson(deviceState);

        int messageId = -1;
        try {
            JSONObject controlJson = new JSONObject();
            controlJson.put(DEVICE_INFO, deviceInfo);
            controlJson.put(CONTROL, control);
            controlJson.put(STATUS, status);
            // The script input has the shape {"deviceinfo": ..., "control": ..., "status": ...},
            // so the current deviceState travels alongside the requested controlState.
            byte[] controlData = LuaManager.getInstance().encodeJsonToByte(applianceOid, controlJson.toString());
            if (controlData == null) {
                LogUtils.d(TAG, "Invock the lua method ‘jsonToData’,But get empty data!");
            } else {
                messageId = sendDataMessage(deviceId, controlData, callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageId;
    }

    /**
     * Follows the same flow as setDeviceState but with a query object and no status; any
     * exception, not only JSONException, is caught and gives -1.
     */
    public int queryDeviceState(String applianceOid, String sn, String deviceId, MSmartDataCallback<byte[]> callback) {
        JSONObject deviceInfo = JsonUtil.convertLuaDeviceToDeviceinfoJson(sn);
        JSONObject query = JsonUtil.getQueryJson();

        int messageId = -1;
        try {
            JSONObject controlJson = new JSONObject();
            controlJson.put(DEVICE_INFO, deviceInfo);
            controlJson.put(QUERY, query);
            byte[] controlData = LuaManager.getInstance().encodeJsonToByte(applianceOid, controlJson.toString());
            if (controlData == null) {
                LogUtils.d(TAG, "Invock the lua method ‘jsonToData’,But get empty data!");
            } else {
                messageId = sendDataMessage(deviceId, controlData,callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageId;
    }

    /**
     * Returns null if building the input JSON fails; otherwise it returns whatever JsonUtil makes
     * of the script's output string.
     */
    public Map<String, Object> getLuaDeviceByMsg(Map state, String applianceOid, String sn, byte[] data) {
        String deviceJsonStr;
        try {
            JSONObject info = JsonUtil.convertLuaDeviceToDeviceinfoJson(sn);
            JSONObject status = JsonUtil.convertMapToJson(state);
            JSONObject msg = new JSONObject();
            LogUtils.d(TAG, "Receive src bytes:" + Util.bytesToSpaceHexString(data));
            // The raw reply enters the JSON as a single hex string under msg.data, not as a byte
            // array.
            msg.put(DATA, Util.bytesToHexString(data));

            JSONObject deviceJson = new JSONObject();
            deviceJson.put(DEVICE_INFO, info);
            deviceJson.put(MSG, msg);
            deviceJson.put(STATUS, status);
            deviceJsonStr = deviceJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String result = LuaManager.getInstance().decodeByteToJson(applianceOid, deviceJsonStr);
        return JsonUtil.convertJsonToMap(result);
    }

    /**
     * Synchronized on this instance, so sends from setDeviceState and queryDeviceState go out one
     * at a time.
     */
    private synchronized int sendDataMessage(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback) {
        LogUtils.d(TAG, "Send src bytes:" + Util.bytesToHexString2(data));
        return SendDataHelper.sendDevData(deviceId, data, callback);
    }
}
