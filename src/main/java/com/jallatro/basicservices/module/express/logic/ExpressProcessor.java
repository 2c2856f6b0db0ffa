/*
 * Turns raw JSON replies for the express actions into typed result data for the activities'
 * onProcessSuccessResult. processBusiness picks a branch by action id and converts the reply's
 * "data" member into a list of ExpressLatnInfo, an ExpressInfo, a list of HouseInfo or a Boolean,
 * then stores it with setResultData. A non-zero result code, a missing "data" key, or an action
 * with no branch leaves the result data unset here. bindRequestSetting ties the processor to
 * ExpressSetting's ids.
 */
package com.jallatro.basicservices.module.express.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.express.action.ExpressSetting;
import com.jallatro.basicservices.module.express.model.ExpressInfo;
import com.jallatro.basicservices.module.express.model.ExpressLatnInfo;
import com.jallatro.basicservices.module.express.model.HouseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressProcessor extends BaseProcessor
{

	/**
	 * Delegates to BaseProcessor.getInstance, keyed by this class.
	 */
	public static ExpressProcessor getInstance()
	{
		return getInstance(ExpressProcessor.class);
	}
	@Override
	protected Class<? extends RequestSetting> bindRequestSetting()
	{
		return ExpressSetting.class;
	}

	@Override
	protected void processBusiness(IRequest request, IResponse response)
	{
		// The cast runs before any branch, so a reply whose original data is not a JSONObject
		// throws ClassCastException for every action, including those without a branch.
		JSONObject content = (JSONObject) response.getNetOriginalData();
		if ( request.getActionId() == ExpressSetting.GET_EXPRESS_LATN_INFO )
		{
			if ( response.getResultCode() == 0 )
			{
				if(content.has("data")){
					JSONArray array = content.optJSONArray("data");
					List<ExpressLatnInfo> expressList = new ArrayList<ExpressLatnInfo>();
					for(int i=0 ;i<array.length(); i++){
						// Each element is cast to JSONObject. A missing expressCompanySid becomes
						// 0 through optInt, and missing strings become empty.
						JSONObject obj = (JSONObject) array.opt(i);
						ExpressLatnInfo mExpressLatnInfo =  new ExpressLatnInfo();
						mExpressLatnInfo.expressCompanySid = obj.optInt("expressCompanySid");
						mExpressLatnInfo.expressCompanyCode = obj.optString("expressCompanyCode", "");
						mExpressLatnInfo.expressCompanyDesc = obj.optString("expressCompanyDesc", "");
						mExpressLatnInfo.expressParCode = obj.optString("expressParCode", "");
						mExpressLatnInfo.expressCompanyName = obj.optString("expressCompanyName", "");
						expressList.add(mExpressLatnInfo);
					}
					response.setResultData(expressList);
				}
			}
		} 
		else if ( request.getActionId() == ExpressSetting.GET_EXPRESS_INFO || request.getActionId() == ExpressSetting.GET_EXPRESS_INFO_BY_SMS )
		{
			// The QR-code and SMS lookups return the same detail shape, so they share one mapping.
			// The optString calls without a default also yield "" for missing keys, as org.json
			// does.
			if ( response.getResultCode() == 0 )
			{
				if(content.has("data")){
					JSONObject json = content.optJSONObject("data");
					ExpressInfo info = new ExpressInfo();
					info.version = json.optString("version");
					info.expressSid = json.optString("expressSid");
					info.assignedCode = json.optString("assignedCode", "");
					info.expressStatus = json.optString("expressStatus", "");
					info.expressCode = json.optString("expressCode", "");
					info.receiveKey = json.optString("receiveKey", "");
					info.expressCompanyName = json.optString("expressCompanyName");
					info.expressReceiveName = json.optString("expressReceiveName", "");
					info.expressReceiveTel = json.optString("expressReceiveTel", "");
					info.expressReceiveAddress = json.optString("expressReceiveAddress", "");
					info.expressReceiveTime = json.optString("expressReceiveTime", "");

					response.setResultData(info);
				}
			}
		}
		else if ( request.getActionId() == ExpressSetting.GET_ADDR_INFO_BY_TEL )
		{
			if ( response.getResultCode() == 0 )
			{
				if(content.has("data")){
				    JSONArray json =  content.optJSONArray("data");
				    List<HouseInfo> infoList = new ArrayList<HouseInfo>();
				    // Unlike the company list, a null or empty array is guarded here, so the
				    // caller receives an empty list rather than an exception.
				    if(json != null&&json.length()>0){
				    	for(int i=0 ;i<json.length(); i++){
				    		JSONObject obj = json.optJSONObject(i);
							HouseInfo info = new HouseInfo();
							info.userId = obj.optInt("userId");
							info.communityId = obj.optInt("communityId");
							info.houseId = obj.optInt("houseId");
							info.inviteNums = obj.optInt("inviteNums");
							info.houseName = obj.optString("houseName", "");
							info.name = obj.optString("name", "");
							info.tel = obj.optString("tel", "");
							infoList.add(info);
				    	}
				    }
				    response.setResultData(infoList);
				}
			}
		}
		else if (request.getActionId() == ExpressSetting.IS_SIGNATURE_ENABLE) {
			if ( response.getResultCode() == 0 )
			{
				if(content.has("data")){
					JSONObject json =  content.optJSONObject("data");
					// Maps the server's string flag: "1" gives true, "2" gives false, and any
					// other value sets no result data, which ExpressInfoActivity then reads as
					// false.
					String enableSignature = json.optString("enableSignature");//是否开通电子签名:1.开通;2.未开通;
					if ("1".equals(enableSignature)) {
						response.setResultData(true);
					} else if ("2".equals(enableSignature)){
						response.setResultData(false);
					}
				}
			}
		}
	}

}
