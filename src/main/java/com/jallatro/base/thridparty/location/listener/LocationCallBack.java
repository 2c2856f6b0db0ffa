/*
 * Receives location fixes already split into success and failure, each with the raw BDLocation.
 */
package com.jallatro.base.thridparty.location.listener;

import com.baidu.location.BDLocation;

public interface LocationCallBack {

	/**
	 * 定位成功的回调
	 * @param bdLocation
	 */
	void locationSuccessResult(final BDLocation bdLocation);

	/**
	 * 定位失败的回调
	 * @param bdLocation
	 */
	void locationFailResult(final BDLocation bdLocation);

}
