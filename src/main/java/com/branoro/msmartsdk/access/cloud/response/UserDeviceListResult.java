/*
 * Parses a user's device list, where each inner Device keeps the cloud's string fields and
 * converts itself into the SDK's entity Device. Status checks compare a field against "1", and the
 * role and owner checks compare userId with the current user ID from SDKContext, so SDKContext
 * must already hold a user before they are called.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

/**
 * 获取用户设备列表JSON数据的JavaBean
 */
public class UserDeviceListResult
{

	public class Device
	{

		public String name;
		public String type;
		public String sn;
		public String des;
		public String userId;
		public String userType;
		public String modelNumber;
		public String activeStatus;
		public String ownStatus;
		public String onlineStatus;
		public String id;
		public String vifiVersion;
		public String homegroupNumber;
		public String homegroupId;
		public String homegroupCreateUserId;
		/**
		 * Each flag test calls equals on the constant, so a null status field gives false instead
		 * of an exception.
		 */
		private final String IS_ACTIVE = "1";
		private final String IS_OWNER = "1";
		private final String IS_ONLINE = "1";
		private final String IS_SINGLE = "1";

		public com.branoro.msmartsdk.access.entity.Device getDevice()
		{
			// 解密SN
			String mSN = Utils.decodeAES128(sn);
			byte deviceType = Util.hexStringToByte(type);
			String ssid = Util.getSSIDFromSN(mSN, deviceType);
			// WAN online is true only when onlineStatus is exactly "1".
			boolean isWanOnline = IS_ONLINE.equals(onlineStatus);

			com.branoro.msmartsdk.access.entity.Device dataDevice =
					new com.branoro.msmartsdk.access.entity.Device();
			// Sets the cloud id as device ID and stores the decoded SN, not the received one.
			dataDevice.setDeviceID(id);
			dataDevice.setDeviceSSID(ssid);
			dataDevice.setWanOnline(isWanOnline);
			dataDevice.setDeviceType(type);
			dataDevice.setDeviceSubtype(modelNumber);
			dataDevice.setDeviceSN(mSN);
			dataDevice.setDeviceName(name);
			dataDevice.setDeviceDescription(des);
			return dataDevice;
		}
		
		public boolean isBind()
		{
			return IS_ACTIVE.equals(activeStatus);
		}

		public String getRole()
		{
			// A match with the current user yields "1003", anything else "1004"; getUserID() has
			// to return non-null here.
			if (SDKContext.getInstance().getUserID().equals(userId))
				return "1003";
			return "1004";
		}

		public boolean isOwner()
		{
			// Same comparison as getRole, returned as a boolean.
			return SDKContext.getInstance().getUserID().equals(userId);
		}

		public boolean isOnline()
		{
			return IS_ONLINE.equals(onlineStatus);
		}

		public boolean isSingle()
		{
			return IS_SINGLE.equals(userType);
		}
	}

	public List<Device> list;

}
