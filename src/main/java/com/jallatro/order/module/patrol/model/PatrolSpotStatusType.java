package com.jallatro.order.module.patrol.model;

/**
 * 巡更点的状态类型
 */
public interface PatrolSpotStatusType {
	//全部（默认）
	public static final int ALL = 0;
	
	//已巡更
	public static final int HAS_CHECK = 1;
	
	//未巡更
	public static final int NO_CHECK = 2;
	
	//已跳点
	public static final int SKIPED = 3;
}
