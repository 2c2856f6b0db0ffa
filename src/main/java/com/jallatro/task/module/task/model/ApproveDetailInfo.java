/*
 * Bundles one approval flow instance with its plan and the plan's tasks.
 */
package com.jallatro.task.module.task.model;

import java.util.ArrayList;

public class ApproveDetailInfo {
	public ApproveInfo approveInfo;				//流程实例信息
	public PlanInfo planInfo;					//计划信息
	public ArrayList<TaskInfo> taskList;		//任务信息
}
