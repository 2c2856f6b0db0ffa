/*
 * Holds the appearance resource ids, server address and service type for the door system. The full
 * constructor rejects an empty url, and the two-argument constructor fills all three ids with -1.
 * The id setters clamp zero and negative values to 0, while the constructors store ids unchanged,
 * so -1 only arrives through construction.
 */
package com.raltero.open.door;

import android.text.TextUtils;

import com.raltero.open.door.exception.SegiDoorSystemException;

public class DoorConfig
{
	/**
	 * Marker for "no custom resource" passed by the short constructor; the setters never store it
	 * because they clamp to 0.
	 */
	protected static final int DEFAULT_ID = -1;
	/**
	 * Same value as SERVICE_TYPE_PROPRIETOR, so the default service type is the proprietor type.
	 */
	protected static final int SERVICE_TYPE_DEFAULT = 1;
	
	/** 业主*/
	public static final int SERVICE_TYPE_PROPRIETOR = 1;
	/** 员工*/
	public static final int SERVICE_TYPE_EMPLOYEE = 2;
	/** 门图标*/
	protected int doorIconId;
	protected int doorThemeColorId;
	
	protected int frequentlyUsedDoorBgId;
	protected String serverUrl;
	protected int serviceType;
	
	public DoorConfig()
	{
		super();
	}
	/**
	 * 直接使用
	 * @param doorThemeColorId 门悬浮控件(liftitem)自定义颜色
	 * @param doorIconId 门悬浮控件自定义门图标
	 * @param frequentlyUsedDoorBgId 门列表中的常用门自定义背景颜色
	 * @param url 服务器地址
	 * @param serviceType 服务类型，1:业主、2:员工
	 */
	public DoorConfig(int doorThemeColorId, int doorIconId, int frequentlyUsedDoorBgId ,String url,int serviceType)
	{
		super();
		// TextUtils.isEmpty is true for both null and "", so either one throws before any field is
		// assigned.
		if(TextUtils.isEmpty(url))
		{
			throw new SegiDoorSystemException("url cannot be null");
		}
		this.doorThemeColorId = doorThemeColorId;
		this.doorIconId = doorIconId;
		this.frequentlyUsedDoorBgId = frequentlyUsedDoorBgId;
		this.serverUrl = url;
		this.serviceType = serviceType;
	}
	
	/**
	 * 
	 * @param url 服务器地址
	 * @param serviceType 服务类型，1:业主、2:员工
	 */
	public DoorConfig(String url,int serviceType)
	{
		this(DEFAULT_ID, DEFAULT_ID, DEFAULT_ID , url, serviceType);
	}
	
	
	public int getDoorIconId()
	{
		return doorIconId;
	}

	public int getDoorThemeColorId()
	{
		return doorThemeColorId;
	}

	public int getFrequentlyUsedDoorBgId()
	{
		return frequentlyUsedDoorBgId;
	}
	
	public String getServerUrl()
	{
		return serverUrl;
	}

	public int getServiceType()
	{
		return serviceType;
	}
	/**
	 * 设置门图标图(悬浮、入门、出门)
	 * @param doorIconId
	 */
	public void setDoorIconId(int doorIconId)
	{
		// Example: -1 or 0 stores 0, and 7 stores 7; the other id setters follow the same rule.
		if(doorIconId <=0) this.doorIconId = 0;
		else this.doorIconId = doorIconId;
	}
	/**
	 * 设置门主题皮肤颜色
	 * @param doorThemeColorId
	 */
	public void setDoorThemeColorId(int doorThemeColorId)
	{
		if(doorThemeColorId <=0) this.doorThemeColorId = 0;
		else this.doorThemeColorId = doorThemeColorId;
	}
	/**
	 * 设置常用门背景图id
	 * @param frequentlyUsedDoorBgId
	 */
	public void setFrequentlyUsedDoorBgId(int frequentlyUsedDoorBgId)
	{
		if(frequentlyUsedDoorBgId <=0) this.frequentlyUsedDoorBgId = 0;
		else this.frequentlyUsedDoorBgId = frequentlyUsedDoorBgId;
	}
	
	/**
	 * Stores the value as given; the emptiness check is applied only in the constructor.
	 */
	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}
	public void setServiceType(int serviceType)
	{
		this.serviceType = serviceType;
	}
}
