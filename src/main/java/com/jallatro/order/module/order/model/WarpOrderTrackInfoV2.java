/*
 * Pairs an order id with its track information held as a string.
 */
package com.jallatro.order.module.order.model;

/**
 * 工单轨迹实体封装类
 *
 */
public class WarpOrderTrackInfoV2 {
	
	public String orderId;// 工单ID
	public String orderTrackInfo;// 工单轨迹信息
	
}
