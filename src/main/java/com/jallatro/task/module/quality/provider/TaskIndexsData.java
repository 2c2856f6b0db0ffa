package com.jallatro.task.module.quality.provider;

/**
 * 巡检指标缓存表
 */
public class TaskIndexsData {

	/**
	 *巡检任务唯一标识id
	 */
	public String taskId;
	
	/**
	 *任务指标实体信息json 
	 */
	public String indexsEntity;
	/**
	 * 巡检拍照完成度信息json
	 */
	public String photoRateJson;
}
