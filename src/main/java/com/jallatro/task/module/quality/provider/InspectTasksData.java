package com.jallatro.task.module.quality.provider;

/**
 * 巡检任务数据类
 */
public class InspectTasksData {

	/**
	 *用户ID
	 */
	public String userId;
	
	/**
	 *巡检任务信息列表json 
	 */
	public String inspectTasks;
	
}
