/*
 * String codes for the nodes that can appear on an order's track. The value of each constant is
 * the same as its name. NOTIFY_ORDER is the only code without the NODE_DS_ prefix, so a prefix
 * check cannot be used to find every code here.
 */
package com.jallatro.order.module.order.model;

/**
 * 轨迹代码
 *
 */
public interface TrackCode {
	
	// 提交(发单)
	String NODE_DS_SUBMIT = "NODE_DS_SUBMIT";
	// 派工
	String NODE_DS_DISPATCH = "NODE_DS_DISPATCH";
	// 接单
	String NODE_DS_TAKE = "NODE_DS_TAKE";
	// 处理
	String NODE_DS_DEAL = "NODE_DS_DEAL";
	// 查看
	String NODE_DS_VIEW = "NODE_DS_VIEW";
	// 检查
	String NODE_DS_CHECK = "NODE_DS_CHECK";
	// 挂起
	String NODE_DS_HANG = "NODE_DS_HANG";
	String NODE_DS_PAID_NEW = "NODE_DS_PAID_NEW";
	// 督办
	String NODE_DS_SUPERVISE = "NODE_DS_SUPERVISE";
	// 结束
	String NODE_DS_OVER = "NODE_DS_OVER";
	// 评价
	String NODE_DS_EVLUATE = "NODE_DS_EVLUATE";
	// 关闭
	String NODE_DS_CLOSE = "NODE_DS_CLOSE";
	// 取消
	String NODE_DS_CANCEL = "NODE_DS_CANCEL";
	// 撤回
	String NODE_DS_RECALL = "NODE_DS_RECALL";
	// 用户自定义
	String NODE_DS_USER_DEFINRED = "NODE_DS_USER_DEFINRED";
	// 通报
	String NOTIFY_ORDER = "NOTIFY_ORDER";

}
