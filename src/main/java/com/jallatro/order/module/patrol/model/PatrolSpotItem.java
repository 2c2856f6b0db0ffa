package com.jallatro.order.module.patrol.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 巡更点模型结构
 */
public class PatrolSpotItem implements Serializable{


	public String spotInstId; // 巡更点id
	public String patrolInstId; // 巡更任务id
	public String spotName; // 巡更点名称
	public int spotSeq; // 顺序序号
	public boolean needPhoto; // 是否需要拍照
	/**
	 * PatrolInspectCriteriaInfo is Serializable, which this list needs for the spot item to
	 * serialize as a whole.
	 */
	public ArrayList<PatrolInspectCriteriaInfo> spotSumInfo; // 巡更方法名称以及巡检标准
	public String scheduleStartTime;// 巡更计划时间段
	public String scheduleEndTime;// 巡更计划时间段
	public float limitTimes; // 巡更点要求巡更的次数
	public int checkType; // 巡检类型
	public int checkStatus; // 巡检状态
	public String userStartTime;//开始时间
	public String userEndTime;//结束时间
	public String positionName;//位置
	public String instructions;//说明
	public String orderId; // 订单id
	public int status; //扫码巡更中的巡更状态
	public String mac; // 蓝牙mac
	public String major;
	public String minor; // 巡更点的major，minor
	public String standardPic;//标准图片
	
	/**
	 * This is an int flag, like the one on PatrolRouteDetailInfo and PatrolObjectItem.
	 */
	public int isFailUpload; // 当前上传状态
	public int jumpStatus;//巡更点跳点状态
	public String jumpReason;//跳点原因
	public String jumpOperateTime;//跳点操作时间
	public String photoPath;//本地图片路径
	
}
