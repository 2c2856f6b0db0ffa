/*
 * Holds the result of binding a 2G device and builds an entity Device from it, using the SN
 * decoded with Utils.decodeAES128 both for the SSID and as the stored SN, and the applianceId as
 * device ID.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.utils.Util;

public class Device2GBindResult
{
	public String applianceId;

	public String applianceName;

	public String applianceSn;

	public String applianceType;

	public String modelNumber;

	public short getModelNumber()
	{
		// A null or empty modelNumber is read as "0"; "12" becomes 12 and then a short via
		// Util.intToShort, while non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		String modelNum = TextUtils.isEmpty(modelNumber) ? "0" : modelNumber;
		int subValue = Integer.valueOf(modelNum);
		return Util.intToShort(subValue);
	}

	public String onlineStatus;

	public boolean isOnline()
	{
		return !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");
	}

	public Device getDevice()
	{
		// applianceType is parsed from hex into one byte for the SSID, and the unparsed string is
		// what the Device stores as type.
		byte deviceType = Util.hexStringToByte(applianceType);
		// The SSID is derived from the decrypted applianceSn, the same SN
		// stored on the Device.
		String ssid = Util.getSSIDFromSN(Utils.decodeAES128(applianceSn), deviceType);
		getModelNumber();

		// No description is set, as this result carries none.
		Device dataDevice = new Device();
		dataDevice.setDeviceSSID(ssid);
		dataDevice.setWanOnline(isOnline());
		dataDevice.setDeviceSubtype(modelNumber);
		dataDevice.setDeviceType(applianceType);
		dataDevice.setDeviceName(applianceName);
		dataDevice.setDeviceID(applianceId);
		dataDevice.setDeviceSN(Utils.decodeAES128(applianceSn));
		return dataDevice;
	}
}
