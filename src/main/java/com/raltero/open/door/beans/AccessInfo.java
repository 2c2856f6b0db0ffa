/*
 * Door list entry parsed from a JSON object; it can be turned into a DoorInfo, which derives the
 * door category from the type codes.
 */
package com.raltero.open.door.beans;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 门列表item
 * 
 */
public class AccessInfo implements Serializable
{
	public String deviceType;

	public String doorType;

	public String buildId;
	public String description;
	public String communityId;
	public String doorId;
	public String doorIdStr;
	public int flag;
	public String flagName;
	public String ts;
	public int rssi;

	public String deviceid;
	/** 美的门锁 ： 门锁的型号 */
	public String ssid;
	public String name;

	/**
	 * Null input throws NullPointerException. Missing keys become "" for string fields and 0 for
	 * flag, since optString and optInt return those defaults. rssi is not read from JSON and stays
	 * 0.
	 */
	public static AccessInfo fromJson(JSONObject json)
	{
		if (json == null)
			throw new NullPointerException("Jsonobject");

		AccessInfo info = new AccessInfo();
		info.doorId = json.optString("doorId");
		info.doorType = json.optString("doorType");
		info.buildId = json.optString("buildId");
		info.communityId = json.optString("communityId");
		info.name = json.optString("name");
		info.flag = json.optInt("flag");
		info.description = json.optString("description");
		info.doorIdStr = json.optString("doorIdStr");
		info.ssid = json.optString("ssid");
		info.deviceid = json.optString("deviceid");
		info.deviceType = json.optString("deviceType");
		info.flagName = json.optString("flagName");
		info.ts = json.optString("ts");

		return info;
	}
	
	/**
	 * 转成DoorInfo
	 * @return
	 */
	public DoorInfo toDoorInfo()
	{
		// doorIdStr becomes the display string; name, flag, flagName, buildId, description, ts and
		// rssi are not carried over.
		return new DoorInfo(doorType, deviceType, doorIdStr,deviceid,doorId,ssid,communityId);
	}
}
