/*
 * Pairs an order id with its submitted form information as a string.
 */
package com.jallatro.order.module.order.model;

/**
 * 
 * 将传输的实体类再次打包
 *
 */
public class WarpOrderSubmitInfoV2 {

	public String orderId;// 工单ID
	public String orderSubmitInfo;// 工单表单信息

}
