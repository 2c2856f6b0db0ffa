package com.jallatro.order.module.patrol.model;

import java.io.Serializable;

/**
 * 巡更对象，已废弃
 * @deprecated
 */
@Deprecated
public class PatrolObjectItem implements Serializable {

	// 巡更对象id
	public String spotDetailId;

	// 巡更对象名称
	public String spotDetailName;

	// 巡更实例
	public String patrolInstId;

	// 模板实例
	@Deprecated
	public String templateInstId;

	// 模板
	@Deprecated
	public String templateId;

	// 订单id
	public String orderId;

	// 当前巡更点的id
	public String spotInstId;

	// 当前上传状态
	public int isFailUpload;
}
