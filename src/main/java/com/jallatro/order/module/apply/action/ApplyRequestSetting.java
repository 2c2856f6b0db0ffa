/*
 * Maps each request id of the apply/approval module to a server endpoint, a body encoding and, for
 * some requests, a response type. The public constants hold ids taken from id() when the class
 * loads. build compares the given id against them in a single else-if chain and configures the
 * request through url() plus postForm(), postJson() or method("GET"). Where the reply is parsed
 * into a model it also calls dataType() with getObjectType or getListType. An id matching no
 * constant leaves the request unconfigured, and DETAIL_CONTENT takes its endpoint from the request
 * parameters instead of a fixed path.
 */
package com.jallatro.order.module.apply.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.order.module.apply.model.BillingDetailInfo;
import com.jallatro.order.module.apply.model.LeaveTypeInfo;
import com.jallatro.order.module.apply.model.MeetingDetailInfo;
import com.jallatro.order.module.apply.model.MeetingFileInfo;
import com.jallatro.order.module.apply.model.WorkScheduleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请/审批
 */
public class ApplyRequestSetting extends RequestSetting
{
	/**
	 * Requests are told apart only by these values, so each new request needs a constant here and
	 * a matching branch in build.
	 */
	public static final int ORDER_CREATE_LIST = id();// 我提交的订单列表
	public static final int ORDER_RECEIVE_LIST = id();// 待我审批列表
	public static final int OA_APPLY_TEMPLATE = id();// 通用申请模板
	public static final int OA_APPLY_LEAVE_SUBMIT = id();// 请假申请提交
	public static final int OA_APPLY_DETAIL = id();// 申请订单详情
	public static final int OA_APPLY_PROCESSED_DETAIL = id();// 处理后查看详情
	public static final int OA_CLAIM_TASK = id();// 流程抢单
	public static final int OA_CHECK_SUBMIT = id();// 流程单子审核
	public static final int OA_ORDER_HISTORY = id();// 工单历史详情
	public static final int OA_ORDER_DELETE = id();// 删除工单
	public static final int RESINS_APPLY_TEMPLATE = id();// getResInstApplyPageInfo
	/**
	 * The deprecated ids still map to their endpoints in build.
	 */
	@Deprecated
	public static final int RESINS_AVAIL_TIMEZONES = id();// getResInstAvailTimeZones
	@Deprecated
	public static final int RESINS_LIST = id();// getResInstList
	@Deprecated
	public static final int RESINS_APPLY_SUBMIT = id();// save
	public static final int OA_BACK_LEAVE_SUBMIT = id();// 销假申请提交
	public static final int OA_BUSINESS_TRAVEL_SUBMIT = id();// 出公差申请提交
	public static final int OA_CHANGE_WORK_SUBMIT = id();// 申请调班提交
	public static final int OA_OVERTIME_SUBMIT = id();// 加班提交
	public static final int GET_SCREEN_CONDITIONS = id();// 筛选条件
	public static final int GET_CHECKIN_LIST = id();// 获取打卡列表
	public static final int GENERAL_PROCESS_MENU = id();// 非业务流程
	public static final int APPLY_GENERAL_PROCESS = id();// 申请非业务类型流程
	public static final int OA_BUSINESS_OUT_SUBMIT = id();// 外出申请提交
	public static final int OA_HR_ENTRY_SUBMIT = id();// 入职提交
	public static final int OA_HR_CONVERSION_SUBMIT = id();// 转正
	public static final int OA_HR_DIMISSION_SUBMIT = id();// 离职
	public static final int BILLING_PROCESS_INFO = id();//计费服务单
	public static final int NEW_OA_APPLY_DETAIL = id();//新流程申请详情
	public static final int DETAIL_CONTENT = id();//获取申请详情内容
    public static final int LEAVE_TYPE = id();       // 请假类型
    public static final int WORK_SCHEDULE = id();   // 获取排班情况
    public static final int LEAVE_SUBMIT = id();      // 请假申请提交
    public static final int LEAVE_DURATION = id();   // 获取请假时长
    public static final int MEETING_MULTI_FILE = id();   // 获取多个文件
    public static final int MEETING_DETAIL_INFO = id();   // 会议详情信息

	/**
	 * Both id and params go straight to RequestSetting; params is where DETAIL_CONTENT reads its
	 * href from.
	 */
	public ApplyRequestSetting(int id, Object params)
	{
		super(id, params);
	}

    /**
     * Exactly one branch runs per call; for ORDER_CREATE_LIST, for example, it sets the
     * getReqOrderList path with form encoding and leaves dataType unset.
     */
    @Override
	public void build(int id, Object params)
	{
		if (id == ORDER_CREATE_LIST)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/getReqOrderList.json").postForm();
		}
		else if (id == ORDER_RECEIVE_LIST)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/getPendingOrderList.json").postForm();
		}
		else if (id == OA_APPLY_TEMPLATE)
		{
			url("uhomecp-esgateway/oa/request/apply/forms.json").postForm();
		}
		else if (id == OA_HR_ENTRY_SUBMIT)
		{
			url("uhomecp-esgateway/oa/hr/request/entry/apply.json").postJson();
		}
		else if (id == OA_HR_CONVERSION_SUBMIT)
		{
			url("uhomecp-esgateway/oa/hr/request/conversion/apply.json").postJson();
		}
		else if (id == OA_HR_DIMISSION_SUBMIT)
		{
			url("uhomecp-esgateway/oa/hr/request/hrOut/apply.json").postJson();
		}
		else if (id == OA_APPLY_LEAVE_SUBMIT)
		{
			url("uhomecp-esgateway/oa/request/leave/apply.json").postJson();
		}
		else if (id == OA_BACK_LEAVE_SUBMIT)
		{
			url("uhomecp-esgateway/oa/request/annulLeave/apply.json").postJson();
		}
		else if (id == OA_BUSINESS_TRAVEL_SUBMIT)
		{
			url("uhomecp-esgateway/oa/request/businessTrip/apply.json").postJson();
		}
		else if (id == OA_OVERTIME_SUBMIT)
		{
			url("uhomecp-esgateway/oa/request/workOvertime/apply.json").postJson();
		}
		else if (id == OA_CHANGE_WORK_SUBMIT)
		{
			url("uhomecp-esgateway/oa/request/switchShift/apply.json").postJson();
		}
		else if (id == OA_APPLY_DETAIL)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/getOrderDetailByServiceOrderId.json").postForm();
		}
		else if (id == OA_APPLY_PROCESSED_DETAIL)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/getHisDetailById.json").postForm();
		}
		else if (id == OA_CLAIM_TASK)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/claimTask.json").postForm();
		}
		else if (id == OA_CHECK_SUBMIT)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/submitOrder.json").postJson();
		}
		else if (id == OA_ORDER_HISTORY)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/getOrderHisInfoByServiceOrderId.json").postForm();
		}
		else if (id == OA_ORDER_DELETE)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/updateProcessInstance.json").postForm();
		}
		else if (id == RESINS_APPLY_TEMPLATE)
		{
			url("order-admin-api/rest-api/v1/old/order/getResInstApplyPageInfo.json").postForm();
		}
		else if (id == RESINS_AVAIL_TIMEZONES)
		{
			url("uhomecp-admin/limitResApplyApi/getResInstAvailTimeZones.json").postForm();
		}
		else if (id == RESINS_LIST)
		{
			url("uhomecp-admin/limitResApplyApi/getResInstList.json").postForm();
		}
		else if (id == RESINS_APPLY_SUBMIT)
		{
			url("uhomecp-admin/limitResApplyApi/saveResInstApply.json").postJson();
		}
		else if (id == GET_SCREEN_CONDITIONS)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/getScreeningConditions.json").postForm();
		}
		else if (id == GET_CHECKIN_LIST)
		{
			url("uhomecp-esgateway/oa/request/workOvertime/getCheckinListByUser.json").postForm();
		}
		else if (id == GENERAL_PROCESS_MENU)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/getNoBusinessEntry.json").postForm();
		}
		else if (id == APPLY_GENERAL_PROCESS)
		{
			url("uhomecp-esgateway/rest-api/v4/oa/workflow/saveApplyInfo.json").postJson();
		}
		else if (id == OA_BUSINESS_OUT_SUBMIT)
		{
			url("uhomecp-esgateway/oa/request/businessOut/apply.json").postJson();
		}
		else if (id == BILLING_PROCESS_INFO)
		{
			// No method or encoding is set here, so the request keeps RequestSetting's default,
			// and the reply is parsed as a single BillingDetailInfo.
			url("charging-api/rest-api/v1/approval/getTaskDetailToAppSecond").dataType(getObjectType(BillingDetailInfo.class));
		}
		else if (id == NEW_OA_APPLY_DETAIL)
		{
			url("workflow-service/rest-api/v1/wfBusi/queryApplyFormDetail").postJson();
		}
		else if (id == DETAIL_CONTENT)
		{
            try
            {
                // params must be non-null and its toString must be a JSON object; for example
                // {"href":"a/b.json"} gives url("a/b.json") with a JSON body. A missing href does
                // not throw, because optString's default is passed on to url().
                String href = new JSONObject(params.toString()).optString("href");
                url(href).postJson();
            }
            catch (JSONException e)
            {
                // Invalid JSON is only logged; url() is never called, so the request is left
                // without an endpoint.
                e.printStackTrace();
            }
		}
		else if (id == LEAVE_TYPE)
        {
            // Sent as GET and parsed as a list of LeaveTypeInfo, the only list-typed reply in this
            // chain.
            url("uhomecp-esgateway/oa/request/getVacationTypeByUserId").method("GET").dataType(getListType(LeaveTypeInfo.class));
        }
		else if (id == WORK_SCHEDULE)
        {
            url("uhomecp-esgateway/oa/request/checkUserTwoShiftCase").postJson().dataType(getObjectType(WorkScheduleInfo.class));
        }
		else if (id == LEAVE_SUBMIT)
        {
            url("uhomecp-esgateway/oa/request/leave/submit.json").postJson();
        }
		else if (id == LEAVE_DURATION)
        {
            // Unlike the other GET requests here, no dataType is set for the duration reply.
            url("uhomecp-esgateway/oa/request/calculateLeaveDay").method("GET");
        }
		else if (id == MEETING_MULTI_FILE)
        {
            url("divs-ibatch-api/rest-api/v1/divs/commonFileAction/selectMultiFiles.json").postJson().dataType(getObjectType(MeetingFileInfo.class));
        }
		else if (id == MEETING_DETAIL_INFO)
        {
            url("divs-staff-app-api/rest-api/v1/divs/divsQueryOrderRest/queryAppDivsApproBaseInfo.json").method("GET").dataType(getObjectType(MeetingDetailInfo.class));
        }
	}

}
