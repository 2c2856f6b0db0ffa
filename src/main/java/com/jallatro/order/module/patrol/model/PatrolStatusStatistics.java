package com.jallatro.order.module.patrol.model;

/**
 * 巡更点不同状态点统计数
 */
public class PatrolStatusStatistics{

	/**
	 * These count spots per PatrolSpotStatusType: ALL, HAS_CHECK, NO_CHECK and SKIPED.
	 */
	public int allNum; // 总点数
	public int hasCheckNum; // 已巡更数
	public int noCheckNum; // 待巡更
	public int skipedNum; // 已跳点
}
