/*
 * Pairs an order with a form layout and its entered values as JSON strings, keyed by a logic id
 * and type.
 */
package com.jallatro.order.module.order.model;

/**
 * 记录异常作录等类似的实体类封装
 *
 */
public class WarpOtherServiceEntryInfo {

    public String orderId;
   	public String logicId;// 可为trackId,errorId,notifyId
	public String logicType;// 可为OrderTrackInfoNew类中的常量，
	public String templateFromList;// 动作表单信息,json字符串
	public String templateEntryValue;// 表单值信息,json字符串
	
}
