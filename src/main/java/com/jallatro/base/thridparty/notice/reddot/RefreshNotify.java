/*
 * Declares the string keys that name red-dot refresh and push types. As interface fields they are
 * implicitly public static final constants. Most are numeric business codes kept as text, while
 * others such as DEVICE_ORDER, HOME_PENDING or the *_local values are descriptive words.
 * NotifyResCodeMap uses these keys to decide which codes refresh together. Values must be compared
 * with equals.
 */
package com.jallatro.base.thridparty.notice.reddot;

/**
 * 业务类型说明：
 * <p>
 * 100100 收到新通报
 * 100700 待办页面
 * 100702 回复通知
 * 300002 考勤
 * 1130207 发起审批
 * 1130318 待我审批
 * 130050 消息中心通知列表页面
 * 600200 巡检任务列表页面
 * 600100 巡检计划列表页面
 * 600300 巡检审批列表页面
 * 600400 告警列表
 * B_PUSH_TYPE_INSPECTION 基层服务-巡检
 * enterpriseAssistant 企业服务
 */

public interface RefreshNotify {

    String NEW_TYPE = "100100";
    String APPOINTMENT_TYPE = "100700";
    /**
     * Neither PENDING_ORDER_TYPE nor PENDING_ORDER_LOCAL has an entry in NotifyResCodeMap, so
     * getResCodes returns null for both.
     */
    String PENDING_ORDER_TYPE = "100701";
    String PENDING_ORDER_LOCAL = "pending_order_local";
    String DEVICE_ORDER = "DEVICE_ORDER";
    String PATROL_ORDER = "PATROL_ORDER";
    String NOTIFY_ORDER_TYPE = "100702";
    String NOTICE_ATTENDANCE = "300002";
    String MESSAGE_CENTER_TYPE = "130050";
    /**
     * NotifyResCodeMap maps SERVICE_DREDGE_TYPE only to itself.
     */
    String SERVICE_DREDGE_TYPE = "200200";
    String PLAN_DETAIL = "600100";
    String TASK_DETAIL = "600200";
    String APPROVE_DETAIL = "600300";
    String WARN_MESSAGE = "600400";
    String B_PUSH_TYPE_INSPECTION = "B_PUSH_TYPE_INSPECTION";
    /**
     * Unlike B_PUSH_TYPE_INSPECTION, B_PUSH_TYPE_BUSI has no entry in NotifyResCodeMap.
     */
    String B_PUSH_TYPE_BUSI = "B_PUSH_TYPE_BUSI";
    String ENTERPRISEASSISTANT = "enterpriseAssistant";

    /**
     * 审批类型
     */
    String APPROVAL_SENDBY_ME = "1130207";
    /**
     * In NotifyResCodeMap, APPROVAL_BY_ME also refreshes HOME_PENDING, while APPROVAL_SENDBY_ME
     * refreshes only itself.
     */
    String APPROVAL_BY_ME = "1130318";

    /**
     * ===================企业服务===================
     */
    //预审通知
    String LS_MTR_START = "700101";
    //审核失败
    String LS_MTR_AUDIT = "700102";
    //审核成功
    String LS_MTR_AUDIT_PASS = "700104";
    //驾照到期
    String LS_DR_AUDIT = "700103";
    //年检到期
    String LS_CAR_YEARLY_INSPECTION = "700106";
    //保险到期
    String LS_CAR_INSURANCE = "700107";
    //保养到期
    String LS_CAR_MAINTAIN = "700108";
    //用车审核
    String LS_CAR_AUDIT = "700109";
    //取消会议室预定
    String LS_MEET_BOOK_CANCEL = "700111";
    //用车取消
    String LS_CAR_ORDER_CANCEL = "700112";
    /**
     * None of the 7001xx enterprise-service codes or the 7002xx hospital codes is a key in
     * NotifyResCodeMap, so getResCodes returns null for them. ENTERPRISEASSISTANT is the one
     * enterprise key mapped there.
     */
    String LS_DR_ORDER_CANCEL = "700113";

    /**
     * ===================医院任务推送===================
     */
    //新任务
    String HOSPITAL_RECEIVER_TASK = "700201";
    //任务超时
    String HOSPITAL_TIMEOUT_TASK = "700202";
    //任务被取消
    String HOSPITAL_CANCEL_TASK = "700203";
    //二次指派
    String HOSPITAL_AGAIN_TASK = "700204";
    //已退单到人员
    String HOSPITAL_RETURN_TASK = "700205";
    //退单等待医院指派
    String HOSPITAL_RETURN_MEMBER_TASK = "700206";
    //未及时上岗
    String HOSPITAL_NOT_START_TASK_TIMEOUT = "700207";
    //未及时完成任务
    String HOSPITAL_OVERTIME_NOTFULL = "700208";


    /**
     * home页面待处理推送
     * **/
    String HOME_PENDING = "HOME_PENDING";

    /**
     * 消息中心本地重载
     */
    String MESSAGE_CENTER_LOCAL = "message_center_local";

    /**
     * 版本更新
     */
    String VERSION_UPDATE_TYPE = "110001";

    /**
     * 在线维护
     */
    String SYSTEM_MAINTENANCE_TYPE = "110002";


    /**
     * 身份切换，小区切换，推送刷新 用户的service set
     */
    String PUSH_TYPE_RELOAD = "push_type_reload";

    /**
     * 切换小区
     */
    String CHANGE_COMMUNITY = "CHANGE_COMMUNITY";

    /**
     * 工单管理人员部署此服务对应进入多角色管理页面
     */
    String MULTIPLE_MANAGE = "90001";

    /**
     * 设备校准
     */
    String EQUIPMENT_CHECK_MSG = "EQUIPMENT_CHECK_MSG";
}
