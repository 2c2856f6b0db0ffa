package com.jallatro.task.module.task.model;

import java.io.Serializable;

/**
 * 方案审核申请（审核列表的一项）
 */
public class ApproveInfo implements Serializable {

	public String applyOrderId;		//申请单ID
	public String applyUserName;	//申请人
	public String applyTime;		//申请时间
	public String applyStatus;		//审核结果
	public String applyRemark;		//审核意见
	public String planId;			//计划ID
	public String planTitle;		//计划名称
	public String exePre;			//周期
	public boolean isHistory;		//是否审核历史
}
