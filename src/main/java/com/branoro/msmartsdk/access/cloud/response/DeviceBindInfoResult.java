/*
 * Describes one device's bind record from the cloud and turns it into an entity Device. getDevice
 * decodes the SN, derives the SSID from the decoded SN and the hex type, and copies name,
 * description, type, model number and online state across.
 */
package com.branoro.msmartsdk.access.cloud.response;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.utils.Util;

public class DeviceBindInfoResult
{
    public String activeStatus;
    public String bindStatus;
    public String des;
    public String homegroupId;
    public String homegroupName;
    public String homegroupNumber;
    public String modelNumber;
    public String name;
    public String onlineStatus;
    public String sn;
    public String type;
    public String userAccount;
    public String userId;
    public String userName;

    public boolean isOnline()
    {
        // Only the exact string "1" counts as online; null, empty or any other value gives false.
        return !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");
    }

    public Device getDevice()
    {
        // 解密SN
        String mSN = Utils.decodeAES128(sn);
        // type is read as a hex string into one byte for the SSID derivation, while the Device
        // still receives the original type string.
        byte deviceType = Util.hexStringToByte(type);
        String ssid = Util.getSSIDFromSN(mSN, deviceType);

        // Unlike the family list results, no device ID is set here, and the SN stored is the
        // decoded one.
        Device dataDevice = new Device();
        dataDevice.setDeviceSSID(ssid);
        dataDevice.setDeviceName(name);
        dataDevice.setDeviceSN(mSN);
        dataDevice.setDeviceDescription(des);
        dataDevice.setDeviceType(type);
        dataDevice.setDeviceSubtype(modelNumber);
        dataDevice.setWanOnline(isOnline());

        return dataDevice;
    }
}
