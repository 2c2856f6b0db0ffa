package com.jallatro.order.module.patrol.model;

import java.util.ArrayList;

/**
 * 云巡更的路线详情
 */
public class PatrolRouteDetailInfo
{
	public String orderId; // 订单Id
	public String patrolInstId; // 巡更任务id
	public String routeName; // 路线名称
	public int ordered; // 是否有序巡检
	public String startTime; // 开始时间
	public String endTime; // 结束时间
	public String timeLimit; // 巡更时间限制
	public int uploadFlag; // 是否需要上传轨迹
	/**
	 * This is in minutes and is copied into NeedUploadPatrolInfo, where the largest value across
	 * tasks is stored as the max interval.
	 */
	public int uploadIntervalTime; // 上传间隔时间，单位：分
	public PatrolStatusStatistics statusStatistics; // 各项状态点统计
	public long valveValue; // 阈值时间
	public long serverTime; // 服务器当前时间
	public String forceCloseTime;//任务过期时间
	public String organId;//住宅小区id
	public ArrayList<PatrolSpotItem> spotItems; // 巡更点详情集合
	public String jumpReasonList; // 跳点原因选项树
	//是否失败上传
	public int isFailUpload;
	/**
	 * The default of -1 is set here, so an unset type differs from 0.
	 */
	public int quickCheckType = -1; //扫码巡更类型，默认值为-1
}
