/*
 * Reads upload responses and sets the result data that callers use. processBusiness picks a
 * handler by the request's action id. A single image upload yields its path string, and batch
 * uploads yield the returned entries joined by commas. One action passes the raw network data
 * through unchanged, and any other action id leaves the response as it is.
 */
package com.jallatro.base.common.logic;

import android.text.TextUtils;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.common.action.CommonRequestSetting;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileHttpProcessor extends BaseProcessor{

	public static FileHttpProcessor getInstance() {
		return getInstance(FileHttpProcessor.class);
	}

	@Override
	protected Class<? extends RequestSetting> bindRequestSetting() {
		return CommonRequestSetting.class;
	}

	@Override
	protected void processBusiness(IRequest request, IResponse response) {
		if (request.getActionId() == CommonRequestSetting.ONE_IMG_UPLOAD) {
			handleOneImgUpload(response);
		}else if (request.getActionId() == CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE || request.getActionId() == CommonRequestSetting.MULTIPART_FILE_UPLOAD) {
			handleMultipartUpload(response);
		}else if (request.getActionId() == CommonRequestSetting.MULTIPART_FILE_UPLOAD_FOR_WH) {
			handleMultipartUploadForWh(response);
		}
	}
	/**
	 * 处理图片上传（不能批量）
	 **/
	private void handleOneImgUpload(IResponse response){
		int resultCode = response.getResultCode();
		// Only a zero result code is parsed; any other code leaves the result data unset here.
		if (resultCode == 0) {
			JSONObject jsonObj = (JSONObject)response.getNetOriginalData();
			String path = jsonObj.optString("data");
			// If "data" is missing or empty, no result data is set.
			if (!TextUtils.isEmpty(path)) {
				response.setResultData(path);
			}
		}
	}
	
	/**
	 * 处理图片或文件上传（能批量）
	 **/
	private void handleMultipartUpload(IResponse response){
		int resultCode = response.getResultCode();
		if (resultCode == 0) {
			JSONObject jsonObj = (JSONObject)response.getNetOriginalData();
			JSONArray array = jsonObj.optJSONArray("data");
			// A missing or empty "data" array sets no result data.
			if (array != null && array.length() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < array.length(); i++) {
					sb.append(array.opt(i));
					// A comma goes only between entries, so ["a","b","c"] becomes "a,b,c".
					if (i != (array.length() - 1)) sb.append(",");
				}
				response.setResultData(sb.toString());
			}
		}
	}
	
	/**
	 * 上传图片或文件处理，原样返回网络数据
	 */
	private void handleMultipartUploadForWh(IResponse response){
		// This handler does not check the result code, unlike the other two, and hands over
		// whatever the network layer parsed.
		response.setResultData(response.getNetOriginalData());
	}
}
