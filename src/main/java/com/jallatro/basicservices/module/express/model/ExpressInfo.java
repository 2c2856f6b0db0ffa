package com.jallatro.basicservices.module.express.model;

import java.io.Serializable;

/**
 * Serializable so it can travel as the EXPRESS_INFO intent extra to ExpressInfoActivity.
 */
public class ExpressInfo implements Serializable {
	public String version;
	public String expressSid;//快递详情ID
	public String assignedCode;//快递保存码
	public String expressStatus;//快递状态
	public String expressCompanyName;//快递公司
	public String expressCode;//快递单号
	public String receiveKey;//取件码
	public String expressReceiveName;//收件人名称
	public String expressReceiveTel;//收件人电话
	public String expressReceiveAddress;//快递地址
	public String expressReceiveTime;//取件时间
}
