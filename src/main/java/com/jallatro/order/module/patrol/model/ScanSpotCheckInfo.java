package com.jallatro.order.module.patrol.model;

/**
 * 扫码巡更点巡检标准项
 * 
 */
public class ScanSpotCheckInfo
{
	public String detailInstId; // 巡更实例标准项ID
	public String spotDetailName; // 标准项名称
	public String resultName; // 巡检结果名称
	public String organId; // 组织机构
	/**
	 * This is a numeric result code, with resultName holding its name.
	 */
	public int patrolResult; // 巡检结果
}
