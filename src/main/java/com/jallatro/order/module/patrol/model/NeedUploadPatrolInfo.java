/*
 * Describes one patrol task awaiting upload: its id, community id, upload interval in minutes and
 * expiry time. It converts to and from a four-key JSON object so it can be kept as a string, and
 * toJson and the string constructor use the same keys, so a round trip restores every field.
 */
package com.jallatro.order.module.patrol.model;

import android.text.TextUtils;

import com.jallatro.base.db.CommonPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录需完成上传的巡更任务标识
 */
public class NeedUploadPatrolInfo {
	
	public String patrolInstId; 	//巡更任务id
	public String organId;			//住宅小区id
	public int uploadIntervalTime;  //上传间隔时间，单位：分
	public String forceCloseTime;//任务过期时间
	
	public NeedUploadPatrolInfo(){}
	
	public NeedUploadPatrolInfo(PatrolRouteDetailInfo PatrolRouteDetailInfo){
		patrolInstId = PatrolRouteDetailInfo.patrolInstId;
		// The community id comes from the stored current community, not from the route detail.
		organId = CommonPreferences.getInstance().getOrderCommunityId();
		uploadIntervalTime = PatrolRouteDetailInfo.uploadIntervalTime;
		forceCloseTime = PatrolRouteDetailInfo.forceCloseTime;
	}
	
	public NeedUploadPatrolInfo(JSONObject jason){
		if(jason != null){
			// optString yields "" and optInt 0 for absent keys.
			patrolInstId = jason.optString("patrolInstId");
			organId = jason.optString("organId");
			uploadIntervalTime = jason.optInt("uploadIntervalTime");
			forceCloseTime = jason.optString("forceCloseTime");
		}
	}
	
	public NeedUploadPatrolInfo(String jason_str){
		// An empty or unparsable string leaves the fields at their defaults (null strings,
		// interval 0) and only prints the error.
		if(!TextUtils.isEmpty(jason_str)){
			try {
				JSONObject jason = new JSONObject(jason_str);
				patrolInstId = jason.optString("patrolInstId");
				organId = jason.optString("organId");
				uploadIntervalTime = jason.optInt("uploadIntervalTime");
				forceCloseTime = jason.optString("forceCloseTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String toJson(){
		JSONObject jason = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null field reads back as "".
			jason.put("patrolInstId", patrolInstId);
			jason.put("organId", organId);
			jason.put("uploadIntervalTime", uploadIntervalTime);
			jason.put("forceCloseTime", forceCloseTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jason.toString();
	}

}
