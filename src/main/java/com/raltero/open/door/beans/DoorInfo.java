/*
 * Describes one door for opening: its type codes, lock device id, model ssid, community and door
 * ids. It also holds a DoorCategory that the constructor derives once from deviceType and
 * doorType. No setter changes deviceType or doorType, so the category stays consistent with them.
 * userId and an arbitrary data object can be attached after construction.
 */
package com.raltero.open.door.beans;

import com.raltero.open.door.enums.DoorCategory;

import java.io.Serializable;

public class DoorInfo implements Serializable
{
	private String userId;
	/**Uhome门锁*/
	public static final String DEVICETYPE_UHOME = "1";
	/**秦岭科技门锁*/
	public static final String DEVICETYPE_QLKJ = "2";
	/**新u点门*/
	public static final String DEVICETYPE_UHOME_NEW = "3";
	/**大豪蓝翔门系列*/
	public static final String DEVICETYPE_BLE = "4";
	/**IKEY蓝牙门锁系列*/
	public static final String DEVICETYPE_IKEY = "5";
	/**美的云门锁*/
	public static final String DEVICETYPE_MIDEA = "6";
	/**菲斯美的fs门锁*/
	public static final String DEVICETYPE_MIDEA_FS = "7";
	/**网络门类型*/
	public static final String DOORTYPE_NET = "1";
	/**蓝牙门类型*/
	public static final String DOORTYPE_BLUETOOTH = "2";
	/**二维码门类型*/
	public static final String DOORTYPE_2DCODE = "3";
	
	private String doorType;
	private String deviceType;
	/**门显示字符*/
	private String doorStr;
	/**门锁id*/
	private String deviceId;
	/** 美的门锁 ： 门锁的型号 */
	private String ssid;
	
	private String communityId;
	
	private String doorId;
	
	private Object data;
	
	private DoorCategory doorCategory;
	
	
	private DoorInfo()
	{		
	}
	
	/**
	 * @param doorType
	 * @param deviceType
	 * @param doorStr
	 */
	public DoorInfo(String doorType, String deviceType, String doorStr,String deviceId,String doorId,String ssid,String communityId)
	{
		this.doorType = doorType;
		this.deviceType = deviceType;
		this.doorStr = doorStr;
		this.deviceId = deviceId;
		this.ssid = ssid;
		this.communityId = communityId;
		this.doorId = doorId;
		// The category is computed here, so a null type code that reaches the String switch throws
		// during construction.
		this.doorCategory = createDoorCategory(this.deviceType,doorType);
	}
	
	/**
	 * 初始化门类型
	 * @param deviceType
	 * @param doorType
	 * @return
	 */
	public static DoorCategory createDoorCategory(String deviceType,String doorType)
	{
		DoorCategory resultCategory = DoorCategory.UNKNOWN_DEVICE;
		switch (deviceType)
		{
			case DEVICETYPE_UHOME:
				switch (doorType)
				{
					case DOORTYPE_NET:
						resultCategory = DoorCategory.UHOME_NET;
						break;
						
					case DOORTYPE_BLUETOOTH:
						resultCategory = DoorCategory.UHOME_BLUETOOTH;
						break;
						
					case DOORTYPE_2DCODE:
						resultCategory = DoorCategory.UHOME_2DCODE;
						break;
	
					default:
						break;
				}
				break;
			//u点门，网络门	
			case DEVICETYPE_UHOME_NEW:
				resultCategory = DoorCategory.NEWUHOME_WIFI;
				break;
			
			case DEVICETYPE_QLKJ:
				resultCategory = DoorCategory.QINLIN_WIFI;
				break;
				
			case DEVICETYPE_MIDEA:
				resultCategory = DoorCategory.UHOME_NET;
				break;
				
			case DEVICETYPE_MIDEA_FS:
				resultCategory = DoorCategory.UHOME_NET;
				break;
			
			case DEVICETYPE_BLE:
				resultCategory = DoorCategory.DAHAO_BLE;
				break;
			case DEVICETYPE_IKEY:
				resultCategory = DoorCategory.IKEY_BLUETOOTH;
				break;
				
			default:
				break;
		}
		return resultCategory;
	}
	
	public String getCommunityId()
	{
		return communityId;
	}

	public Object getData() {
        return data;
    }

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getDeviceType()
	{
		return deviceType;
	}
	
	public DoorCategory getDoorCategory()
	{
		return doorCategory;
	}
	
	public String getDoorId()
	{
		return doorId;
	}

	public String getDoorStr()
	{
		return doorStr;
	}

	public String getDoorType()
	{
		return doorType;
	}

	public String getSsid()
	{
		return ssid;
	}

	public String getUserId() {
        return userId;
    }

	public void setData(Object data) {
        this.data = data;
    }

	public void setDoorId(String doorId)
	{
		this.doorId = doorId;
	}

	public void setUserId(String userId) {
        this.userId = userId;
    }

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// Prints only the category, so two doors of the same category print identically.
		buffer.append(doorCategory.toString());
		return buffer.toString();
	}
}
