/*
 * Parses one home's device list into inner Device entries, each able to produce an entity Device
 * with the decoded SN, the SSID derived from it and the hex type, and an online flag taken from
 * onlineStatus.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

public class FamilyDevListResult
{
	public class Device
	{
		public String id;
		public String sn;
		public String activeStatus;
		public String onlineStatus;
		public String modelNumber;
		public String type;
		public String name;
		public String des;

		public com.branoro.msmartsdk.access.entity.Device getDevice()
		{
			// 解密SN
			String mSN = Utils.decodeAES128(sn);
			byte deviceType = Util.hexStringToByte(type);
			String ssid = Util.getSSIDFromSN(mSN, deviceType);
			// WAN online only when onlineStatus is exactly "1".
			boolean isWanOnline = !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");

			com.branoro.msmartsdk.access.entity.Device dataDevice =
					new com.branoro.msmartsdk.access.entity.Device();

			dataDevice.setDeviceID(id);
			dataDevice.setDeviceSN(mSN);
			dataDevice.setDeviceType(type);
			dataDevice.setDeviceSubtype(modelNumber);
			dataDevice.setDeviceName(name);
			dataDevice.setDeviceDescription(des);
			dataDevice.setDeviceSSID(ssid);
			dataDevice.setWanOnline(isWanOnline);
			return dataDevice;
		}

		public boolean isActive()
		{
			// Active only when activeStatus is exactly "1"; null or empty gives false.
			return !TextUtils.isEmpty(activeStatus) && activeStatus.equals("1");
		}
	}

	/**
	 * Items are inner-class instances and need an outer FamilyDevListResult when filled by
	 * reflection.
	 */
	public List<Device> list;
}
