/*
 * Handles responses for two security actions: fetching a signing key and checking the login
 * password. The key handler sets the key as result data, or marks the response failed when no key
 * comes back. The password check writes to CommonPreferences whether later password edits need an
 * SMS code.
 */
package com.jallatro.base.common.logic;

import android.text.TextUtils;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.common.action.SafeRequestSetting;
import com.jallatro.base.db.CommonPreferences;

import org.json.JSONObject;

public class SafeProcessor extends BaseProcessor{

	public static SafeProcessor getInstance() {
		return getInstance(SafeProcessor.class);
	}

	@Override
	protected Class<? extends RequestSetting> bindRequestSetting() {
		return SafeRequestSetting.class;
	}

	@Override
	protected void processBusiness(IRequest request, IResponse response) {
		if (SafeRequestSetting.GET_SAFE_KEYS == request.getActionId()) {
			handleSafeKeys(request,response);
		}else if (request.getActionId() == SafeRequestSetting.SAFE_CHECK_LOGIN_PWD) {
			handleCheckLoginPwd(request,response);
		}
	}
	
	private void handleSafeKeys(IRequest request, IResponse response){
		boolean success = false;
		JSONObject jsonObj = (JSONObject)response.getNetOriginalData();
		JSONObject dataObj = jsonObj.optJSONObject("data");
		if (dataObj != null) {
			String key = dataObj.optString("signKey");
			if (!TextUtils.isEmpty(key)) {
				response.setResultData(key);
				success = true;
			}
		}
		// A missing "data" object and an empty "signKey" both end here, making the response fail
		// with code -1 and the message "加密信息为空".
		if (!success) {
			response.setResultDesc("加密信息为空");
			response.setResultCode(-1);
		}
	}
	
	private void handleCheckLoginPwd(IRequest request ,IResponse response){
		JSONObject jsonObj = (JSONObject)response.getNetOriginalData();
		JSONObject dataObj = jsonObj.optJSONObject("data");
		// The default of 0 means a missing "data" object also stores false.
		int sendSmsFlg = 0;
		if (dataObj != null) {        //sendSmsFlag: 1需要短信验证码
			sendSmsFlg = dataObj.optInt("sendSmsFlag");
		}
		// Only a value of exactly 1 turns the SMS requirement on; any other value, including a
		// missing key, stores false.
		CommonPreferences.getInstance().setNeedSmsCodeForEditPwd(sendSmsFlg == 1);
	}
}
