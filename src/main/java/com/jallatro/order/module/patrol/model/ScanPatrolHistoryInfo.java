package com.jallatro.order.module.patrol.model;

/**
 * 扫码巡更历史详情数据类
 * 
 */
public class ScanPatrolHistoryInfo
{
	/**
	 * This is a plain holder with no parsing; callers set the fields directly.
	 */
	public String spotInstId; // 巡更实例ID
	public String userName; // 巡更人
	public String patrolTime; // 巡更时间
	public int patrolResult; // 巡更结果
	public String resultName; // 巡更结果名称
	public String photoPath; // 巡更实例取证
	public String organId; // 点位所在的组织机构
}
