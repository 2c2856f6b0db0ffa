/*
 * Groups permission code strings into two constant sets, one for plans and one for tasks. Each is
 * declared in an interface, so every field is implicitly public, static and final.
 */
package com.jallatro.task.module.task.model;

/**
 * 和权限相关的code
 */
public class PermissionCode {
	
	/**
	 * Plan codes use the P_ prefix, numbered from 1001 upward.
	 */
	public interface PlanPermission {
		public static final String P_CREATE 		= "P_1001";			//创建计划
		public static final String P_EDIT 			= "P_1002";			//编辑计划
		public static final String P_LOOK 			= "P_1003";			//查看计划
		public static final String P_DELETE 		= "P_1004";			//删除计划
		public static final String P_START_APPLY 	= "P_1005";			//发起计划审批
		public static final String P_TOP 			= "P_1006";			//置顶计划
		public static final String P_ISSUE_TASK 	= "P_1007";			//计划下发任务
		public static final String P_SUBMIT_FEEDBACK= "P_1008";			//提交反馈
		public static final String P_LOOK_TRACE 	= "P_1009";			//查看流程
		public static final String P_FINISH 		= "P_1010";			//完成计划
		public static final String P_CHECK 			= "P_1011";			//计划审批
		public static final String P_VISIT_QUESTIONNAIRE = "P_1012";   //添加、查看问卷 
		public static final String P_CHARGER		= "P_1013";			//查看计划负责人
	}
	
	/**
	 * Task codes use the T_ prefix and also start at 1001, so the prefix alone tells a task code
	 * from a plan code with the same number.
	 */
	public interface TaskPermission {
		public static final String T_CREATE 		= "T_1001";			//创建任务
		public static final String T_EDIT 			= "T_1002";			//编辑任务
		public static final String T_LOOK 			= "T_1003";			//查看任务
		public static final String T_CHECK 			= "T_1004";			//任务审批
		public static final String T_FINISH 		= "T_1005";			//完成任务
		public static final String T_RELATE_PLAN 	= "T_1006";			//关联计划
		public static final String T_TOP 			= "T_1007";			//置顶任务
		public static final String T_EDIT_CHILD 	= "T_1008";			//编辑任务项
		public static final String T_SUBMIT_FEEDBACK= "T_1009";			//提交反馈
		public static final String T_LOOK_TRACE 	= "T_1010";			//查看流程
		public static final String T_VISIT_QUESTIONNAIRE = "T_1011";   //查看、填写问卷 
		public static final String T_ORDER1 		= "T_1012";			//添加、查看整改复查单
		public static final String T_ORDER2 		= "T_1013";			//添加、查看整改派工单
		public static final String T_DELETE 		= "T_1014";			//删除任务
		public static final String T_QUALITY 		= "T_1015";			//完成检查
		public static final String T_EDIT_CHECKER	= "T_1016";			//修改审批人
	}

}
