package com.jallatro.order.module.patrol.model;

import java.util.ArrayList;

/**
 * 扫码巡更点详情数据类
 * 
 */
public class ScanPatrolSpotDetail
{
	public String spotCode; // 点位编号
	public String spotName; // 点位名称
	public String standardPic; // 标准图片
	public String spotId; // 点位ID
	public String organId; // 组织机构
	public String organName; // 组织机构名称
	public String positionName; // 点位位置
	/**
	 * This uses the same PatrolInspectCriteriaInfo as route spots, so the methodName fallback and
	 * joined text apply here.
	 */
	public ArrayList<PatrolInspectCriteriaInfo> inspectCriteriasArr; // 巡更标准项
}
