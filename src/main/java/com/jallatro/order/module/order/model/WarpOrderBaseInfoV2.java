package com.jallatro.order.module.order.model;

/**
 * 将传输的实体类再次打包
 *
 */
public class WarpOrderBaseInfoV2 {

	/**
	 * categoryId has no label and stays 0 unless assigned.
	 */
	public int categoryId;
	public String orderId;// 工单ID
	public String orderTrackId;// 工单轨迹ID
	public String orderTemplateType;// 工单所属模板（编码）
	public String orderBusiType;// 工单二级模板（编码）
	public String organId;// 受理公司
	public String orderBaseInfo;// 工单基本信息

}
