package com.branoro.msmartsdk.openapi.common;

import java.io.Serializable;

/**
 * 错误消息对象，适用于SDK回调事件或者错误情况处理时传递的消息
 * <p>
 *
 */
public final class MSmartErrorMessage implements Serializable {

	/**
	 * Error code.
	 */
	private int errorCode;

	/**
	 * Minor Error code.
	 */
	private int subErrorCode;


	/**
	 * This property contains the text describing this error.
	 */
	private String errorMessage;

	/**
	 * This property contains extra object,include Json String,Bitmap...
	 */
	private Object extras;


	/**
	 * This property represents Exception Throw by user operating
	 * {@code true} this errorCode is by user operation code.
	 * {@code false} this errorCode is by system Internal code.
	 */
	private boolean userOperate = false;


	/**
	 * Both codes start at 0, message and extras at null, userOperate at false.
	 */
	public MSmartErrorMessage() {
	}


	/**
	 * subErrorCode stays 0 with this constructor.
	 */
	public MSmartErrorMessage(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * subErrorCode copies errorCode here, so both getters return the same value.
	 */
	public MSmartErrorMessage(int errorCode, String errorMessage, Object extras) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.subErrorCode = errorCode;
		this.extras = extras;
	}


	public MSmartErrorMessage(int errorCode, int subErrorCode, String errorMessage, Object extras) {
		this.errorCode = errorCode;
		this.subErrorCode = subErrorCode;
		this.errorMessage = errorMessage;
		this.extras = extras;
	}


	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getSubErrorCode() {
		return subErrorCode;
	}

	public void setSubErrorCode(int subErrorCode) {
		this.subErrorCode = subErrorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public Object getExtras() {
		return extras;
	}

	/**
	 * Default serialization fails with NotSerializableException unless extras is Serializable or
	 * null.
	 */
	public void setExtras(Object extras) {
		this.extras = extras;
	}


	public void setUserOperate(boolean operate) {
		this.userOperate = operate;
	}

	public boolean getUserOperate() {
		return this.userOperate;
	}


	@Override
	public String toString() {
		// userOperate is left out of this text.
		return "MSmartErrorMessage{" +
				"errorCode=" + errorCode +
				" subErrorCode=" + subErrorCode +
				", errorMessage='" + errorMessage + '\'' +
				", extras=" + extras +
				'}';
	}
}
