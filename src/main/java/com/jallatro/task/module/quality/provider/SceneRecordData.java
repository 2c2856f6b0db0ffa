package com.jallatro.task.module.quality.provider;

/**
 * 巡检现场记录数据
 */
public class SceneRecordData {
	/**
	 *记录id指针
	 */
	public String recordId;

	/**
	 * 巡检标准id
	 */
	public String standardId;

	/**
	 * 巡检任务明细id
	 */
	public String instId;

	/**
	 * 巡检单提交的记录数据
	 */
	public String recordJsonData;

}
