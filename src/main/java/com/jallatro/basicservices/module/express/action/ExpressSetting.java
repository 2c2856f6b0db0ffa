/*
 * Defines the express module's request action ids and, for each id, the server endpoint and body
 * encoding. Each constant takes its value from the inherited id() when the class is initialised.
 * ExpressProcessor binds this class, and the activities pass these ids to processNetAction.
 */
package com.jallatro.basicservices.module.express.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.base.config.FusionConfig;

public class ExpressSetting extends RequestSetting{


	/**
	 * 获取快递适用范围
	 */
	public static final int GET_EXPRESS_LATN_INFO = id();
	/**
	 * 创建接受快递请求(扫码)
	 */
	public static final int RECEIVE_EXPRESS = id();
	/**
	 * 获取快递详情(扫码)
	 */
	public static final int GET_EXPRESS_INFO = id();
	/**
	 * 更新快递超信息
	 */
	public static final int UPDATE_EXPRESS_INFO = id();
	/**
	 * 获取快递详情(短信)
	 */
	public static final int GET_EXPRESS_INFO_BY_SMS = id();
	/**
	 * 根据电话号码获取小区地址列表
	 */
	public static final int GET_ADDR_INFO_BY_TEL = id();

	/**
	 * 是否开通电子签名
	 */
	public static final int IS_SIGNATURE_ENABLE = id();

	/**
	 * 保存电子签名文件路径
	 */
	public static final int SAVE_SIGNATURE_PATH = id();


	/**
	 * Hands both arguments straight to RequestSetting; the endpoint itself is chosen in build().
	 */
	public ExpressSetting(int httpRequestId, Object requestParams) {
		super(httpRequestId, requestParams);
	}

	@Override
	public void build(int httpRequestId, Object requestParams)
	{
		// Every endpoint is FusionConfig.C_SERVER_URL followed by a path, and the six
		// backendExpress actions post the caller's parameter map as form fields. An id that
		// matches no branch leaves the setting untouched.
		if( httpRequestId == GET_EXPRESS_LATN_INFO )
		{
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/rest-api/v1/backendExpress/getExpressNodes.json").postForm();
		}
		else if ( httpRequestId == RECEIVE_EXPRESS )
		{
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/rest-api/v1/backendExpress/createRecevie.json").postForm();
		}
		else if(httpRequestId == GET_EXPRESS_INFO)
		{
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/rest-api/v1/backendExpress/getDetailByQrCode.json").postForm();
		}
		else if(httpRequestId == UPDATE_EXPRESS_INFO)
		{
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/rest-api/v1/backendExpress/updateByExpressReceive.json").postForm();
		}
		else if(httpRequestId == GET_EXPRESS_INFO_BY_SMS)
		{
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/rest-api/v1/backendExpress/getDetailBySms.json").postForm();
		}
		else if(httpRequestId == GET_ADDR_INFO_BY_TEL)
		{
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/rest-api/v1/backendExpress/queryOwnerByTel.json").postForm();
		}
		else if(httpRequestId == IS_SIGNATURE_ENABLE)
		{
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "express-collection-app/expressInfo/enableSignature");
		}
		else if(httpRequestId == SAVE_SIGNATURE_PATH)
		{
			// Sent as a JSON body, which is why ExpressInfoActivity passes a JSONObject string
			// holding expressSid and signature rather than a map for this action.
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "express-collection-app/expressInfo/saveSignature").postJson();
		}
	}
}
