package com.branoro.im.sdk.network;

import org.json.JSONObject;

/**
 * One frame from the server: {"sq":..,"cid":..,"data":..,"success":..,"errorCode":..,"errorMsg":..}.
 * A pushed frame (a message, a kick) has sq 0.
 */
public class IMResponse {
    private final JSONObject mRawDataObj;
    private final int sq;
    private final String cid;
    private final boolean success;
    private final String errorCode;
    private final String errorMsg;

    public IMResponse(JSONObject raw) {
        mRawDataObj = raw;
        sq = raw.optInt("sq");
        cid = raw.optString("cid");
        success = raw.optBoolean("success", true);
        errorCode = raw.isNull("errorCode") ? null : raw.optString("errorCode");
        errorMsg = raw.isNull("errorMsg") ? null : raw.optString("errorMsg");
    }

    /**
     * A reply made on this side for a request that got none (timed out, or not connected).
     */
    static IMResponse failure(int sq, String cid, String errorCode, String errorMsg) {
        try {
            return new IMResponse(new JSONObject().put("sq", sq).put("cid", cid).put("success", false)
                    .put("errorCode", errorCode).put("errorMsg", errorMsg));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int getSq() {
        return sq;
    }

    public String getCid() {
        return cid;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * data as text: an object or array as its JSON, a string as it is; null when absent.
     */
    public String getData() {
        Object data = mRawDataObj.opt("data");
        return data == null || data == JSONObject.NULL ? null : data.toString();
    }

    /**
     * data when it is a JSON object, else null.
     */
    public JSONObject getDataObject() {
        return mRawDataObj.optJSONObject("data");
    }

    public JSONObject getmRawDataObj() {
        return mRawDataObj;
    }
}
