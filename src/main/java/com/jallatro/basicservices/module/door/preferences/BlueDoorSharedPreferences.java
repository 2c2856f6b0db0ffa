/*
 * Keeps door records as one JSON object string under a single SharedPreferences key, with the
 * records in its "record_list" array. Adding a record reads the stored string, appends to the
 * array and writes the whole object back. Clearing wipes the entire preference file.
 */
package com.jallatro.basicservices.module.door.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BlueDoorSharedPreferences {
	
	public static final String BLUE_DOOR_PREFERENCES_NAME = "blue_door_preferences_name";
	public static final String BLUE_DOOR_DATA = "blue_door_data";
	public static final String RECORD_LIST = "record_list";
	
	public static boolean putBuleDoorRecord(Context context, String doorJson) {
		try {
			JSONArray mJSONArray;
			JSONObject jsObj;
			String blueDoorJSon = getBuleDoorRecord(context);
			// With nothing stored yet, a fresh object {"record_list":[]} is built to append to.
			if(TextUtils.isEmpty(blueDoorJSon)) {
				mJSONArray = new JSONArray();
				jsObj = new JSONObject();
				jsObj.putOpt(RECORD_LIST, mJSONArray);
			} else {
				jsObj = new JSONObject(blueDoorJSon);
				mJSONArray = jsObj.optJSONArray(RECORD_LIST);
			}
			int location = mJSONArray.length();
			// Putting at index length appends at the end; with two stored records the new one
			// lands at index 2. doorJson is stored as a string element, not as a parsed object.
			mJSONArray.put(location, doorJson);
			String content = jsObj.toString();
			
			SharedPreferences mSharedPreferences;
			SharedPreferences.Editor mEditor;
			mSharedPreferences = context.getSharedPreferences(BLUE_DOOR_PREFERENCES_NAME,
					Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
			mEditor.putString(BLUE_DOOR_DATA, content);
			// commit writes synchronously, so a following getBuleDoorRecord sees the new content.
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}
	
	public static String getBuleDoorRecord(Context context) {
		SharedPreferences mSharedPreferences;
		mSharedPreferences = context.getSharedPreferences(BLUE_DOOR_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String record = mSharedPreferences.getString(BLUE_DOOR_DATA, "");
		return record;
	}
	
	public static void cleanBuleDoorRecord(Context context) {
		SharedPreferences mSharedPreferences;
		mSharedPreferences = context.getSharedPreferences(BLUE_DOOR_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// clear removes every key in this preference file, not only BLUE_DOOR_DATA.
		mSharedPreferences.edit().clear().commit();
	}
	
	
	
}
