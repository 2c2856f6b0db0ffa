/*
 * Sorts each location fix from the location SDK into failure or success and hands it to a
 * LocationCallBack. The call is posted through a Handler, so it runs on the thread that built this
 * listener, not on the SDK's delivery thread.
 */
package com.jallatro.base.thridparty.location.listener;

import android.os.Handler;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 接收通知百度地图定位的基类
 */
public class BDLocationListener extends BDAbstractLocationListener{

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this listener
	 * must be created on a thread that has a Looper, or construction throws.
	 */
	private final Handler mHandler = new Handler();

	public BDLocationListener(LocationCallBack callBack) {
		this.mCallBack = callBack;
	}

	private LocationCallBack mCallBack;
	@Override
	public void onReceiveLocation(final BDLocation bdLocation) {

		// A fix counts as failed only if its type is one of the listed codes or either coordinate
		// equals Double.MIN_VALUE; every other type code takes the success path.
		final int errorCode = bdLocation.getLocType();
		//定位失败， 或者无请求，或者网络错误
		if (errorCode == 167||
				errorCode == 62||
				errorCode == 63||
				errorCode == 0||
				errorCode == 67||
				errorCode == 162||
				errorCode == 505||

				// 经纬度为最小值，定位失败
				Double.MIN_VALUE == bdLocation.getLatitude()||Double.MIN_VALUE == bdLocation.getLongitude()) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// 失败回调结果
					mCallBack.locationFailResult(bdLocation);
				}
			});

		}else {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// 成功回调结果
					mCallBack.locationSuccessResult(bdLocation);
				}
			});


		}

	}

}
