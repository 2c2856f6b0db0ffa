/*
 * Plain holder for one execution-tracking entry: which operation, by whom, on which referenced
 * item, when, and with what content.
 */
package com.jallatro.task.module.task.model;

/**
 * 执行跟踪信息
 */
public class TrackInfo {
	public String opId;
	public String refType;
	public String refId;
	public String opName;
	public String opPerson;
	public String opPersonName;
	public String createDate;
	public String opContent;
}
