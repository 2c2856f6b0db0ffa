/*
 * Enumerates four visitor inputs: name, ID number, phone and visit reason.
 */
package com.jallatro.basicservices.module.visitor.model;

public enum VisitorRequired {
	/**
	 * 访客姓名
	 */
	VISITOR_NAME,
	
	/**
	 * 身份证号
	 */
	ID_NUMBER,
	
	/**
	 * 手机号码
	 */
	TEL_NUMBER,
	
	/**
	 * 来访事由
	 */
	VISITOR_REASON;
}
