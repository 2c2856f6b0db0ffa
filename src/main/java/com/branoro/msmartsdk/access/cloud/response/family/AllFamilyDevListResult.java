/*
 * Parses the device list across all of a user's homes: homeList holds one FamilyDevice per home
 * with its number, id and applianceList of Device entries. Each Device converts itself into an
 * entity Device by decoding its SN, deriving the SSID from that SN and the hex type, and copying
 * the other fields. The home number and id are not copied into the entity.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

public class AllFamilyDevListResult
{
	public class FamilyDevice
	{
		public String homegroupNumber;
		public String homegroupId;
		/**
		 * Element type Device is an inner class of AllFamilyDevListResult, so each item needs an
		 * outer instance when filled reflectively.
		 */
		public List<Device> applianceList;
	}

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
			// Online only when onlineStatus is exactly "1"; null or empty gives false.
			boolean isWanOnline = !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");

			com.branoro.msmartsdk.access.entity.Device dataDevice =
					new com.branoro.msmartsdk.access.entity.Device();

			// Sets the cloud id as device ID and the decoded SN as device SN.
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
			// Active only when activeStatus is exactly "1"; null, empty or any other value gives
			// false.
			return !TextUtils.isEmpty(activeStatus) && activeStatus.equals("1");
		}

	}

	public List<FamilyDevice> homeList;
}
