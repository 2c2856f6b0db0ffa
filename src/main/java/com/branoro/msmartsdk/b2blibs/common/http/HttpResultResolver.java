/*
 * Base for decoding a raw HTTP response body into a typed result, where subclasses decide success
 * and report an error code and message.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

/**
 * 
 * 描述：HTTP应答数据处理抽象类，不同的接入协议需继承该类完成具体功能实现
 */
public abstract class HttpResultResolver<Result> {
	
	protected final Class<Result> mResultClass;
	protected String errorMsg;
	protected int errorCode;
	
	public HttpResultResolver(Class<Result> resultClass) {
		mResultClass = resultClass;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	/**
	 * Call this before isSuccess or the getters, which read fields that this method sets.
	 */
	public abstract Result resolverHttpRespData(String httpRespData) throws Exception;
	
	public abstract boolean isSuccess();
}
