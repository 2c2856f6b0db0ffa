/*
 * Holds one eagerly built, app-wide sort-mode setting that starts at CATEGORY_NONE and is read or
 * changed through getInstance().
 */
package com.branoro.bean;

import com.branoro.type.AppSortMode;

public class AppBean {

	private static AppBean appBean = new AppBean();

	private AppBean(){
		mode = getDefaultMode();
	}

	private AppSortMode getDefaultMode(){
		return AppSortMode.CATEGORY_NONE;
	}

	public static AppBean getInstance(){
		return appBean;
	}
	private AppSortMode mode;

	public AppSortMode getMode() {
		return mode;
	}

	public void setMode(AppSortMode mode) {
		this.mode = mode;
	}

}
