/*
 * Translates a menu entry's legacy identifier into a router path by overwriting the url field of
 * the MenuInfo it is given, so callers see the result on the same object and nothing is returned.
 * The fields hold the recognised identifiers, and adapter compares the url against them in one
 * if/else chain; the first equal key wins and its branch assigns a fixed path. Two branches also
 * read outside state: the pending-order entry checks FusionConfig.APP_PLATFORM and the home
 * navigation entry checks the mode argument. Any url that matches no key, including one that was
 * already rewritten, is left exactly as it was.
 */
package com.jallatro.base.utils;

import android.text.TextUtils;

import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.home.model.MenuInfo;

/**
 * Rewrites legacy menu identifiers of the form "com.raltero.jallatro.<NAME>" into router paths,
 * changing the MenuInfo passed in. The keys are plain instance fields, so each instance has its
 * own copy of the table.
 */
public class OldMenusAdapterUtil {
	/**
	 * Every key below except OFFLINE_INSPECTION2 is this prefix plus the name, e.g.
	 * "com.raltero.jallatro.ME". Matching uses equals, so it is exact and case-sensitive.
	 */
	final String PREFIX = "com.raltero.jallatro.";
	//订单待办
	String ORDER_PENDING = PREFIX + "ORDER_PENDING";
	//首页导航
	String HOME_SERVICE = PREFIX + "HOME_SERVICE";
	//我的
	String ME = PREFIX + "ME";
	//快递
	String EXPRESS = PREFIX + "EXPRESS";
	//访客
	String VISITOR = PREFIX + "VISITOR";
	//扫一扫
	String SCAN = PREFIX + "SCAN";
	//业主信息
	String OWNER_INFO = PREFIX + "OWNER_INFO";
	//消息中心
	String MESSAGE_CENTER = PREFIX + "MESSAGE_CENTER";
	//通讯录
	String CONTACTS = PREFIX + "CONTACTS";
	//更换小区
	String CHANGE_COMMUNITY = PREFIX + "CHANGE_COMMUNITY";
	//分享
	String SHARE = PREFIX + "SHARE";
	//设置
	String SETTING = PREFIX + "SETTING";
	//用户反馈
	String USER_FEEDBACK = PREFIX + "USER_FEEDBACK";
	//订单搜索
	String ORDER_SEARCH = PREFIX + "ORDER_SEARCH";
	//业主反馈报修
	String SCORE_ORDER_REPORT = PREFIX + "SCORE_ORDER_REPORT";
	//设备管理
	String DEVICE_MANAGER = PREFIX + "DEVICE_MANAGER";
	//订单录入
	String ORDER_INPUT = PREFIX + "ORDER_INPUT";
	//租户
	String OWNER_QUERY = PREFIX + "OWNER_QUERY";
	//门禁
	String OPEN_DOOR = PREFIX + "OPEN_DOOR";
	//我要请客
	String VISITOR_APPLY = PREFIX + "VISITOR_APPLY";
	//考勤
	String ATTENDANCE = PREFIX + "ATTENDANCE";
	//签到
	String CHECK_IN = PREFIX + "CHECK_IN";
	//租赁
	String LEASE = PREFIX + "LEASE";
	//停车场
	String SEARCH_CAR = PREFIX + "SEARCH_CAR";
	//历史订单
	String ORDER_HISTORY = PREFIX + "ORDER_HISTORY";
	//业主通知
	String NOTIFY_ORDER = PREFIX + "NOTIFY_ORDER";
	//制度查询
	String KNOWLEDGEBASE = PREFIX + "KNOWLEDGEBASE";
	//视频会议
	String MEETING_VIDEO = PREFIX + "MEETING_VIDEO";
	//视频监控
	String MONITOR_VIDEO_LIST = PREFIX + "MONITOR_VIDEO_LIST";
	//我的假期
	String MY_VACATION = PREFIX + "MY_VACATION";
	//团队考勤
	String ATTENDANCE_TEAM = PREFIX + "ATTENDANCE_TEAM";
	//mac地址
	String MAC_ADDRESS = PREFIX + "MAC_ADDRESS";
	//物流清单之转运清单
	String LOG_CENTER_TRANS = PREFIX + "LOG_CENTER_TRANS";
	//物流回退清单
	String LOG_CENTER_TRANS_CANBACK = PREFIX + "LOG_CENTER_TRANS_CANBACK";
	//新设备管理
	String NEW_DEVICE_MANAGER = PREFIX + "NEW_DEVICE_MANAGER";
	//设备关注
	String DEVICE_ATTENTION = PREFIX + "DEVICE_ATTENTION";
	//餐厅
	String MANAGE_CANTEEN = PREFIX + "MANAGE_CANTEEN";
	//每日菜谱
	String DAILY_MENU = PREFIX + "DAILY_MENU";
	//订餐
	String ORDER_FOOD = PREFIX + "ORDER_FOOD";
	//我的点餐
	String MY_FOOD_ORDER = PREFIX + "MY_FOOD_ORDER";
	//外卖点餐
	String EXTERNAL_FOOD_ORDER = PREFIX + "EXTERNAL_FOOD_ORDER";
	//分析统计
	String FOOD_ORDER_STATISTICS = PREFIX + "FOOD_ORDER_STATISTICS";
	//库存物料
	String WAREHOUSING_MATERIAL = PREFIX + "WAREHOUSING_MATERIAL";
	//物料领用
	String APPLY_MATERIEL = PREFIX + "APPLY_MATERIEL";
	//盘点计划
	String MATERIEL_CHECK = PREFIX + "MATERIEL_CHECK";
	//我的物料
	String MY_APPLY_MATERIEL = PREFIX + "MY_APPLY_MATERIEL";
	//我的领用
	String MY_APPLY_RECORD = PREFIX + "MY_APPLY_RECORD";
	//任务工单
	String MANAGE_TASK = PREFIX + "MANAGE_TASK";
	//我的计划
	String MY_PLAN = PREFIX + "MY_PLAN";
	//我的任务
	String MY_TASK = PREFIX + "MY_TASK";
	//创建任务
	String CREATE_TASK = PREFIX + "CREATE_TASK";
	//计划查询
	String QUERY_PLAN = PREFIX + "QUERY_PLAN";
	//任务查询
	String QUERY_TASK = PREFIX + "QUERY_TASK";
	//任务审批
	String APPROVE_ME = PREFIX + "APPROVE_ME";
	//品控预警
	String QUERY_WARNS = PREFIX + "QUERY_WARNS";
	//品控检查
	String INSPECT_TASKS = PREFIX + "INSPECT_TASKS";
	//工程巡检查詢
	String SEARCH_PATROL_DETAIL = PREFIX + "SEARCH_PATROL_DETAIL";
	//物业工单查詢
	String REPORT_FORM = PREFIX + "REPORT_FORM";
	//工作流审批
	String APPLY_MAIN = PREFIX + "APPLY_MAIN";
	//审批记录
	String APPLY_HISTORY = PREFIX + "APPLY_HISTORY";
	//请假外出
	String OA_APPLY = PREFIX + "OA_APPLY";
	//办公用品申请
	String GENERAL_PROCESS = PREFIX + "GENERAL_PROCESS";
	//物流总按钮
	String LOG_MANAGER = PREFIX + "LOG_MANAGER";
	//审批
	String LOG_APPLY_LIST = PREFIX + "LOG_APPLY_LIST";
	//会议室预定
	String LOG_MR_BOOK = PREFIX + "LOG_MR_BOOK";
	//物流用车申请
	String LOG_USE_CAR_APPLY = PREFIX + "LOG_USE_CAR_APPLY";
	//管家.库存管理
	String STORE_MANAGER = PREFIX + "STORE_MANAGER";
	//管家.我的绩效
	String ORDER_MINE_PERFORMANCE = PREFIX + "ORDER_MINE_PERFORMANCE";
	//管家.库存退单
	String REPERTORY_REFUND = PREFIX + "REPERTORY_REFUND";
	//线下巡检
	String OFFLINE_INSPECTION = PREFIX + "OFFLINE_INSPECTION";
	/**
	 * Offline inspection under a different package prefix, so it cannot be built from PREFIX. The
	 * last branch of adapter accepts either this or OFFLINE_INSPECTION and sends both to the same
	 * route. For example, "com.kywy.jallatro.OFFLINE_INSPECTION" and
	 * "com.raltero.jallatro.OFFLINE_INSPECTION" both become "/inspect/inspect/activity/main".
	 */
	String OFFLINE_INSPECTION2 = "com.kywy.jallatro.OFFLINE_INSPECTION";

    /**
     * Changes data in place, and data must not be null because its url is read before any check.
     * Every key is distinct, so at most one branch runs per call. Every path written begins with
     * "/" and so never equals a key, which means a second call on the same MenuInfo leaves it
     * unchanged and adapting a list twice does no harm. For example, "com.raltero.jallatro.ME"
     * becomes "/base/home/fragment/me", while "com.raltero.jallatro.me" differs in case and is
     * kept as is. Only the HOME_SERVICE branch reads mode; every other key maps to the same path
     * whatever mode is.
     */
    public void adapter(MenuInfo data,int mode){
		// TextUtils.isEmpty is true for both null and "", so a menu with no url returns here
		// untouched instead of failing on the equals calls below.
		if (TextUtils.isEmpty(data.url)){
			return;
		}
		// The url is the receiver of every equals call, so the chain depends on the empty check
		// above having ruled out null. Keys are compared exactly, with no trimming or case
		// folding, so a url with a trailing space or different letter case matches nothing and
		// keeps its old value.
		if (data.url.equals(ORDER_PENDING)){
			//订单待办
			if (FusionConfig.APP_PLATFORM.equals("YONGSHENG")){
				// Only when APP_PLATFORM is exactly "YONGSHENG" does the pending-order entry go to
				// the _ys fragment. Any other platform value falls through to the generic fragment
				// below. Because equals is called on APP_PLATFORM itself, that value has to be
				// non-null whenever an ORDER_PENDING url reaches this branch.
				data.url = "/order/order/fragment/pending_order_ys";
			}else {
				// Default pending-order fragment for every platform value other than "YONGSHENG",
				// including values that differ only in letter case.
				data.url = "/order/order/fragment/pending_order";
			}
		}else if (data.url.equals(HOME_SERVICE)){
			//首页导航
			if (mode == 0){
				// Only mode 0 selects the fragment form of the home grid. Any other value, for
				// example 1 or -1, takes the activity path below, because the test is equality
				// with zero rather than a range.
				data.url = "/base/home/fragment/grid_module";
			}else {
				// A non-zero mode opens the grid as its own activity. MANAGE_CANTEEN maps to this
				// same path, but its branch ignores mode and always uses the activity form, even
				// when mode is 0.
				data.url = "/base/home/activity/grid_module";
			}
		}else if (data.url.equals(ME)){
			//我的
			data.url = "/base/home/fragment/me";
		}else if (data.url.equals(EXPRESS)){
			//快递
			data.url = "/basicservices/express/activity/express";
		}else if (data.url.equals(VISITOR)){
			//访客
			data.url = "/basicservices/visitor/activity/visitor_scan";
		}else if (data.url.equals(SCAN)){
			//扫一扫
			data.url = "/base/common/activity/qrscan";
		}else if (data.url.equals(OWNER_INFO)){
			//业主信息
			data.url = "/base/owner/activity/owner_info";
		}else if (data.url.equals(MESSAGE_CENTER)){
			//消息中心
			data.url = "/base/owner/activity/message_center";
		}else if (data.url.equals(CONTACTS)){
			//通讯录
			data.url = "/base/owner/activity/contacts";
		}else if (data.url.equals(CHANGE_COMMUNITY)){
			//更换小区
			data.url = "/base/owner/activity/change_community";
		}else if (data.url.equals(SHARE)){
			//分享
			data.url = "/base/owner/activity/share_to_fd";
		}else if (data.url.equals(SETTING)){
			//设置
			data.url = "/base/owner/activity/setting";
		}else if (data.url.equals(USER_FEEDBACK)){
			//用户反馈
			data.url = "/base/owner/activity/user_feedback_qq";
		}else if (data.url.equals(ORDER_SEARCH)){
			//订单搜索
			data.url = "/order/order/activity/order_search";
		}else if (data.url.equals(SCORE_ORDER_REPORT)){
			//业主反馈报修
			data.url = "/order/order/activity/owner_score_report";
		}else if (data.url.equals(DEVICE_MANAGER)){
			//设备管理
			data.url = "/order/device/activity/device_scan";
		}else if (data.url.equals(ORDER_INPUT)){
			//订单录入
			data.url = "/order/order/activity/order_template";
		}else if (data.url.equals(OWNER_QUERY)){
			//租户信息
			data.url = "/basicservices/user/activity/owner_query";
		}else if (data.url.equals(OPEN_DOOR)){
			//门禁
			data.url = "/basicservices/door/activity/open_door";
		}else if (data.url.equals(VISITOR_APPLY)){
			//我要请客
			data.url = "/basicservices/visitor/activity/visitor_apply";
		}else if (data.url.equals(ATTENDANCE)){
			//考勤
			data.url = "/attendance/attendance/activity/attendace_main";
		}else if (data.url.equals(CHECK_IN)){
			//签到
			data.url = "/attendance/checkin/activity/checkin_main";
		}else if (data.url.equals(LEASE)){
			//租赁
			data.url = "/lease/base/activity/lease_main";
		}else if (data.url.equals(SEARCH_CAR)){
			//找车位
			data.url = "/basicservices/car/activity/search_car";
		}else if (data.url.equals(ORDER_HISTORY)){
			//历史订单
			data.url = "/order/order/activity/order_history";
		}else if (data.url.equals(NOTIFY_ORDER)){
			//业主通知
			data.url = "/order/order/activity/notify_order";
		}else if (data.url.equals(KNOWLEDGEBASE)){
			//制度查询
			data.url = "/logistics/knowledge/activity/know_file";
		}else if (data.url.equals(MEETING_VIDEO)){
			//视频会议
			data.url = "/basicservices/meeting/activity/main";
		}else if (data.url.equals(MONITOR_VIDEO_LIST)){
			//视频监控
			data.url = "/basicservices/monitor/activity/monitor_list";
		}else if (data.url.equals(MY_VACATION)){
			//我的假期
			data.url = "/attendance/checkin/activity/my_vacation";
		}else if (data.url.equals(ATTENDANCE_TEAM)){
			//团队考勤
			data.url = "/attendance/attendance/activity/team_attendance_history";
		}else if (data.url.equals(MAC_ADDRESS)){
			//mac地址
			data.url = "/base/tools/activity/tools";
		}else if (data.url.equals(LOG_CENTER_TRANS)){
			//物流清单之转运清单
			data.url = "/logistics/hospital/activity/hospital_main";
		}else if (data.url.equals(LOG_CENTER_TRANS_CANBACK)){
			//物流回退清单
			data.url =  "/logistics/hospital/activity/back_task";
		}else if (data.url.equals(NEW_DEVICE_MANAGER)){
			//新设备管理
			data.url =  "/order/device/activity/device_manage";
		}else if (data.url.equals(DEVICE_ATTENTION)){
			//设备关注
			data.url = "/order/device/activity/device_remind";
		}else if (data.url.equals(MANAGE_CANTEEN)){
			//餐厅
			data.url = "/base/home/activity/grid_module";
		}else if (data.url.equals(DAILY_MENU)){
			//每日菜谱
			data.url = "/logistics/canteen/activity/daily_menu";
		}else if (data.url.equals(ORDER_FOOD)){
			//订餐
			data.url = "/logistics/canteen/activity/order_food";
		}else if (data.url.equals(MY_FOOD_ORDER)){
			//我的点餐
			data.url = "/logistics/canteen/activity/my_food_order";
		}else if (data.url.equals(EXTERNAL_FOOD_ORDER)){
			//外卖点餐
			data.url = "/logistics/canteen/activity/external_food_order";
		}else if (data.url.equals(FOOD_ORDER_STATISTICS)){
			//分析统计
			data.url = "/logistics/canteen/activity/food_order_statistics";
		}else if (data.url.equals(WAREHOUSING_MATERIAL)){
			//库存物料
			data.url = "/logistics/canteen/activity/warehouse_material";
		}else if (data.url.equals(APPLY_MATERIEL)){
			//物料领用
			data.url = "/order/warehouse/activity/material_apply";
		}else if (data.url.equals(MATERIEL_CHECK)){
			//盘点计划
			data.url = "/order/warehouse/activity/material_check_plan";
		}else if (data.url.equals(MY_APPLY_MATERIEL)){
			//我的物料
			data.url = "/order/warehouse/activity/my_materiel";
		}else if (data.url.equals(MY_APPLY_RECORD)){
			//我的领用
			data.url = "/order/warehouse/activity/my_apply_record";
		}else if (data.url.equals(MANAGE_TASK)){
			//任务工单
			data.url = "/task/task/activity/task_menu";
		}else if (data.url.equals(MY_PLAN)){
			//我的计划
			data.url = "/task/task/activity/my_plan";
		}else if (data.url.equals(MY_TASK)){
			//我的任务
			data.url = "/task/task/activity/my_task";
		}else if (data.url.equals(CREATE_TASK)){
			//创建任务
			data.url = "/task/task/activity/issue_task";
		}else if (data.url.equals(QUERY_PLAN)){
			//计划查询
			data.url = "/task/task/activity/search_mine";
		}else if (data.url.equals(QUERY_TASK)){
			//任务查询
			data.url = "/task/task/activity/search_mine_plan";
		}else if (data.url.equals(APPROVE_ME)){
			//任务审批
			data.url = "/task/task/activity/approve_me";
		}else if (data.url.equals(QUERY_WARNS)){
			//品控预警
			data.url = "/task/quality/activity/warn_events";
		}else if (data.url.equals(INSPECT_TASKS)){
			//品控检查
			data.url = "/task/quality/activity/inspect_tasks";
		}else if (data.url.equals(SEARCH_PATROL_DETAIL)){
			//工程巡检查詢
			data.url = "/order/patrol/activity/search_patrol_detail";
		}else if (data.url.equals(REPORT_FORM)){
			//物业工单查詢
			data.url = "/basicservices/report/activity/report_form";
		}else if (data.url.equals(APPLY_MAIN)){
			//工作流审批
			data.url = "/order/apply/activity/apply_main";
		}else if (data.url.equals(APPLY_HISTORY)){
			//审批记录
			data.url = "/order/apply/activity/apply_history";
		}else if (data.url.equals(OA_APPLY)){
			//请假外出
			data.url = "/order/apply/activity/oa_apply";
		}else if (data.url.equals(GENERAL_PROCESS)){
			//办公用品申请
			data.url = "/order/apply/activity/general_process";
		}else if (data.url.equals(LOG_MANAGER)){
			//物流总按钮
			data.url = "/logistics/base/activity/logistics_menu";
		}else if (data.url.equals(LOG_APPLY_LIST)){
			//审批
			data.url = "/logistics/base/activity/approve_list";
		}else if (data.url.equals(LOG_MR_BOOK)){
			//会议室预定
			data.url = "/logistics/meetingroom/activity/choose_mtr";
		}else if (data.url.equals(LOG_USE_CAR_APPLY)){
			//物流用车申请
			data.url = "/logistics/car/activity/apply_car";
		}else if (data.url.equals(STORE_MANAGER)){
			//库存管理
			data.url = "/order/warehouse/activity/store_manage";
		}else if (data.url.equals(ORDER_MINE_PERFORMANCE)){
			//我的绩效
			data.url = "/order/performance/activity/my_performance";
		}else if (data.url.equals(REPERTORY_REFUND)){
			//库存退单
			data.url = "/order/warehouse/activity/repertory_refund";
		}else if (data.url.equals(OFFLINE_INSPECTION) || data.url.equals(OFFLINE_INSPECTION2)){
			//线下巡检
			data.url = "/inspect/inspect/activity/main";
		}

    }
}
