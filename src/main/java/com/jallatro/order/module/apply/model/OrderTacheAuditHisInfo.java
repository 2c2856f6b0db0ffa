/*
 * One step of an order's audit history: step name, pending and current handler names, result,
 * description and time.
 */
package com.jallatro.order.module.apply.model;

public class OrderTacheAuditHisInfo {
	public String tacheName;
	public String pendingUserName;
	public String currentUserName;
	public String resultName;
	public String auditDesc;
	public String auditTime;
}
