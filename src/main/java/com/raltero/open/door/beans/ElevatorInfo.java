/*
 * Parses an elevator response made of keyU and an elevatorGroup array, where each entry describes
 * one elevator and its floors. Every entry is flattened into one Elevator object per floor, and
 * each object repeats the elevator's id, tag and name. The resulting list therefore holds
 * elevator-floor pairs rather than distinct elevators.
 */
package com.raltero.open.door.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElevatorInfo {
	
	/**
	 * Null input yields null, not an empty object. An elevatorGroup item that is not an object
	 * makes Elevator.fromJson return null, and addAll(null) then throws NullPointerException.
	 */
	public static ElevatorInfo fromJson(JSONObject json){
		
		if(json == null) return null;
		
		ElevatorInfo ei = new ElevatorInfo();
		
		ei.keyU = json.optString("keyU");
		JSONArray jsones = json.optJSONArray("elevatorGroup");
		
		if(jsones != null && jsones.length() > 0){
			for(int i = 0;i < jsones.length();i++){
				List<Elevator> el = Elevator.fromJson(jsones.optJSONObject(i));
				ei.elevatorList.addAll(el);
			}
		}
		
		
		return ei;
	}
	
	
	private String keyU;
	/**
	 * Starts empty so that fromJson can append to it; setElevatorGroup replaces the list reference
	 * instead of copying it.
	 */
	private List<Elevator> elevatorList = new ArrayList<ElevatorInfo.Elevator>();

	public List<Elevator> getElevatorGroup() {
		return elevatorList;
	}

	public String getKeyU() {
		return keyU;
	}


	public void setElevatorGroup(List<Elevator> elevatorGroup) {
		this.elevatorList = elevatorGroup;
	}

	

	public void setKeyU(String keyU) {
		this.keyU = keyU;
	}





	public static class Elevator {
		private String elevId;
		private String elevTag;
		private String elevName;
		/**楼层标识*/
		private String floor;
		private String directionFlag;
		/**楼层名称*/
		private String floorName;
		
		/**
		 * Raw floor object, kept so callers can read keys that are not copied into fields.
		 */
		private JSONObject object;
		
		/**
		 * Example: an entry with three floors gives three Elevator objects that share elevId,
		 * elevTag and elevName but differ in floor, directionFlag and floorName. Without a floors
		 * array the result is an empty list. floorName is read from the manufacturerFloor key.
		 */
		public static List<Elevator> fromJson(JSONObject json){

			if(json == null) return null;
			List<Elevator> elevators = new ArrayList<ElevatorInfo.Elevator>();
			
			JSONArray jsones = json.optJSONArray("floors");

			if(jsones != null && jsones.length() > 0){
				for(int i = 0;i< jsones.length();i++){
					Elevator el = new Elevator();
					el.elevId = json.optString("elevId");
					el.elevTag = json.optString("elevTag");
					el.elevName = json.optString("elevName");
					// getJSONObject throws when a floor item is not an object. The exception is
					// printed, and the Elevator is still added with only the elevator-level fields
					// set.
					try {
						el.object = jsones.getJSONObject(i);
						el.floor = jsones.getJSONObject(i).optString("floor");
						el.directionFlag = jsones.getJSONObject(i).optString("directionFlag");
						el.floorName = jsones.getJSONObject(i).optString("manufacturerFloor");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					elevators.add(el);
				}
			}
			return elevators;
				
		}
		
		public String getDirectionFlag() {
			return directionFlag;
		}
		public String getElevId() {
			return elevId;
		}
		public String getElevName() {
			return elevName;
		}
		public String getElevTag() {
			return elevTag;
		}
		public String getFloor() {
			return floor;
		}
		public String getFloorName() {
			return floorName;
		}
		public JSONObject getJSONData() {
			return object;
		}
		public void setDirectionFlag(String directionFlag) {
			this.directionFlag = directionFlag;
		}
		public void setElevId(String elevId) {
			this.elevId = elevId;
		}
		public void setElevName(String elevName) {
			this.elevName = elevName;
		}
		public void setElevTag(String elevTag) {
			this.elevTag = elevTag;
		}
		public void setFloor(String floor) {
			this.floor = floor;
		}
		public void setFloorName(String floorName) {
			this.floorName = floorName;
		}
		public void setJSONData(JSONObject json) {
			this.object = json;
		}
	}
}
