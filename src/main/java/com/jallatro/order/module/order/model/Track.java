package com.jallatro.order.module.order.model;

/**
 * 工单轨迹
 *
 */
public class Track {

	/**
	 * These are the two values trackGroupType is compared against: group by track, or by task
	 * command.
	 */
	public static final String TRACK_GROUP_TYPE_TRACK = "track";// 按照工单轨迹分组
	public static final String TRACK_GROUP_TYPE_TASK = "task";// 按照任务指令分组

	public String trackGroupType;// 工单轨迹分组方式 (这里指按照工单轨迹或按照任务指令来分组)
	public String trackType;// 工单轨迹类型,参考OrderTrackInfoNew中定义
	public String trackTime;// 工单轨迹时间
	public String trackTypeName;// 工单轨迹名称
	/**
	 * Both intervals are strings, so they must be parsed before any arithmetic.
	 */
	public String trackTimeDays;// 工单开始轨迹至当前轨迹的天数间隔
	public String trackTimeMinutes;// 工单开始轨迹至当前轨迹的分钟数间隔
	public int hasLine;// 上方是否有线
	public OrderTrackInfoNew.Task.Comment comment;// 评论详细信息
	public OrderTrackInfoNew.Task.NotifyMsgInfo notifyMsgInfo;// 通报详细信息
	public OrderTrackInfoNew.Task.Hanginfo hanginfo;// 挂起详细信息
	public OrderTrackInfoNew.Task.Urgentinfo urgentinfo;// 紧急详细信息
	public OrderTrackInfoNew.Task.Supinfo supinfo;// 支援详细信息
	public OrderTrackInfoNew.Task.Rotateinfo rotateinfo;// 转接详细信息
	public OrderTrackInfoNew.Task.Closeinfo closeinfo;// 关闭/强制关闭（申请关闭）详细信息
	public OrderTrackInfoNew trackInfoNew;// 工单轨迹详情
}
