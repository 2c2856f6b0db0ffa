/*
 * Holds the state of an entry page in string form: instance id, chosen time and date, chosen
 * business type, and JSON for entered values and detail.
 */
package com.jallatro.order.module.order.model;

/**
 * 作录页临时打包表单信息
 *
 */
public class WarpOrderEntryInfoV2 {
	
	public String templateInstId;// 工单二级模板实例id
	public String selectedTimes;// 已选时间,json字符串
	public String selectedDate;// 已选日期
	public String selectedBusiTypeId;// 已选业务类型,业务类型选择框选中的值
	public String templateEntryValueJson;//作录页的填写内容
	public String templateDetailJson;//作录页的填写内容
}
