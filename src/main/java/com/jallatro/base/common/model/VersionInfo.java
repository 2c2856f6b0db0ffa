/*
 * Version-check result filled from the server response, with updateType starting at 1.
 */
package com.jallatro.base.common.model;

import java.io.Serializable;

public class VersionInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 版本号
	 */
	public int versionId;
	/**
	 * 版本名称
	 */
	public String versionName;
	/**
	 * 更新日志地址
	 */
	public String updateNewsUrl;
	/**
	 * 分享标题
	 */
	public String shareTitle;
	/**
	 * 最新应用下载URL地址
	 */
	public String url;
	/**
	 * 提示信息
	 */
	public String message;
	/**
	 * 是否强制更新（0：不强制；1：强制）
	 */
	public int must;
	/**
	 * 更新方式，默认为1
	 */
	public int updateType = 1;
	
	/**
	 * 是否强制升级
	 */
	public boolean isMustUpdate(){
		// Any value other than 1, including the default 0, means the update is optional.
		return must == 1;
	}
	
	
}
