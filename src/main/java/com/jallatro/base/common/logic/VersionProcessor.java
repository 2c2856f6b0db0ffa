/*
 * Turns version-check and system-maintenance responses into model objects set as result data. Each
 * "data" field is read with an opt getter, so a missing key becomes 0 or an empty string instead
 * of an error. A missing "data" object sets no result data, and other action ids are ignored.
 */
package com.jallatro.base.common.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.model.SystemMaintenanceInfo;
import com.jallatro.base.common.model.VersionInfo;

import org.json.JSONObject;

public class VersionProcessor extends BaseProcessor {

	public static VersionProcessor getInstance() {
		return getInstance(VersionProcessor.class);
	}

	@Override
	protected Class<? extends RequestSetting> bindRequestSetting() {
		return CommonRequestSetting.class;
	}

	@Override
	protected void processBusiness(IRequest request, IResponse response) {
		if (CommonRequestSetting.VERSION_CHECK == request.getActionId()) {
			JSONObject jsonObj = (JSONObject)response.getNetOriginalData();
			JSONObject dataObj = jsonObj.optJSONObject("data");
			if (dataObj != null) {
				VersionInfo info = new VersionInfo();
				info.versionId = dataObj.optInt("versionId");
				info.versionName = dataObj.optString("versionName");
				info.updateNewsUrl = dataObj.optString("updateNewsUrl");
				// The JSON key "title" is stored in shareTitle.
				info.shareTitle = dataObj.optString("title");
				info.url = dataObj.optString("url");
				info.message = dataObj.optString("message");
				info.must = dataObj.optInt("must");
				// updateType falls back to 1 when absent, the same as the field's own default.
				info.updateType = dataObj.optInt("updateType", 1);
				response.setResultData(info);
			}
		}else if (CommonRequestSetting.SYSTEM_MAINTENANCE == request.getActionId()) {
			JSONObject jsonObj = (JSONObject)response.getNetOriginalData();
			JSONObject dataObj = jsonObj.optJSONObject("data");
			if (dataObj != null) {
				SystemMaintenanceInfo info = new SystemMaintenanceInfo();
				info.tip = dataObj.optString("tip");
				// isShow is kept as the raw string and is not parsed into a boolean.
				info.isShow = dataObj.optString("isShow");
				info.sysId = dataObj.optString("sysId");
				info.sysVersion = dataObj.optString("sysVersion");
				response.setResultData(info);
			}
		}
	}
}
