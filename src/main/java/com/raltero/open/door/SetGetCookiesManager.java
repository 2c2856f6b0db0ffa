/*
 * Singleton that asks a registered callback for updated cookies on demand; getUpdateCookies
 * returns null until a callback has been set.
 */
package com.raltero.open.door;

import com.raltero.open.door.impl.listener.GetCookiesDataCallback;

/**
 * 通过回调获取更新后的cookies
 * 
 */
public class SetGetCookiesManager
{
	private static SetGetCookiesManager newInstance = null;// 单例
	private GetCookiesDataCallback mGetCookiesDataCallback = null;

	private SetGetCookiesManager()
	{

	}

	/**
	 * Synchronized lazy creation, so every caller gets the same instance.
	 */
	public static synchronized SetGetCookiesManager initInstance()
	{
		if (newInstance == null)
		{
			newInstance = new SetGetCookiesManager();
		}
		return newInstance;
	}

	public String getUpdateCookies()
	{
		return mGetCookiesDataCallback != null ? mGetCookiesDataCallback.getUpdateCookies() : null;
	}

	/**
	 * Replaces any earlier callback; passing null makes getUpdateCookies return null again.
	 */
	public void setmGetCookiesDataCallback(GetCookiesDataCallback getCookiesDataCallback)
	{
		this.mGetCookiesDataCallback = getCookiesDataCallback;
	}
}
