/*
 * Shared singleton that forwards response codes to one registered callback; a code that arrives
 * while no callback is set is dropped.
 */
package com.raltero.open.door;

import com.raltero.open.door.impl.listener.ResponseHandlerCallback;

/**
 * 将接口返回码转交给回调处理
 * 
 */
public class ResponseHandlerManager
{
	private static ResponseHandlerManager newInstance = null;// 单例
	private ResponseHandlerCallback mResponseHandlerCallback;

	private ResponseHandlerManager()
	{

	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ResponseHandlerManager initInstance()
	{
		if (newInstance == null)
		{
			newInstance = new ResponseHandlerManager();
		}
		return newInstance;
	}

	public void responseHandler(int value)
	{
		if (mResponseHandlerCallback != null)
		{
			mResponseHandlerCallback.responseHandler(value);
		}
	}

	/**
	 * Replaces any earlier callback; passing null stops forwarding.
	 */
	public void setResponseHandlerCallback(ResponseHandlerCallback mResponseHandlerCallback)
	{
		this.mResponseHandlerCallback = mResponseHandlerCallback;
	}
}
