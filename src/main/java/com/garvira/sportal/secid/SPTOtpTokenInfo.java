/*
 * Carries one computed one-time token, an error code where 0 means success, and the time left in
 * the current step, which defaults to 30.
 */
package com.garvira.sportal.secid;

/**
 * OTP token进度表
 */
public class SPTOtpTokenInfo {
	/** OTP计算错误码：0表示成功 */
	public int errcode;

	/** 当前计算OTP token */
	public String token;

	/** 距离上一次步长剩余时间 */
	public int left;

	/**
	 * 构造函数
	 */
	public SPTOtpTokenInfo() {
		this.errcode = 0;
		this.token = "";
		this.left = 30;
	}

	/**
	 * 输出token及剩余时间
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("token=").append(this.token);
		str.append(", left=").append(this.left);
		return str.toString();
	}
};
