package com.jallatro.order.module.patrol.model;

/**
 * 上报异常请求
 * 
 */
public class PatrolSpotReportInfo {

	/**
	 * This is a plain holder with no parsing; callers set the fields directly.
	 */
	public String createTime; // 异常上报时间
	public String organId; // 上报人所在的组织机构
	public String orderRelId; // 所属的模板id
	public String serviceOrderId; // 关联的工作单id
	public String userNames; // 按人员上报
}
