/*
 * Turns door-module network responses into results the callers read, picking the work by the
 * request's action id. For the door-list action, a successful response clears the local door
 * table, maps each element of the JSON "data" array to a DoorInfo, and both returns and stores
 * that list. The database action reads back whatever the last successful fetch stored. For the
 * QR-code action, the "data" string of the response becomes the result.
 */
package com.jallatro.basicservices.module.door.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.door.action.DoorSetting;
import com.jallatro.basicservices.module.door.model.DoorInfo;
import com.jallatro.basicservices.module.door.provider.DoorDbAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoorProcessor extends BaseProcessor{

	public static DoorProcessor getInstance(){
		return getInstance(DoorProcessor.class);
	}

	/**
	 * Ties this processor to DoorSetting, whose action ids processBusiness compares against.
	 */
	@Override
	protected Class<? extends RequestSetting> bindRequestSetting() {
		return DoorSetting.class;
	}

	@Override
	protected void processBusiness(IRequest request, IResponse response) {
		if(request.getActionId()==DoorSetting.GET_DOOR_INFO){

			if(response.getResultCode()==0){
				// The table is cleared only when the result code is 0 and before any parsing, so a
				// successful reply without a "data" key leaves the table empty.
				DoorDbAdapter.getInstance().batchDeleteDoor();

				JSONObject content=(JSONObject)response.getNetOriginalData();

				if(content.has("data")){
					JSONArray array = content.optJSONArray("data");
					JSONObject obj;
					DoorInfo mDoor;
					List<DoorInfo> expressList=new ArrayList<DoorInfo>();
					// Each array element becomes one DoorInfo. Missing keys fall back to 0 for
					// optInt and "" for optString, so an element without "ssid" stores ssid "".
					for(int i=0;i<array.length();++i){
						obj = (JSONObject) array.opt(i);
						mDoor = new DoorInfo();
						mDoor.doorId = obj.optInt("doorId");
						mDoor.doorType = obj.optInt("doorType");
						mDoor.buildId = obj.optInt("buildId");
						mDoor.buildName = obj.optString("buildName","");
						mDoor.communityId = obj.optString("communityId","");
						mDoor.name = obj.optString("name","");

						mDoor.flag = obj.optInt("flag");
						mDoor.description = obj.optString("description","");

						mDoor.doorIdStr=obj.optString("doorIdStr","");

						mDoor.ssid=obj.optString("ssid","");

						mDoor.deviceid=obj.optString("deviceid","");

						mDoor.deviceType=obj.optString("deviceType","");

						expressList.add(mDoor);
					}
					// The same list instance is handed to the caller and written to the table in
					// one batch.
					response.setResultData(expressList);
					DoorDbAdapter.getInstance().batchInsertDoor(expressList);
				}
			}
		}else if(request.getActionId()==DoorSetting.GET_DOOR_INFO_DB){
			getDoorInfoListFromDb(response);
		} else if (request.getActionId() == DoorSetting.TWO_D_CODE_GENERATE) {
			if (response.getResultCode() == 0) {
				JSONObject content=(JSONObject)response.getNetOriginalData();

				if(content.has("data")){
					String twoCode = content.optString("data");
					response.setResultData(twoCode);
				}
			}
		}
	}
	private void getDoorInfoListFromDb(IResponse response){
		// This branch never calls the network, so the result code is forced to 0 before reading
		// the table.
		response.setResultCode(0);
		List<DoorInfo> data=DoorDbAdapter.getInstance().queryAllDoorInfo();
		response.setResultData(data);
	}
}
