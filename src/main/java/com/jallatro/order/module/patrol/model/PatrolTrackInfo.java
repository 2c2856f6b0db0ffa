/*
 * Holds one track point; the JSON constructor fills only time, longitude and latitude, leaving
 * patrolInstId and organId null.
 */
package com.jallatro.order.module.patrol.model;

import org.json.JSONObject;

/**
 * 巡更轨迹结构体
 */
public class PatrolTrackInfo{

	public String uploadTime; // 上传时间
	public String lng; // 经度
	public String lat; // 纬度
	public String patrolInstId; //巡更任务id
	public String organId;//城市id
	
	public PatrolTrackInfo(JSONObject jason){
		if(jason != null){
			uploadTime = jason.optString("uploadTime");
			lng = jason.optString("lng");
			lat = jason.optString("lat");
		}
	}
	
}
