/*
 * Builds the two SDK authorisation requests and post-processes their responses. The result of a
 * permission check is stored in PermissionState, and the key response is reduced to its public key
 * string, which SDKInitService then reads as result data.
 */
package com.jallatro.sdk;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import okhttp3.Headers;
import com.jallatro.base.base.BaseProcessor;

import org.json.JSONObject;

public class SDKProcessor extends BaseProcessor {
    public static SDKProcessor getSdkProcessor() {
        return (SDKProcessor) getInstance(SDKProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return SDKRequestSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse actionResponse) {
        if (SDKRequestSetting.CHECK_PERMISSION == request.getActionId()) {
            // Any non-zero result code saves unauthorised, so a failed check overwrites an earlier
            // authorised state.
            PermissionState.saveStatus(actionResponse.getResultCode() == 0);
        } else if (SDKRequestSetting.GET_SDK_PUBLIC_SIGN_KEY == request.getActionId()) {
            // Expects a body shaped like {"data":{"publicKey":...}}; without data the result data
            // is left as it was, and a missing publicKey yields an empty string.
            if (actionResponse.getNetOriginalData() != null) {
                JSONObject jsonObject = (JSONObject) actionResponse.getNetOriginalData();
                jsonObject = jsonObject.optJSONObject("data");
                if (jsonObject != null) {
                    actionResponse.setResultData(jsonObject.optString("publicKey"));
                }
            }
        }
    }

    public static class SDKRequestSetting extends RequestSetting {
        public static final int CHECK_PERMISSION = RequestSetting.id();
        public static final int GET_SDK_PUBLIC_SIGN_KEY = RequestSetting.id();

        public SDKRequestSetting(int id, Object data) {
            super(id, data);
        }

        @Override
        public void build(int id, Object data) {
            if (id == CHECK_PERMISSION) {
                JSONObject jsonObject = (JSONObject) data;
                // Removes headerSign from the payload, so only sign is posted in the JSON body
                // while the digest travels in the sign header.
                final String sign = (String) jsonObject.remove("headerSign");
                urlWithoutBaseDomain("https://www.service.example/bms-api/authen/checkAuthen")
                        .headers(new Headers.Builder().add("sign", sign))
                        .postJson();
            } else if (id == GET_SDK_PUBLIC_SIGN_KEY) {
                urlWithoutBaseDomain("https://www.service.example/authc-restapi/security/getKeys/sdk");
            }
        }
    }
}
