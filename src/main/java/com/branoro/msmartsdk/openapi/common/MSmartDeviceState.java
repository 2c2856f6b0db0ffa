/*
 * Holds the cached state of one device as key-value pairs in a ContentValues and offers typed
 * readers that fall back to a default supplied by the caller. Every getDeviceState overload
 * follows the same steps. An empty or null key, a missing key, a stored null, or a value
 * ContentValues cannot convert to the requested type all yield the default. The overload chosen
 * depends on the static type of the default argument, so the default also selects the conversion.
 */
package com.branoro.msmartsdk.openapi.common;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Set;

/**
 * 用于存放设备缓存状态集合
 *
 */
public class MSmartDeviceState {

	//设备ID
	private final String deviceID;

	//存放设备状态集合
	private final ContentValues deviceStatus;

	/**
	 * Starts with an empty map, so every reader returns its default until entries exist.
	 */
	public MSmartDeviceState(String deviceID) {
		this.deviceID = deviceID;
		this.deviceStatus = new ContentValues();
	}


	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceState(String key, String defValue) {
		String res = defValue;
		// For example, if "temp" is stored as "25" this returns "25". If the key is absent or
		// stored as null, it returns defValue.
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			String temp = deviceStatus.getAsString(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	public int getDeviceState(String key, int defValue) {
		int res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			// getAsInteger narrows numbers and parses numeric strings. A stored Long 4294967297
			// becomes 1 through intValue, while "abc" gives null and so defValue.
			Integer temp = deviceStatus.getAsInteger(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	public long getDeviceState(String key, long defValue) {
		long res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			Long temp = deviceStatus.getAsLong(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	public short getDeviceState(String key, short defValue) {
		short res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			Short temp = deviceStatus.getAsShort(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	public byte getDeviceState(String key, byte defValue) {
		byte res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			Byte temp = deviceStatus.getAsByte(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}


	public double getDeviceState(String key, double defValue) {
		double res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			Double temp = deviceStatus.getAsDouble(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	public float getDeviceState(String key, float defValue) {
		float res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			Float temp = deviceStatus.getAsFloat(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	public byte[] getDeviceState(String key, byte[] defValue) {
		byte[] res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			// ContentValues returns a value here only if it was stored as a byte[]; any other type
			// gives null, and so defValue.
			byte[] temp = deviceStatus.getAsByteArray(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	public boolean getDeviceState(String key, boolean defValue) {
		boolean res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			Boolean temp = deviceStatus.getAsBoolean(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}


	/**
	 * Returns the stored object as it is, with no type conversion.
	 */
	public Object getDeviceState(String key, Object defValue) {
		Object res = defValue;
		if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
			Object temp = deviceStatus.get(key);
			if (temp != null) {
				res = temp;
			}
		}
		return res;
	}

	/**
	 * Unlike the readers, this does no empty-key check, and it reports true even when the key maps
	 * to null.
	 */
	public boolean containState(String stateName) {
		return deviceStatus.containsKey(stateName);
	}


	/**
	 * Lists every key present, including keys whose value is null.
	 */
	public Set<String> getDeviceStateKeySet() {
		return deviceStatus.keySet();
	}

}
