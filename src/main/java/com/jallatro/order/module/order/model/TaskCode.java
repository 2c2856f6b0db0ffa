/*
 * String constants for the actions that can be taken on a task. Each constant's value is the same
 * as its own name, so code can compare against either the constant or the literal. ACTION_NOTIFY
 * and ACTION_NOTIFY_OLD are separate codes and do not match each other.
 */
package com.jallatro.order.module.order.model;

/**
 * 动作代码-任务指令
 *
 */
public interface TaskCode {
	
	String ACTION_HANG_VERIFY = "ACTION_HANG_VERIFY";
	// 跟进
	String ACTION_HANG_TRACK = "ACTION_HANG_TRACK";
	// 解除挂起
	String ACTION_RELIEVE_HANG = "ACTION_RELIEVE_HANG";
	// 处理
	String ACTION_HANDLE = "ACTION_HANDLE";
	// 转发
	String ACTION_FORWARD = "ACTION_FORWARD";
	// 回退
	String ACTION_BACK = "ACTION_BACK";
	// 挂起
	String ACTION_HANG = "ACTION_HANG";
	// 评论
	String ACTION_COMMENT = "ACTION_COMMENT";
	// 要求新增派工
	String ACTION_ADD_TEAMWORK = "ACTION_ADD_TEAMWORK";
	// 撤销
	String ACTION_UNDO = "ACTION_UNDO";
	// 通报
	String ACTION_NOTIFY = "ACTION_NOTIFY";
	// 旧版通报
	String ACTION_NOTIFY_OLD = "ACTION_NOTIFY_OLD";
	// 支援
	String ACTION_SUP = "ACTION_SUP";
	// 紧急
	String ACTION_URGENT = "ACTION_URGENT";
	// 申请关闭
	String ACTION_FORCE_CLOSE = "ACTION_FORCE_CLOSE";

}
