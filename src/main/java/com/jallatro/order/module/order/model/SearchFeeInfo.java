package com.jallatro.order.module.order.model;

/**
 * 搜索费用记录信息
 *
 */
public class SearchFeeInfo {
	
	/**
	 * Plain field holder with no methods; unset fields stay null.
	 */
	public String feeId;// 费用ID
	public String desc;// 费用描述
	public String position;
	public String name;// 显示名称
}
