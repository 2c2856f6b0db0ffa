/*
 * Turns server responses and locally stored rows for the task, plan, approval and
 * quality-inspection screens into the app's model objects, and keeps an offline copy of inspection
 * data. processBusiness is the single entry point: it switches on the request's action id. Each
 * branch either parses the network payload, a JSONObject whose "data" member holds an object or
 * array, or reads and writes local storage (TaskPreferences and the task-index, scene-record,
 * local-record and inspect-task adapters) without using that payload. Network handlers act only
 * when the result code is 0 and publish their output through setResultData, while local handlers
 * decide the result code themselves. Offline inspection passes through in stages: task lists and
 * their check items are synced into local tables, check items are later rebuilt from that cached
 * JSON with locally saved ranks and photos merged in, and pending records and ranks are queried
 * back out for submission.
 */
package com.jallatro.task.module.task.logic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.framework.form.model.FileInfo;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FileUtils;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.provider.OrderEntryInfoDbAdapterV2;
import com.jallatro.task.module.quality.model.CheckReportInfo;
import com.jallatro.task.module.quality.model.CheckStandard;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.model.IndexListInfo;
import com.jallatro.task.module.quality.model.InspectTaskInfo;
import com.jallatro.task.module.quality.model.LocalFileBean;
import com.jallatro.task.module.quality.model.RankInfo;
import com.jallatro.task.module.quality.model.RecordInfo;
import com.jallatro.task.module.quality.model.RecordListInfo;
import com.jallatro.task.module.quality.model.TaskRuleConfig;
import com.jallatro.task.module.quality.model.WarnEventInfo;
import com.jallatro.task.module.quality.model.WorkObjectInfo;
import com.jallatro.task.module.quality.provider.InspectTasksData;
import com.jallatro.task.module.quality.provider.InspectTasksDbAdapter;
import com.jallatro.task.module.quality.provider.LocalRecordData;
import com.jallatro.task.module.quality.provider.LocalRecordDbAdapter;
import com.jallatro.task.module.quality.provider.SceneRecordData;
import com.jallatro.task.module.quality.provider.SceneRecordDbAdapter;
import com.jallatro.task.module.quality.provider.TaskIndexsData;
import com.jallatro.task.module.quality.provider.TaskIndexsDbAdapter;
import com.jallatro.task.module.quality.provider.TaskPreferences;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.model.ApproveDetailInfo;
import com.jallatro.task.module.task.model.ApproveInfo;
import com.jallatro.task.module.task.model.FeedbackInfo;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.PlanInfo;
import com.jallatro.task.module.task.model.PostInfo;
import com.jallatro.task.module.task.model.RefInfo;
import com.jallatro.task.module.task.model.TaskFilterInfo;
import com.jallatro.task.module.task.model.TaskGroup;
import com.jallatro.task.module.task.model.TaskInfo;
import com.jallatro.task.module.task.model.TrackInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so every handler's state lives either in the response object it is
 * given or in the singleton preference and database adapters it calls.
 */
public class TaskProcessor extends BaseProcessor {

	/**
	 * Returns the shared processor through the base class's class-keyed getInstance; being static
	 * synchronized, concurrent first calls pass through that lookup one at a time.
	 */
	public static synchronized TaskProcessor getInstance() {
		return getInstance(TaskProcessor.class);
	}

	/**
	 * Ties the processor to TaskRequestSetting, the class that also defines every action id
	 * compared in processBusiness.
	 */
	protected Class<TaskRequestSetting> bindRequestSetting() {
		return TaskRequestSetting.class;
	}
	
	/**
	 * Routes by action id through one if-else chain, so the first matching branch wins and an id
	 * no branch names leaves the response exactly as it arrived. Ids ending in DB or LOCAL, plus
	 * the save, delete and rank-query ids, go to handlers that only touch local storage and,
	 * unlike the network handlers, never check the incoming result code first. Several ids share
	 * one handler; for example the three plan-list ids and QUERY_RELATE_PLAN all reach
	 * handlePlanList, and both approval list ids reach handleApproveList with a different history
	 * flag.
	 */
	@Override
	protected void processBusiness(IRequest request, IResponse response) {
		if(request.getActionId() == TaskRequestSetting.QUERY_INDEXS_BY_TASKID_DB){//获取本地检查项
			handleIndexsDbData(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_INSPECT_TASKS_DB){//本地质检任务列表
			handleInspectTasksDb(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_RECORD_LIST_DB){//获取本地已保存的现场记录
			handleRecordListDb(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_LOCAL_RECORDS_DB){//获取全部本地现场记录
			handleLocalRecordsDb(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_NEED_SUBMIT_LOCAL_RECORDS_DB){//查询所有要提交的现场记录
			querySubmitRecordList(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_NEED_RANK_LOCAL_INDEXS_DB){//查询所有要提交的评级结果
			queryRankIndexs(request,response);
		}else if(request.getActionId() == TaskRequestSetting.DELETE_LOCAL_RECORDS_DB){//删除现场记录
			deleteRecordInspect(response,request);
		}else if(request.getActionId() == TaskRequestSetting.SAVE_INSPECT_DATA){//保存现场检查记录
			saveInspectData(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_SERVICE_LIST_LOCAL){//获取本地保存的服务模板信息
			getInspectOrderServices(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_PROBLEM_TYPE_LOCAL){//查询问题类型
			getProblemType(response);
		}else if(request.getActionId() == TaskRequestSetting.SAVE_INDEX_RANK_RESULT){//保存检查项的评级结果
			saveIndexRankResult(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_SERVICE_LIST){//获取服务列表
			handleOrderServiceList(response);
		}else if(request.getActionId() == TaskRequestSetting.GET_PLAN_LIST 
				|| request.getActionId() == TaskRequestSetting.GET_MY_PLAN
				|| request.getActionId() == TaskRequestSetting.SEARCH_PLAN){//方案列表
			handlePlanList(response);
		}else if(request.getActionId() == TaskRequestSetting.GET_TASK_LIST){//任务列表
			handleTaskList(response);
		}else if(request.getActionId() == TaskRequestSetting.SEARCH_TASK
				|| request.getActionId() == TaskRequestSetting.GET_MY_TASK){//我的任务查询
			handleTaskQuery(response);
		}else if(request.getActionId() == TaskRequestSetting.PLAN_TASK_FEEDBACK_LIST){//方案反馈意见列表
			handleFeedbackList(response);
		}else if(request.getActionId() == TaskRequestSetting.MY_APPROVE_LIST){//获取我的审核列表
			handleApproveList(response,false);
		}else if(request.getActionId() == TaskRequestSetting.APPROVE_HISTORY_LIST){//获取审核历史记录列表
			handleApproveList(response,true);
		}else if(request.getActionId() == TaskRequestSetting.GET_APPROVE_DETAIL){//获取审核详细信息
			handleApproveDetail(response);
		}else if(request.getActionId() == TaskRequestSetting.PLAN_BASE_INFO){//获取方案基本信息
			handlePlanBaseInfo(response);
		}else if(request.getActionId() == TaskRequestSetting.TASK_DETAIL){//获取任务详细信息
			handleTaskDetail(response);
		}else if(request.getActionId() == TaskRequestSetting.PLAN_TASK_LIST){//方案任务列表
			handlePlanTask(response);
		}else if(request.getActionId() == TaskRequestSetting.CHECK_PLAN 
				|| request.getActionId() == TaskRequestSetting.CHECK_TASK){//抽检方案或任务的处理
			
		}else if(request.getActionId() == TaskRequestSetting.PLAN_TRACK 
				|| request.getActionId() == TaskRequestSetting.TASK_TRACK){//方案跟踪信息
			handleTrackList(response);
		}else if(request.getActionId() == TaskRequestSetting.TASK_DETAIL_CHILDREN){//任务事项
			handleTaskItems(response);
		}else if(request.getActionId() == TaskRequestSetting.PLAN_PRIVILEGE 
				|| request.getActionId() == TaskRequestSetting.TASK_PRIVILEGE 
				|| request.getActionId() == TaskRequestSetting.ENV_PLAN_PRIVILEGE 
				|| request.getActionId() == TaskRequestSetting.ENV_TASK_PRIVILEGE){//验证按钮权限
			handlePrivilege(response);
		}else if(request.getActionId() == TaskRequestSetting.PLAN_INST){//获取方案实例的详细
			handlePlanInst(response);
		}else if(request.getActionId() == TaskRequestSetting.GET_CHARGER_LIST){//获取责任人列表
			handleChargers(response);
		}else if(request.getActionId() == TaskRequestSetting.MULTIPART_FILE_UPLOAD){//文件上传处理
			handleFileUpload(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_RELATE_PLAN){//关联方案列表
			// Shares handlePlanList, so the related-plan payload must use the same data.resultList
			// shape as the ordinary plan list.
			handlePlanList(response);
		}else if(request.getActionId() == TaskRequestSetting.NO_ASSESS_INDEX_LIST 
				|| request.getActionId() == TaskRequestSetting.ASSESSED_INDEX_LIST){//已评级、未评级检查项处理
			handleAssessItems(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_ASSESS_DETAIL){//查询指标评级详情
			handleAssessedDetail(response);
		}else if(request.getActionId() == TaskRequestSetting.GENERATE_REPORT_DETAIL){//生成报告
			handleGenerateReport(response);
		}else if(request.getActionId() == TaskRequestSetting.INSPECT_REPORT_DETAIL){//报告详情
			handleInspectReport(response);
		}else if(request.getActionId() == TaskRequestSetting.INDEX_STANDARD_DETAIL){//指标准则详情
			handleIndexDetail(response);
		}else if(request.getActionId() == TaskRequestSetting.INDEX_STANDARD_LIST){//检查项下面的标准列表
			handleStandardsList(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_NO_ASSESED_CLASSIFICS 
				|| request.getActionId() == TaskRequestSetting.QUERY_ASSESED_CLASSIFICS){//未评级、已评级指标树
			handleClassifics(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_WARN_EVENTS){//预警事件列表
			handleWarnEvents(response);
		}else if(request.getActionId() == TaskRequestSetting.GET_WARN_DETAIL){//预警事件详情
			handleWarnDetail(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_INSPECT_TASKS){//质检任务列表
			handleInspectTasks(response);
		}else if(request.getActionId() == TaskRequestSetting.SYNC_INDEXS_BY_TASKID){//通过任务Id查询检查项
			handleTasksIndexs(request,response);
		}else if(request.getActionId() == TaskRequestSetting.SYNC_SERVICE_BY_ORGANID){//通过组织架构Id获取服务，本地保存
			handleLocalServices(response);
		}else if(request.getActionId() == TaskRequestSetting.BATCH_SUBMIT_ORDER){//批量提交工单
			deleteRecordOrder(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_RECORD_PAGE_LIST 
				|| request.getActionId() == TaskRequestSetting.ENVIRONMENT_RECORD_LIST){//现场记录、环境现场记录列表
			handleRecordList(response);
		}else if(request.getActionId() == TaskRequestSetting.QUALITY_RECORD_DETAIL){//现场记录详情
			handleRecordDetail(response);
		}else if(request.getActionId() == TaskRequestSetting.GET_PHOTO_RATE){
			// Passed through unparsed: callers receive the "data" JSONObject itself, or null when
			// that member is missing or not an object, and this branch does not look at the result
			// code.
			response.setResultData(((JSONObject) response.getNetOriginalData()).optJSONObject("data"));
		}else if(request.getActionId() == TaskRequestSetting.QUERY_PROBLEM_TYPE){//问题类型
			handleProblemTypeList(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_WORK_OBJECT){//工作对象列表
			handleWorkObjectList(response);
		}else if(request.getActionId() == TaskRequestSetting.ENVIRONMENT_STANDARD_LIST){//环境标准列表
			handleEnvStandardList(response);
		}else if(request.getActionId() == TaskRequestSetting.ENVIRONMENT_RECORD_DETAIL){//环境现场记录详情
			handleEnvRecordDetail(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_WORK_OBJECT_TYPE){//工作对象类型列表
			handleWorkType(response);
		}else if(request.getActionId() == TaskRequestSetting.POST_LIST){//岗位列表
			handlePostList(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_ORGAN_TREE){//组织架构结构树
			handleOrganTree(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_USERS_BY_POSTIDS){//根据岗位列表获取用户列表
			handlePostUsers(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_RULE_CONFIG){//获取任务规则配置
			handleTaskRuleConfig(response);
		}else if(request.getActionId() == TaskRequestSetting.SAVA_PROBLEM_TYPE){//保存问题类型json数据
			// Stores the raw text of "data" without checking the result code; getProblemType later
			// parses that text back as a JSON array, so "data" must be an array for the offline
			// problem-type tree to load.
			TaskPreferences.getInstance().saveProblemTypeJson(((JSONObject)response.getNetOriginalData()).opt("data").toString());
		}else if(request.getActionId() == TaskRequestSetting.QUERY_SUB_SCORE){//修改现场记录获取最新指标得分
			// The score is returned as a Double; org.json's optDouble gives NaN when "data" is
			// missing or not numeric, so callers should test for NaN rather than zero.
			response.setResultData(((JSONObject)response.getNetOriginalData()).optDouble("data"));
		}else if(request.getActionId() == TaskRequestSetting.QUERY_TEMPLATE_INST){//查询工单模板
			handleTemplateInsts(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_BUSI_TYPE){//查询工单子模板
			handleBusiTypes(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_TEMPLATE_INST_LOCAL){//本地获取工单模板
			handleTemplateInstsLocal(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_BUSI_TYPE_LOCAL){//本地获取工单子模板
			handleBusiTypesLocal(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_TASK_TYPE){//按任务列出有关列表类型
			handleTaskTypes(response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_TASK_RANK_RULE){//获取检查项评级规则
			handleRankRules(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_TASK_RANK_RULE_LOCAL){//获取本地检查项评级规则
			handleRankRulesLocal(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_SCENE_RECORD_CONFIG){//获取现场记录配置
			handleSceneRecordConfig(request,response);
		}else if(request.getActionId() == TaskRequestSetting.QUERY_SCENE_RECORD_CONFIG_LOCAL){//获取本地现场记录配置
			handleSceneRecordConfigLocal(request,response);
		}else if(request.getActionId() == TaskRequestSetting.REPORT_RANK_DATA){//查询报告评级数据
			handleReportRanks(response);
		}
	}
	
	//方案列表
	private void handlePlanList(IResponse response){
		// Builds one PlanInfo per entry of data.resultList, in payload order. Result data is set
		// only when that list is non-empty; a missing "data", a missing list or an empty list
		// leaves the result untouched, so callers must read an absent result as "no plans".
		// Missing text fields become "" and missing counts 0 through org.json's opt defaults.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				JSONArray jsonArray = content.optJSONArray("resultList");
				if(jsonArray != null && jsonArray.length() > 0){
					ArrayList<PlanInfo> arList = new ArrayList<PlanInfo>();
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject object = jsonArray.optJSONObject(i);
						PlanInfo info = new PlanInfo();
						
						info.planId = object.optString("planId");
						info.organId = object.optString("organId");
						info.planTitle = object.optString("planTitle");
						// createBy takes the publisher's display name here, whereas
						// handlePlanBaseInfo fills it from the "createBy" key, so the same field
						// holds different server values depending on which request produced it.
						info.createBy = object.optString("publishPersonName");
						
						info.chargePostId = object.optString("chargePostId");
						info.collPostId = object.optString("collPostId");
						info.checkPostId = object.optString("checkPostId");
						
						info.chargePostName = object.optString("chargePostName");
						info.collPostName = object.optString("collPostName");
						info.checkPostName = object.optString("checkPostName");
						
						info.chargePersonId = object.optString("chargePersonId");
						info.chargePersonName = object.optString("chargePersonName");
						info.checkPersonId = object.optString("checkPersonId");
						info.checkPersonName = object.optString("checkPersonName");
						info.createDate = object.optString("createDate");
						info.lastUpdateDate = object.optString("lastUpdateDate");
						info.exePre = object.optInt("exePre");
						info.isTop = object.optInt("isTop");
						
						info.bussType = object.optString("bussType");
						info.bussTypeName = object.optString("bussTypeName");
						info.statusCd = object.optString("statusCd");
						info.remark = object.optString("remark");
						
						// completeTaskCount reads "completeTaskCount" in this payload but
						// "completedTaskCount" in the plan base-info and plan-instance payloads;
						// keep each key as it is.
						info.totalTaskCount = object.optInt("totalTaskCount");
						info.completeTaskCount = object.optInt("completeTaskCount");
						info.onTimeTaskCount = object.optInt("onTimeTaskCount");
						info.passTaskCount = object.optInt("passTaskCount");
						arList.add(info);
					}
					response.setResultData(arList);
				}
			}
		}
	}
	//任务列表
	private void handleTaskList(IResponse response){
		// data.resultList is a list of groups shaped {"key", "value": [tasks]}; the result is one
		// TaskGroup per group in order. A group whose value array is missing or empty still
		// appears, with taskList left unset. Result data is set only when at least one group
		// exists.
		if(response.getResultCode() == 0){
			JSONObject object = (JSONObject)response.getNetOriginalData();
			JSONArray jsonArray = object.optJSONObject("data").optJSONArray("resultList");
			if(jsonArray != null && jsonArray.length() > 0){
				ArrayList<TaskGroup> arList = new ArrayList<TaskGroup>();
				TaskGroup group;
				for(int i = 0; i < jsonArray.length(); i++){
					group = new TaskGroup();
					JSONObject grObject = jsonArray.optJSONObject(i);
					group.key = grObject.optString("key");
					JSONArray gArray = grObject.optJSONArray("value");
					if(gArray != null && gArray.length() > 0){
						ArrayList<TaskInfo> ariList = new ArrayList<TaskInfo>();
						for(int j = 0; j < gArray.length(); j++){
							JSONObject ob = gArray.optJSONObject(j);
							TaskInfo info = new TaskInfo();

							info.planId = ob.optString("planId");
							info.taskId = ob.optString("taskId");
							info.taskName = ob.optString("taskName");
							info.organId = ob.optString("organId");
							info.groupName = ob.optString("groupName");
							
							info.communityId = ob.optString("communityId");
							info.beginDate = ob.optString("beginDate");
							info.chargePostId = ob.optString("chargePostId");
							info.collPostId = ob.optString("collPostId");
							info.checkPostId = ob.optString("checkPostId");
							
							info.chargePostName = ob.optString("chargePostName");
							info.collPostName = ob.optString("collPostName");
							info.checkPostName = ob.optString("checkPostName");
							info.chargePersonId = ob.optString("chargePersonId");
							info.chargePersonName = ob.optString("chargePersonName");
							
							// The server key is the singular "collPersonId" while the model field
							// is collPersonIds; handleTaskDetail and handlePlanTask read the
							// plural key instead.
							info.collPersonIds = ob.optString("collPersonId");
							info.collPersonNames = ob.optString("collPersonNames");
							info.checkPersonId = ob.optString("checkPersonId");
							info.checkPersonName = ob.optString("checkPersonName");
							info.createDate = ob.optString("createDate");
							
							info.isTimeOut = ob.optInt("isTimeOut");
							info.isTop = ob.optInt("isTop");
							info.exeStatus = ob.optInt("exeStatus");
							info.groupId = ob.optString("groupId");
							info.publishPersonName = ob.optString("publishPersonName");
							
							info.statusCd = ob.optString("statusCd");
							info.bussType = ob.optString("bussType");
							info.bussTypeName = ob.optString("bussTypeName");
							info.scoreMode = ob.optString("scoreMode");
							info.organName = ob.optString("organName");
							info.communityName = ob.optString("communityName");
							ariList.add(info);
						}
						group.taskList = ariList;
					}
					arList.add(group);
				}
				response.setResultData(arList);
			}
		}
	}
	
	//任务搜索
	private void handleTaskQuery(IResponse response){
		// Same TaskInfo mapping as the grouped task list but flat: data.resultList is a plain
		// array of tasks, used for both the search and the my-task requests. Result data is set
		// only when the list is non-empty.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				JSONArray jsonArray = content.optJSONArray("resultList");
				if(jsonArray != null && jsonArray.length() > 0){
					ArrayList<TaskInfo> arrayList = new ArrayList<TaskInfo>();
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject data = jsonArray.optJSONObject(i);
						TaskInfo info = new TaskInfo();
						
						info.planId = data.optString("planId");
						info.taskId = data.optString("taskId");
						info.taskName = data.optString("taskName");
						info.organId = data.optString("organId");
						info.groupName = data.optString("groupName");
						
						info.beginDate = data.optString("beginDate");
						info.chargePostId = data.optString("chargePostId");
						info.collPostId = data.optString("collPostId");
						info.checkPostId = data.optString("checkPostId");
						info.chargePostName = data.optString("chargePostName");
						
						info.collPostName = data.optString("collPostName");
						info.checkPostName = data.optString("checkPostName");
						info.chargePersonId = data.optString("chargePersonId");
						info.chargePersonName = data.optString("chargePersonName");
						info.collPersonIds = data.optString("collPersonId");
						
						info.collPersonNames = data.optString("collPersonNames");
						info.checkPersonId = data.optString("checkPersonId");
						info.checkPersonName = data.optString("checkPersonName");
						info.createDate = data.optString("createDate");
						info.isTimeOut = data.optInt("isTimeOut");
						
						info.isTop = data.optInt("isTop");
						info.exeStatus = data.optInt("exeStatus");
						info.groupId = data.optString("groupId");
						info.publishPersonName = data.optString("publishPersonName");
						info.statusCd = data.optString("statusCd");
						
						info.bussType = data.optString("bussType");
						info.bussTypeName = data.optString("bussTypeName");
						info.scoreMode = data.optString("scoreMode");
						info.organName = data.optString("organName");
						info.communityName = data.optString("communityName");
						
						info.communityId = data.optString("communityId");
						
						arrayList.add(info);
					}
					response.setResultData(arrayList);
				}
			}
		}
	}
	
	/**
	 * 方案任务反馈意见列表
	 * @param response
	 */
	private void handleFeedbackList(IResponse response){
		// One FeedbackInfo per entry; info.files stays unset for an entry with no attachments. The
		// list allocated up front is published only when resultList is non-empty, otherwise the
		// result is left untouched.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			ArrayList<FeedbackInfo> infos = new ArrayList<FeedbackInfo>();
			if(content != null){
				JSONArray result = content.optJSONArray("resultList");
				if(result != null && result.length() > 0){
					for(int i = 0; i < result.length(); i++){
						JSONObject object = result.optJSONObject(i);
						FeedbackInfo info = new FeedbackInfo();
						
						info.fdId = object.optString("fdId");
						info.refId = object.optString("refId");
						info.refType = object.optString("refType");
						info.fdPerson = object.optString("fdPerson");
						info.fdPersonName = object.optString("fdPersonName");
						
						info.fdContent = object.optString("fdContent");
						info.fdType = object.optString("fdType");
						info.fdTypeName = object.optString("fdTypeName");
						info.itemName = object.optString("itemName");
						info.createDate = object.optString("createDate");
						
						JSONArray fileArray = object.optJSONArray("files");
						if(fileArray != null && fileArray.length() > 0){
							info.files = new ArrayList<FileInfo>();
							for(int j = 0; j < fileArray.length(); j++){
								JSONObject file = fileArray.optJSONObject(j);
								FileInfo f = new FileInfo();
								
								f.name = file.optString("fileName");
								// Attachment mapping repeated in several handlers: the kind is
								// derived from fileUrl by FileUtils.getAttachType, showType
								// mirrors it, and size defaults to -1 when absent so an unknown
								// size can be told from a zero-byte file.
								f.logicType = FileUtils.getAttachType(file.optString("fileUrl"));
								f.size = file.optLong("fileSize",-1);
								f.showType = f.logicType;
								// Pictures are addressed by their fileId and other attachments by
								// reqFileUrl, so code that opens f.path must check logicType
								// first; a picture entry with fileId "x" gets path "x" even when
								// reqFileUrl is also present.
								if ("picture".equals(f.logicType)) {
									f.path = file.optString("fileId");
								} else {
									f.path = file.optString("reqFileUrl");
								}
								info.files.add(f);
							}
						}
						infos.add(info);
					}
					response.setResultData(infos);
				}
			}
		}
	}
	/**
	 * 获取审核列表（包括我的审核、审核历史）
	 * @param response
	 * @param isHis
	 */
	private void handleApproveList(IResponse response,boolean isHis){
		// Serves both my-approvals and approval-history; isHis is only copied onto each item so
		// the two kinds of list can be told apart downstream. Result data is set only when the
		// list is non-empty.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			ArrayList<ApproveInfo> infos = new ArrayList<ApproveInfo>();
			if(content != null){
				JSONArray result = content.optJSONArray("resultList");
				if(result != null && result.length() > 0){
					for(int i = 0; i < result.length(); i++){
						JSONObject object = result.optJSONObject(i);
						ApproveInfo info = new ApproveInfo();
						
						info.applyOrderId = object.optString("applyOrderId");
						info.applyUserName = object.optString("applyUserName");
						info.applyTime = object.optString("applyTime");
						info.applyStatus = object.optString("applyStatus");
						info.planId = object.optString("planId");
						info.planTitle = object.optString("planTitle");
						info.exePre = object.optString("exePre");
						// This second write replaces the applyStatus read just above, so each item
						// ends up carrying the "ifPass" value.
						info.applyStatus = object.optString("ifPass");
						info.applyRemark = object.optString("reviewRemark");
						info.isHistory = isHis;
						infos.add(info);
					}
					response.setResultData(infos);
				}
			}
		}
	}
	/**
	 * 方案审核列表点击具体项
	 * @param response
	 */
	private void handleApproveDetail(IResponse response){
		// Combines three parts of "data" into one ApproveDetailInfo: the applyInfo object, the
		// planDetail object and the taskDetails array. A successful payload is expected to contain
		// both objects, since their fields are read directly; taskList is always created and stays
		// empty when taskDetails is missing.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				ApproveDetailInfo detailInfo = new ApproveDetailInfo();
				detailInfo.approveInfo = new ApproveInfo();
				detailInfo.planInfo = new PlanInfo();
				detailInfo.taskList = new ArrayList<TaskInfo>();
				
				JSONObject jsonApply = content.optJSONObject("applyInfo");
				detailInfo.approveInfo.applyOrderId = jsonApply.optString("applyOrderId");
				detailInfo.approveInfo.applyUserName = jsonApply.optString("applyUserName");
				detailInfo.approveInfo.applyTime = jsonApply.optString("applyTime");
				
				JSONObject jsonPlan = content.optJSONObject("planDetail");
				detailInfo.planInfo.planId = jsonPlan.optString("planId");
				detailInfo.planInfo.planTitle = jsonPlan.optString("planTitle");
				// In this payload createBy receives the creator's display name from
				// "createByName", and createrId receives the raw "createBy" value.
				detailInfo.planInfo.createBy = jsonPlan.optString("createByName");
				detailInfo.planInfo.createrId = jsonPlan.optString("createBy");
				detailInfo.planInfo.chargePersonName = jsonPlan.optString("chargePersonName");
				detailInfo.planInfo.checkPersonName = jsonPlan.optString("checkPersonName");
				
				detailInfo.planInfo.collPersonNames = jsonPlan.optString("collPersonNames");
				detailInfo.planInfo.checkPostName = jsonPlan.optString("checkPostName");
				detailInfo.planInfo.chargePostName = jsonPlan.optString("chargePostName");
				detailInfo.planInfo.collPostName = jsonPlan.optString("collPostName");
				detailInfo.planInfo.checkPostId = jsonPlan.optString("checkPostId");
				detailInfo.planInfo.chargePostId = jsonPlan.optString("chargePostId");
				detailInfo.planInfo.collPostId = jsonPlan.optString("collPostId");
				detailInfo.planInfo.createDate = jsonPlan.optString("createDate");
				detailInfo.planInfo.beginDate = jsonPlan.optString("beginDate");
				detailInfo.planInfo.expDate = jsonPlan.optString("expDate");
				
				detailInfo.planInfo.remark = jsonPlan.optString("remark");
				detailInfo.planInfo.isTop = jsonPlan.optInt("isTop");
				detailInfo.planInfo.exePre = jsonPlan.optInt("exePre");
				
				detailInfo.planInfo.remindType = jsonPlan.optString("remindType");
				// remindMinute is kept as text; a missing value becomes "0" because optInt
				// defaults to 0.
				detailInfo.planInfo.remindMinute = Integer.toString(jsonPlan.optInt("remindMinute"));
				
				//去除“秒”
				detailInfo.planInfo.createDate = subString(detailInfo.planInfo.createDate);
				detailInfo.planInfo.beginDate = subString(detailInfo.planInfo.beginDate);
				detailInfo.planInfo.expDate = subString(detailInfo.planInfo.expDate);
				
				JSONArray fileArray = jsonPlan.optJSONArray("files");
				if(fileArray != null && fileArray.length() > 0){
					detailInfo.planInfo.files = new ArrayList<FileInfo>();
					for(int j = 0; j < fileArray.length(); j++){
						JSONObject file = fileArray.optJSONObject(j);
						FileInfo f = new FileInfo();
						
						f.name = file.optString("fileName");
						f.logicType = FileUtils.getAttachType(file.optString("fileUrl"));
						f.size = file.optLong("fileSize",-1);
						f.showType = f.logicType;
						if ("picture".equals(f.logicType)) {
							f.path = file.optString("fileId");
						} else {
							f.path = file.optString("reqFileUrl");
						}
						detailInfo.planInfo.files.add(f);
					}
				}
				
				// applyTime gets the same three-character trim as the plan dates, applied after
				// they are set.
				detailInfo.approveInfo.applyTime = subString(detailInfo.approveInfo.applyTime);
				
				JSONArray jsArrayTask = content.optJSONArray("taskDetails");
				if(jsArrayTask != null && jsArrayTask.length() > 0){
					for(int i = 0; i < jsArrayTask.length(); i++){
						JSONObject jsonTask = jsArrayTask.optJSONObject(i);
						TaskInfo taskInfo = new TaskInfo();
						taskInfo.taskId = jsonTask.optString("taskId");
						taskInfo.taskName = jsonTask.optString("taskName");
						taskInfo.planId = jsonTask.optString("planId");
						taskInfo.organId = jsonTask.optString("organId");
						taskInfo.createDate = jsonTask.optString("createDate");
						
						// childList is always created, even when taskItems is absent, so it can be
						// iterated without a null check; each child reuses taskId and taskName to
						// hold the item id and item name.
						taskInfo.childList = new ArrayList<TaskInfo>();
						JSONArray jArrayChild = jsonTask.optJSONArray("taskItems");
						if(jArrayChild != null && jArrayChild.length() > 0){
							for(int j = 0; j < jArrayChild.length(); j++){
								TaskInfo child = new TaskInfo();
								JSONObject jsonChild = jArrayChild.optJSONObject(j);
								child.taskId = jsonChild.optString("itemId");
								child.taskName = jsonChild.optString("itemName");
								child.createDate = jsonChild.optString("createDate");
								
								taskInfo.childList.add(child);
							}
						}
						detailInfo.taskList.add(taskInfo);
					}
				}
				
				response.setResultData(detailInfo);
			}
		}
	}
	
	//跟踪信息列表
	private void handleTrackList(IResponse response){
		// Here "data" is itself the array of track entries rather than an object wrapping
		// resultList. Used for both plan and task tracking; result data is set only when the array
		// is non-empty.
		if(response.getResultCode() == 0){
			JSONArray result = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(result != null && result.length() > 0){
				ArrayList<TrackInfo> trackInfos = new ArrayList<TrackInfo>();
				for(int i = 0; i < result.length(); i++){
					JSONObject object = result.optJSONObject(i);
					TrackInfo info = new TrackInfo();
					
					info.opId = object.optString("opId");
					info.opName = object.optString("opName");
					info.refId = object.optString("refId");
					info.refType = object.optString("refType");
					info.opPerson = object.optString("opPerson");
					
					info.opPersonName = object.optString("opPersonName");
					info.opContent = object.optString("opContent");
					info.createDate = object.optString("createDate");
					trackInfos.add(info);
				}
				response.setResultData(trackInfos);
			}
		}
	}
	
	//方案基本信息包括：任务完成情况、方案时间、其他方案信息
	private void handlePlanBaseInfo(IResponse response){
		// Plan summary with task counters, trimmed dates, post and person assignments, reminder
		// settings and attachments; the counters read "completedTaskCount" for completeTaskCount.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				PlanInfo info = new PlanInfo();
				info.planId = content.optString("planId");
				info.planTitle = content.optString("planTitle");
				info.totalTaskCount = content.optInt("totalTaskCount");
				info.completeTaskCount = content.optInt("completedTaskCount");
				info.onTimeTaskCount = content.optInt("onTimeTaskCount");
				info.passTaskCount = content.optInt("passTaskCount");
				
				info.exePre = content.optInt("exePre");
				info.beginDate = content.optString("beginDate");
				info.expDate = content.optString("expDate");
				info.createDate = content.optString("createDate");
				
				//去除“秒”
				info.createDate = subString(info.createDate);
				info.beginDate = subString(info.beginDate);
				info.expDate = subString(info.expDate);
				
				info.createBy = content.optString("createBy");
				info.chargePostId = content.optString("chargePostId");
				info.collPostId = content.optString("collPostId");
				info.checkPostId = content.optString("checkPostId");
				info.chargePostName = content.optString("chargePostName");
				info.collPostName = content.optString("collPostName");
				info.checkPostName = content.optString("checkPostName");
				info.chargePersonId = content.optString("chargePersonId");
				info.chargePersonName = content.optString("chargePersonName");
				info.checkPersonId = content.optString("checkPersonId");
				info.checkPersonName = content.optString("checkPersonName");
				// Splits the ids on the ideographic comma "、"; "a、b" gives {"a","b"}, while a
				// missing or empty value gives a one-element array holding "", not an empty array.
				info.collPersonIds = content.optString("collPersonIds").split("、");
				info.collPersonNames = content.optString("collPersonNames");
				info.lastUpdateDate = content.optString("lastUpdateDate");
				info.privacyStatus = content.optString("privacyStatus");
				info.remindType = content.optString("remindType");
				info.remark = content.optString("remark");
				info.remindMinute = Integer.toString(content.optInt("remindMinute"));
				
				JSONArray fileArray = content.optJSONArray("files");
				if (fileArray != null && fileArray.length() > 0) {
					info.files = new ArrayList<FileInfo>();
					for (int j = 0; j < fileArray.length(); j++) {
						JSONObject file = fileArray.optJSONObject(j);
						FileInfo f = new FileInfo();
						
						f.name = file.optString("fileName");
						f.logicType = FileUtils.getAttachType(file.optString("fileUrl"));
						f.size = file.optLong("fileSize",-1);
						f.showType = f.logicType;
						if ("picture".equals(f.logicType)) {
							f.path = file.optString("fileId");
						} else {
							f.path = file.optString("reqFileUrl");
						}
						info.files.add(f);
					}
				}
				
				response.setResultData(info);
			}
		}
	}
	
	/**
	 * Drops the last three characters, so a time such as 12:30:45 becomes 12:30; strings of three
	 * characters or fewer, including "", come back unchanged. The argument must not be null, which
	 * holds for the optString results passed in here because optString returns "" for a missing
	 * key.
	 */
	private String subString(String s){
		if(s.length() > 3){
			return s.substring(0,s.length() - 3);
		}
		return s;
	}
	/**
	 * 任务详情
	 * @param response
	 */
	private void handleTaskDetail(IResponse response){
		// Unlike the list handlers, the task counters become text through Integer.toString, so a
		// missing count reads "0"; files is always a fresh list, empty when the payload has none.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				TaskInfo info = new TaskInfo();
				info.taskName = content.optString("taskName");
				info.planId = content.optString("planId");
				info.planTitle = content.optString("planTitle");
				info.refPlanTitles = content.optString("refPlanTitles");
				info.refPlanIds = content.optString("refPlanIds");
				
				info.taskId = content.optString("taskId");
				info.groupId = content.optString("groupId");
				info.communityId = content.optString("communityId");
				info.createBy = content.optString("createBy");
				info.completeTaskCount = Integer.toString(content.optInt("completeTaskCount"));
				info.totalTaskCount = Integer.toString(content.optInt("totalTaskCount"));
				info.taskPriority = content.optString("taskPriority");
				info.chargePostId = content.optString("chargePostId");
				info.collPostId = content.optString("collPostId");
				info.checkPostId = content.optString("checkPostId");
				info.chargePostName = content.optString("chargePostName");
				
				info.collPostName = content.optString("collPostName");
				info.checkPostName = content.optString("checkPostName");
				info.chargePersonId = content.optString("chargePersonId");
				info.chargePersonName = content.optString("chargePersonName");
				info.collPersonIds = content.optString("collPersonIds");
				
				info.collPersonNames = content.optString("collPersonNames");
				info.checkPersonId = content.optString("checkPersonId");
				info.checkPersonName = content.optString("checkPersonName");
				info.beginDate = content.optString("beginDate");
				info.expDate = content.optString("expDate");
				
				//去除“秒”
				info.beginDate = subString(info.beginDate);
				info.expDate = subString(info.expDate);
				
				info.remark = content.optString("remark");
				info.privacyStatus = content.optString("privacyStatus");
				info.scoreMode = content.optString("scoreMode");
				info.exePre = content.optString("exePre");
				
				info.remindType = content.optString("remindType");
				info.bussType = content.optString("bussType");
				info.inspectNum = content.optString("inspectNum");
				info.remindMinute = Integer.toString(content.optInt("remindMinute"));
				
				info.files = new ArrayList<FileInfo>();
				JSONArray fileArray = content.optJSONArray("files");
				if(fileArray != null){
					for(int i = 0; i < fileArray.length(); i++){
						JSONObject fileObject = fileArray.optJSONObject(i);
						FileInfo file = new FileInfo();
						
						file.name = fileObject.optString("fileName");
						file.logicType = FileUtils.getAttachType(fileObject.optString("fileUrl"));
						file.showType = file.logicType;
						file.size = fileObject.optLong("fileSize",-1);
						if ("picture".equals(file.logicType)) {
							file.path = fileObject.optString("fileId");
						} else {
							file.path = fileObject.optString("reqFileUrl");
						}
						// netFileId always keeps the server fileId, even for non-picture
						// attachments whose path is the request URL, so the stored file can be
						// referenced whatever its kind.
						file.netFileId = fileObject.optString("fileId");
						
						info.files.add(file);
					}
				}
				
				response.setResultData(info);
			}
		}
	}
	//任务事项
	private void handleTaskItems(IResponse response){
		// Splits the task's items into two lists by status: statusCd "1" goes to completedItems
		// and anything else, including "", to proceedItems. Both keys are present whenever "data"
		// is non-empty; for example statuses "1", "0" and "" give one completed item and two in
		// progress.
		if(response.getResultCode() == 0){
			JSONArray itemArray = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(itemArray != null && itemArray.length() > 0){
				HashMap<String, ArrayList<TaskInfo>> items = new HashMap<String, ArrayList<TaskInfo>>();
				ArrayList<TaskInfo> completeArrayList = new ArrayList<TaskInfo>();
				ArrayList<TaskInfo> proceedArrayList = new ArrayList<TaskInfo>();
				
				for(int i = 0; i < itemArray.length(); i++){
					JSONObject object = itemArray.optJSONObject(i);
					TaskInfo info = new TaskInfo();
					
					info.taskName = object.optString("itemName");
					info.itemId = object.optString("itemId");
					info.taskId = object.optString("taskId");
					info.statusCd = object.optString("statusCd");
					
					info.chargePersonName = object.optString("exePerson");
					info.finishResult = object.optString("finishResult");
					info.finishScore = object.optString("finishScore");
					
					JSONArray refArray = object.optJSONArray("refArray");
					if(refArray != null && refArray.length() > 0){
						info.refArray = new ArrayList<RefInfo>();
						for(int j = 0; j < refArray.length(); j++){
							RefInfo ref = new RefInfo();
							JSONObject jo = refArray.optJSONObject(j);
							ref.refId = jo.optString("refId");
							ref.refType = jo.optString("refType");
							// A ref of type "1" is taken as the linked order; when several such
							// refs exist the last one read becomes orderId, while every ref is
							// still kept in refArray.
							if(ref.refType.equals("1")){//关联工单
								info.orderId = ref.refId;
							}
							info.refArray.add(ref);
						}
					}
					
					if(info.statusCd.equals("1")){
						completeArrayList.add(info);
					}else{
						proceedArrayList.add(info);
					}
				}
				
				items.put("completedItems", completeArrayList);
				items.put("proceedItems", proceedArrayList);
				
				response.setResultData(items);
			}
		}
	}
	
	//按钮验证权限
	private void handlePrivilege(IResponse response){
		// "data" is a comma-separated list of button privilege codes: "a,b" gives {"a","b"}, while
		// an empty or missing value gives a single empty string, so callers should test for a code
		// rather than rely on array length.
		if(response.getResultCode() == 0){
			JSONObject content = (JSONObject)response.getNetOriginalData();
			if(content != null){
				String data = content.optString("data");
				
				String[] btnPrivileges = data.split(",");
				response.setResultData(btnPrivileges);
			}
		}
	}
	
	//方案任务列表
	private void handlePlanTask(IResponse response){
		// "data" is a plain array of the plan's tasks; result data is set only when it is
		// non-empty.
		if(response.getResultCode() == 0){
			JSONArray results = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(results != null && results.length() > 0){
				ArrayList<TaskInfo> arList = new ArrayList<TaskInfo>();
				for(int i = 0; i < results.length(); i++){
					TaskInfo info = new TaskInfo();
					JSONObject object = results.optJSONObject(i);
					info.statusCd = object.optString("statusCd");
					info.taskName = object.optString("taskName");
					info.taskId = object.optString("taskId");
					info.organName = object.optString("organName");
					info.communityName = object.optString("communityName");
					info.privacyStatus = object.optString("privacyStatus");
					
					info.collPersonNames = object.optString("collPersonNames");
					info.collPersonIds = object.optString("collPersonIds");
					info.chargePersonName = object.optString("chargePersonName");
					info.beginDate = object.optString("beginDate");
					info.createDate = object.optString("createDate");
					
					info.createBy = object.optString("createBy");
					info.taskPriority = object.optString("taskPriority");
					info.exeStatus = object.optInt("exeStatus");
					info.bussType = object.optString("bussType");
					info.scoreMode = object.optString("scoreMode");
					info.communityId = object.optString("communityId");
					arList.add(info);
				}
				response.setResultData(arList);
			}
		}
	}
	
	//方案实例
	private void handlePlanInst(IResponse response){
		// Same field mapping as handlePlanBaseInfo minus the date trimming, attachments and
		// reminder fields, so dates here keep their last three characters.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				PlanInfo info = new PlanInfo();
				info.planId = content.optString("planId");
				info.planTitle = content.optString("planTitle");
				info.totalTaskCount = content.optInt("totalTaskCount");
				info.completeTaskCount = content.optInt("completedTaskCount");
				info.onTimeTaskCount = content.optInt("onTimeTaskCount");
				info.passTaskCount = content.optInt("passTaskCount");
				
				info.exePre = content.optInt("exePre");
				info.expDate = content.optString("expDate");
				info.createBy = content.optString("createBy");
				info.chargePostId = content.optString("chargePostId");
				info.collPostId = content.optString("collPostId");
				info.checkPostId = content.optString("checkPostId");
				info.chargePostName = content.optString("chargePostName");
				info.collPostName = content.optString("collPostName");
				info.checkPostName = content.optString("checkPostName");
				info.chargePersonId = content.optString("chargePersonId");
				info.chargePersonName = content.optString("chargePersonName");
				info.checkPersonId = content.optString("checkPersonId");
				info.checkPersonName = content.optString("checkPersonName");
				// Split on "、" as in handlePlanBaseInfo, with the same one-empty-element result
				// for a missing value.
				info.collPersonIds = content.optString("collPersonIds").split("、");
				info.collPersonNames = content.optString("collPersonNames");
				
				info.createDate = content.optString("createDate");
				info.beginDate = content.optString("beginDate");
				info.remark = content.optString("remark");
				info.lastUpdateDate = content.optString("lastUpdateDate");
				info.privacyStatus = content.optString("privacyStatus");
				
				response.setResultData(info);
			}
		}
	}
	//获取责任人列表
	private void handleChargers(IResponse response) {
		// Reduces each user in data.resultList to a userId and userName pair; result data is set
		// only when the list is non-empty.
		if(response.getResultCode() == 0){
			JSONObject object = (JSONObject)response.getNetOriginalData();
			JSONObject content = object.optJSONObject("data");
			if(content != null){
				JSONArray array = content.optJSONArray("resultList");
				
				if(array != null && array.length() > 0){
					ArrayList<IdValueInfo> arList = new ArrayList<IdValueInfo>();
					for(int i = 0; i < array.length(); i++){
						JSONObject o = array.optJSONObject(i);
						
						IdValueInfo info = new IdValueInfo(o.optString("userId"),o.optString("userName"));
						arList.add(info);
					}
					response.setResultData(arList);
				}
			}
		}
	}
	//文件上传返回值的处理
	private void handleFileUpload(IResponse response){
		// "data" is read as text and reparsed, which works whether the server sent a JSON array or
		// a string holding one; the result is the fileIds in the order the server lists them. A
		// parse failure is only logged, leaving no result data while the result code stays 0.
		if(response.getResultCode() == 0){
			JSONObject object = (JSONObject)response.getNetOriginalData();
			String data = object.optString("data");
			try {
				JSONArray array = new JSONArray(data);
				if(array != null && array.length() > 0){
					ArrayList<String> strList = new ArrayList<String>();
					for(int i = 0; i < array.length(); i++){
						strList.add(array.optJSONObject(i).optString("fileId"));
					}
					response.setResultData(strList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//处理指标项
	private void handleAssessItems(IResponse response){
		// Serves both the rated and not-rated item lists: reads isReport, indexReportId and the
		// paginator's totalCount, then maps resultList through handleIndexs in online mode, so no
		// local database state is merged in. indexInfos is always non-null, empty when the page
		// has no items.
		if(response.getResultCode() == 0){
			JSONObject content = (JSONObject)response.getNetOriginalData();
			if(content != null){
				JSONObject jsonObject = content.optJSONObject("data");
				IndexListInfo info = new IndexListInfo();
				
				info.isReport = jsonObject.optString("isReport");
				info.indexReportId = jsonObject.optString("indexReportId");
				info.totalCount = jsonObject.optJSONObject("paginator").optInt("totalCount");
				info.indexInfos = new ArrayList<IndexInfo>();
				
				JSONArray array = jsonObject.optJSONArray("resultList");
				ArrayList<IndexInfo> ite = handleIndexs(array,null,false);
				if(ite != null && ite.size() > 0){
					info.indexInfos.addAll(ite);
				}
				response.setResultData(info);
			}
		}
	}
	
	/**
	 * Shared mapper from a JSON array of check items to IndexInfo, used for server pages with
	 * cacheData false and for the offline copy with cacheData true. Returns null, not an empty
	 * list, for a null or empty array, so callers must check. Scores are stored as text through
	 * Double.toString, so a missing score reads "NaN" and a missing record count "0".
	 */
	private ArrayList<IndexInfo> handleIndexs(JSONArray array, ArrayList<String> localPhotoIds, boolean cacheData) {
		if(array != null && array.length() > 0){
			ArrayList<IndexInfo> list = new ArrayList<IndexInfo>();
			
			LocalRecordDbAdapter dbAdapter = LocalRecordDbAdapter.getInstance();
			
			for(int i = 0; i < array.length(); i++){
				JSONObject ob = array.optJSONObject(i);
				IndexInfo info = new IndexInfo();
				
				info.instId = ob.optString("instId");
				info.proId = ob.optString("proId");
				info.indexCode = ob.optString("indexCode");
				info.proName = ob.optString("proName");
				info.classificId = ob.optString("classificId");
				
				info.classificName = ob.optString("classificName");
				info.indexTempId = ob.optString("indexTempId");
				info.checkIndex = ob.optString("checkIndex");
				info.instState = ob.optString("instState");
				info.indexScore = Double.toString(ob.optDouble("indexScore"));
				
				info.totalScore = Double.toString(ob.optDouble("totalScore"));
				info.instStateName = ob.optString("instStateName");
				info.checkResult = ob.optString("checkResult");
				info.checkResultName = ob.optString("checkResultName");
				info.modDate = ob.optString("modDate");
				
				info.remark = ob.optString("remark");
				info.checkReq = ob.optString("checkReq");
				info.orderId = ob.optString("orderId");
				info.subScore = Double.toString(ob.optDouble("subScore"));
				info.totalRecordNum = Integer.toString(ob.optInt("totalRecordNum"));
				
				info.communityId = ob.optString("communityId");
				info.isTakePhoto = ob.optString("isTakePhoto");
				// rankId and rankName are the server's rating; rankIdL and rankNameL are the
				// locally chosen rating written by saveIndexsRank and carried across syncs by
				// syncRankData.
				info.rankId = ob.optString("rankId");
				info.rankName = ob.optString("rankName");
				info.rankIdL = ob.optString("rankIdL");
				info.rankNameL = ob.optString("rankNameL");
				
				info.isOffLineData = cacheData;
				// Offline-only enrichment: hasRecordData asks the local record store whether
				// records exist for this item, and isTakePhoto is forced to "1" when the item's
				// instId appears in localPhotoIds. For example localPhotoIds ["A"] and an item A
				// whose cached isTakePhoto is "0" ends up with "1".
				if(info.isOffLineData){
					info.hasRecordData = dbAdapter.hasRecordData(info.instId);
					//判断是否有照片
					if(localPhotoIds != null && localPhotoIds.size() > 0){
						for(String id:localPhotoIds){
							if(id.equals(info.instId)){
								info.isTakePhoto = "1";
							}
						}
					}
				}
				
				// Standards always come back as a non-null list; in offline mode each standard
				// also carries up to three locally cached scene records.
				info.standards = new ArrayList<CheckStandard>();
				JSONArray jsonStandards = ob.optJSONArray("standards");
				info.standards.addAll(handleStandards(jsonStandards,info.isOffLineData,info.instId));
				
				list.add(info);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * 保存检查项的评级结果
	 * @param array
	 * @param instId
	 * @param rId
	 * @param rNm
	 * @return
	 */
	private boolean saveIndexsRank(JSONArray array, String instId, String rId, String rNm){
		// Writes rankIdL and rankNameL into the first entry whose instId matches, changing that
		// JSONObject inside the array in place so the caller can reserialise the enclosing object.
		// Returns true after that write, and false for an empty instId, a null or empty array, no
		// match, or a failed put.
		if(TextUtils.isEmpty(instId) || array == null || array.length() <= 0) return false;
		
		for(int i = 0; i < array.length(); i++){
			JSONObject ob = array.optJSONObject(i);
			if(instId.equals(ob.optString("instId"))){
				try {
					ob.put("rankIdL", rId);
					ob.put("rankNameL", rNm);
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	/**
	 * 获取指定检查的评级级别
	 * @param array
	 * @param instId
	 * @return
	 */
	private JSONObject getIndexsRank(JSONArray array, String instId){
		// Builds {"instId", "rankId"} from the local rating of the matching item, carrying rankIdL
		// under the name rankId. Returns null when instId is empty, no entry matches, or no
		// matching entry has a rankIdL; a matching entry without one does not stop the search.
		if(TextUtils.isEmpty(instId)) return null;
		
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i++){
				JSONObject ob = array.optJSONObject(i);
				if(instId.equals(ob.optString("instId"))){
					try {
						if(!TextUtils.isEmpty(ob.optString("rankIdL"))){
							JSONObject object = new JSONObject();
							object.put("instId", instId);
							object.put("rankId", ob.optString("rankIdL"));
							return object;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}	
		}
		return null;
	}
	
	//处理已评级检查项详情
	private void handleAssessedDetail(IResponse response){
		// Reads the rated instance from data.inst and its template from data.index; a successful
		// payload is expected to contain both. subScore keeps the server's raw text here, unlike
		// handleIndexs, and fileIds is created only when files are present. Standards are mapped
		// in online mode, so no local records are attached.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				IndexInfo info = new IndexInfo();
				
				JSONObject inst = content.optJSONObject("inst");
				info.modDate = inst.optString("modDate");
				info.remark = inst.optString("remark");
				info.orderId = inst.optString("orderId");
				info.checkResult = inst.optString("checkResult");
				info.instId = inst.optString("instId");
				info.instState = inst.optString("instState");
				info.checkResultName = inst.optString("checkResultName");
				info.subScore = inst.optString("subScore");
				info.indexCode = inst.optString("indexCode");
				info.communityId = inst.optString("communityId");
				info.rankName = inst.optString("rankName");
				info.rankId = inst.optString("rankId");
				
				JSONArray files = inst.optJSONArray("files");
				if(files != null && files.length() > 0){
					info.fileIds = new ArrayList<String>();
					for(int i = 0; i < files.length(); i++){
						JSONObject file = files.optJSONObject(i);
						info.fileIds.add(file.optString("fileId"));
					}
				}
				
				JSONObject index = content.optJSONObject("index");
				info.indexTempId = index.optString("indexTempId");
				info.checkIndex = index.optString("checkIndex");
				info.proId = index.optString("proId");
				// proName and classificName come from the "proIdName" and "classificIdName" keys
				// in this payload, as in handleIndexDetail but unlike handleIndexs.
				info.proName = index.optString("proIdName");
				info.classificId = index.optString("classificId");
				
				info.classificName = index.optString("classificIdName");
				info.indexScore = Double.toString(index.optDouble("indexScore"));
				info.totalScore = Double.toString(index.optDouble("totalScore"));
				info.checkReq = index.optString("checkReq");
				
				info.standards = new ArrayList<CheckStandard>();
				JSONArray array = index.optJSONArray("standards");
				info.standards.addAll(handleStandards(array,false));
				
				response.setResultData(info);
			}
		}
	}
	
	//处理生成报告
	private void handleGenerateReport(IResponse response){
		// Maps the generated report summary: total and subtotal scores as doubles, NaN when
		// missing through optDouble, and three sets of total, normal and exception counts for
		// indexes, sub-indexes and records.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content !=  null){
				CheckReportInfo info = new CheckReportInfo();
				info.communityId = content.optString("communityId");
				info.communityName = content.optString("communityName");
				info.inspectType = content.optString("inspectType");
				info.inspectTypeName = content.optString("inspectTypeName");
				info.inspectTypeValue = content.optString("inspectTypeValue");
				info.inspectTypeValueName = content.optString("inspectTypeValueName");
				info.reportName = content.optString("reportName");
				info.totalScore = content.optDouble("totalScore");
				
				info.indexNum = content.optInt("indexNum");
				info.normalNum = content.optInt("normalNum");
				info.exceptionNum = content.optInt("exceptionNum");
				info.subIndexNum = content.optInt("subIndexNum");
				info.subNormalNum = content.optInt("subNormalNum");
				info.subExceptionNum = content.optInt("subExceptionNum");
				info.recordNum = content.optInt("recordNum");
				info.recordNormalNum = content.optInt("recordNormalNum");
				info.recordExceptionNum = content.optInt("recordExceptionNum");
				
				info.subScore = content.optDouble("subScore");
				info.orderNum = content.optString("orderNum");
				info.scoreMode = content.optString("scoreMode");
				
				response.setResultData(info);
			}
		}
	}
	
	//处理报告详情
	private void handleInspectReport(IResponse response){
		// Same mapping as the generated report plus indexReportId, checkSummarize, the createBy
		// and createByName author fields and createDate.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content !=  null){
				CheckReportInfo info = new CheckReportInfo();
				info.indexReportId = content.optString("indexReportId");
				info.communityId = content.optString("communityId");
				info.communityName = content.optString("communityName");
				info.inspectType = content.optString("inspectType");
				info.inspectTypeName = content.optString("inspectTypeName");
				
				info.inspectTypeValue = content.optString("inspectTypeValue");
				info.inspectTypeValueName = content.optString("inspectTypeValueName");
				info.reportName = content.optString("reportName");
				info.totalScore = content.optDouble("totalScore");
				info.indexNum = content.optInt("indexNum");
				
				info.normalNum = content.optInt("normalNum");
				info.exceptionNum = content.optInt("exceptionNum");
				info.subScore = content.optDouble("subScore");
				info.orderNum = content.optString("orderNum");
				info.checkSummarize = content.optString("checkSummarize");
				
				info.createBy = content.optString("createBy");
				info.createByName = content.optString("createByName");
				
				info.subIndexNum = content.optInt("subIndexNum");
				info.subNormalNum = content.optInt("subNormalNum");
				info.subExceptionNum = content.optInt("subExceptionNum");
				info.recordNum = content.optInt("recordNum");
				info.recordNormalNum = content.optInt("recordNormalNum");
				info.recordExceptionNum = content.optInt("recordExceptionNum");
				
				info.createDate = content.optString("createDate");
				info.scoreMode = content.optString("scoreMode");
				
				response.setResultData(info);
			}
		}
	}
	
	//检查项，指标准则详情
	private void handleIndexDetail(IResponse response){
		// Template-level detail of one check item with its standards in online mode; scores are
		// stored as text, so missing ones read "NaN".
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				IndexInfo info = new IndexInfo();
				info.indexTempId = content.optString("indexTempId");
				info.checkIndex = content.optString("checkIndex");
				info.indexCode = content.optString("indexCode");
				info.proId = content.optString("proId");
				info.proName = content.optString("proIdName");
				info.classificId = content.optString("classificId");
				info.classificName = content.optString("classificIdName");
				info.indexScore = Double.toString(content.optDouble("indexScore"));
				info.totalScore = Double.toString(content.optDouble("totalScore"));
				info.checkReq = content.optString("checkReq");
				info.modDate = content.optString("modDate");
				info.remark = content.optString("remark");
				info.standards = new ArrayList<CheckStandard>();
				JSONArray array = content.optJSONArray("standards");
				info.standards.addAll(handleStandards(array,false));
				
				response.setResultData(info);
			}
		}
	}
	
	/**
	 * Passes a null instId, so the returned standards carry no instance id; both callers in this
	 * class pass isOffLine false, so no local lookup is made with that null.
	 */
	private ArrayList<CheckStandard> handleStandards(JSONArray array, boolean isOffLine) {
		return handleStandards(array, isOffLine, null);
	}
	
	//处理标准数据
	private ArrayList<CheckStandard> handleStandards(JSONArray array, boolean isOffLine, String instId){
		// Always returns a list, empty for a null or empty array, which lets callers addAll
		// without checks. Each standard keeps at most the first five attachment ids: seven entries
		// in fileIceList give five ids, three give three.
		ArrayList<CheckStandard> standards = new ArrayList<CheckStandard>();
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i++){
				JSONObject object = array.optJSONObject(i);
				CheckStandard standard = new CheckStandard();
				
				standard.indexCheckId = object.optString("indexCheckId");
				standard.standardId = object.optString("standardId");
				standard.checkName = object.optString("checkName");
				standard.checkContent = object.optString("checkContent");
				standard.checkValue = object.optString("checkValue");
				standard.createDate = object.optString("createDate");
				
				standard.fileIds = new ArrayList<String>();
				standard.instId = instId;
				JSONArray fs = object.optJSONArray("fileIceList");
				if(fs != null && fs.length() > 0){
					int i1 = fs.length() > 5 ? 5 : fs.length();
					for(int j = 0; j < i1; j++){
						JSONObject f = fs.optJSONObject(j);
						standard.fileIds.add(f.optString("fileId"));
					}
				}
				
				//查询该标准下的现场记录
				if(isOffLine){
					// Offline, scene records saved for this instance and standard are parsed back
					// from their stored JSON, keeping at most the first three: five stored records
					// yield three, two yield two. A record whose JSON fails to parse stops the
					// loop but keeps those already added.
					SceneRecordDbAdapter dbAdapter = SceneRecordDbAdapter.getInstance();
					List<SceneRecordData> data = dbAdapter.queryByStandardId(instId, standard.standardId);
					if(data != null && data.size() > 0){
						standard.recordList = new ArrayList<RecordInfo>();
						try {
							int count = data.size() > 3 ? 3 : data.size();
							for(int j = 0;j < count;j++){
								SceneRecordData recordData = data.get(j);
								JSONObject recordObject = new JSONObject(recordData.recordJsonData);
								RecordInfo info = parseRecordFromJson(recordObject);
								standard.recordList.add(info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				standards.add(standard);
			}
		}
		return standards;
	}
	//处理预警事件列表
	private void handleWarnEvents(IResponse response){
		// One WarnEventInfo per entry of data.resultList; result data is set only when the list is
		// non-empty. Key spellings such as "waringRecordId" are the server's and must be kept as
		// they are.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				JSONArray resultList = content.optJSONArray("resultList");
				if(resultList != null && resultList.length() > 0){
					ArrayList<WarnEventInfo> warnEventInfos = new ArrayList<WarnEventInfo>();
					for(int i = 0; i < resultList.length(); i++){
						WarnEventInfo eventInfo = new WarnEventInfo();
						JSONObject result = resultList.optJSONObject(i);
						eventInfo.waringRecordId = result.optString("waringRecordId");
						eventInfo.groupId = result.optString("groupId");
						eventInfo.warningId = result.optString("warningId");
						eventInfo.organId = result.optString("organId");
						eventInfo.warningType = result.optString("warningType");
						
						eventInfo.createDate = result.optString("createDate");
						eventInfo.communityName = result.optString("communityName");
						eventInfo.warningThing = result.optString("warningThing");
						eventInfo.remindPerson = result.optString("remindPerson");
						warnEventInfos.add(eventInfo);
					}
					response.setResultData(warnEventInfos);
				}
			}
		}
	}
	//处理预警详情
	private void handleWarnDetail(IResponse response){
		// Merges two objects from "data" into one WarnEventInfo: "waringRecord" supplies the
		// event's own ids, community, text and date, and "waring" supplies the type, threshold,
		// condition and remind-object fields. A successful payload is expected to contain both.
		if(response.getResultCode() == 0){
			JSONObject jo = (JSONObject)response.getNetOriginalData();
			JSONObject content = jo.optJSONObject("data");
			if(content != null){
				WarnEventInfo eventInfo = new WarnEventInfo();
				
				JSONObject waringRecord = content.optJSONObject("waringRecord");
				eventInfo.waringRecordId = waringRecord.optString("waringRecordId");
				eventInfo.communityName = waringRecord.optString("communityName");
				eventInfo.warningThing = waringRecord.optString("warningThing");
				eventInfo.createDate = waringRecord.optString("createDate");
				eventInfo.warningId = waringRecord.optString("warningId");
				eventInfo.groupId = waringRecord.optString("groupId");
				eventInfo.organId = waringRecord.optString("organId");
				eventInfo.communityId = waringRecord.optString("communityId");
				eventInfo.warningType = waringRecord.optString("warningType");
				eventInfo.remindPerson = waringRecord.optString("remindPerson");
				
				JSONObject waring = content.optJSONObject("waring");
				eventInfo.warningTypeName = waring.optString("warningTypeName");
				eventInfo.warningTypeId = waring.optString("warningTypeId");
				eventInfo.thresholdType = waring.optString("thresholdType");
				eventInfo.thresholdTypeName = waring.optString("thresholdTypeName");
				eventInfo.conditionType = waring.optString("conditionType");
				eventInfo.warningName = waring.optString("warningName");
				eventInfo.value = waring.optString("value");
				eventInfo.conditionTypeValue = waring.optString("conditionTypeValue");
				eventInfo.remindObject = waring.optString("remindObject");
				eventInfo.thresholdTypeValue = waring.optString("thresholdTypeValue");
				eventInfo.remindObjectName = waring.optString("remindObjectName");
								
				response.setResultData(eventInfo);
			}
		}
	}
	
	//处理现场检查
	private void handleClassifics(IResponse response){
		// Produces a one-level tree for the rated or unrated classification view, with the root
		// count taken from sumInst and one child per entry of childs.
		if(response.getResultCode() == 0){
			JSONObject object = (JSONObject) response.getNetOriginalData();
			JSONObject content = object.optJSONObject("data");
			if(content != null){
				FileBean responseData = handleFileBeanClassfic(content, "sumInst", "childs");
				response.setResultData(responseData);
			}
		}
	}

	/**
	 * Children default to FILE_TYPE_FILE when classificType is missing, and their count is read as
	 * text, so a missing value is "" while the root's missing count reads "0". Nested childs are
	 * not descended, unlike handleChildNode.
	 */
	private FileBean handleFileBeanClassfic(JSONObject content, String sumInsName, String nodeName) {
		FileBean responseData = new FileBean();
		responseData.childCount = Integer.toString(content.optInt(sumInsName));
		responseData.childs = new ArrayList<FileBean>();
		JSONArray node = content.optJSONArray(nodeName);
		
		if (node != null && node.length() > 0) {
			for (int i = 0; i < node.length(); i++) {
				JSONObject object = node.optJSONObject(i);
				
				FileBean childFileBean = new FileBean();
				childFileBean.id = object.optString("classificId");
				childFileBean.name = object.optString("classificName");
				childFileBean.fileType = object.optInt("classificType", FileBean.FILE_TYPE_FILE);
				childFileBean.childCount = object.optString("sumInst");
				
				responseData.childs.add(childFileBean);
			}
		}
		return responseData;
	}

	private void handleOrderServiceList(IResponse response){
		// Caches the raw "data" object in TaskPreferences before parsing it;
		// getInspectOrderServices and deleteRecordOrder rebuild ServiceTemplateInfoV2 from that
		// cached text later, so they see the payload of the latest successful service-list
		// request.
		if(response.getResultCode() == 0){
			JSONObject content = (JSONObject)response.getNetOriginalData();
			content = content.optJSONObject("data");
			
			if(content != null){
				TaskPreferences.getInstance().setServiceList(content.toString());
				ServiceTemplateInfoV2 info = OrderProcessorV2.commonHandleServiceList(content);
				response.setResultData(info);
			}
		}
	}
	//期初本地执行任务列表
	private void handleInspectTasks(IResponse response){
		// Sync step for offline inspection: stores the raw data.resultList text as one row per
		// user, updating the row when the user already has one. No result data is set, and an
		// empty array still replaces the cached list, so a sync that returns no tasks clears the
		// offline list.
		if(response.getResultCode() == 0){
			JSONObject content = (JSONObject) response.getNetOriginalData();
			content = content.optJSONObject("data");
			if(content != null){
				JSONArray array = content.optJSONArray("resultList");
				if(array != null){
					InspectTasksData info = new InspectTasksData();
					info.inspectTasks = array.toString();
					info.userId = UserInfoPreferences.getInstance().getUserId();
					
					InspectTasksDbAdapter dbAdapter = InspectTasksDbAdapter.getInstance();
					if(dbAdapter.isExist(info.userId)){
						dbAdapter.update(info);
					}else{
						dbAdapter.insert(info);
					}
				}
			}
		}
	}
	//获取本地质检列表
	private void handleInspectTasksDb(IResponse response){
		// Rebuilds the current user's inspection task list from the text cached by
		// handleInspectTasks. The result code is -1 when nothing is cached or the text does not
		// parse, and 0 otherwise, even when the cached array is empty and no result data is set.
		String userId = UserInfoPreferences.getInstance().getUserId();
		
		InspectTasksDbAdapter dbAdapter = InspectTasksDbAdapter.getInstance();
		InspectTasksData info = dbAdapter.query(userId);
		TaskIndexsDbAdapter taskIndexsDbAdapter = TaskIndexsDbAdapter.getInstance();
		if(info != null){
			try {
				JSONArray array = new JSONArray(info.inspectTasks);
				if(array != null && array.length() > 0){
					ArrayList<InspectTaskInfo> tasks = new ArrayList<InspectTaskInfo>();
					for(int i = 0; i < array.length(); i++){
						InspectTaskInfo task = new InspectTaskInfo();
						JSONObject object = array.optJSONObject(i);
						
						task.taskId = object.optString("taskId");
						task.taskName = object.optString("taskName");
						task.createDate = subString(object.optString("createDate"));
						task.beginDate = subString(object.optString("beginDate"));
						task.expDate = subString(object.optString("expDate"));
						
						// The cached task carries "publishPerson" and "chargePerson", which are
						// copied into the name fields of InspectTaskInfo.
						task.publishPersonName = object.optString("publishPerson");
						task.chargePersonName = object.optString("chargePerson");
						task.refPlanIds = object.optString("refPlanIds");
						task.exeStatus = object.optInt("exeStatus");
						task.inspectType = object.optString("inspectType");
						
						task.inspectTypeValue = object.optString("inspectTypeValue");
						task.bussTypeName = object.optString("bussTypeName");
						task.communityName = object.optString("communityName");
						task.communityId = object.optString("communityId");
						task.organId = object.optString("organId");
						
						task.bussIdName = object.optString("bussIdName");
						task.scoreMode = object.optString("scoreMode");
						task.photoRate = object.optString("photoRate");

						// hasCached tells whether the task's check items already have a row in the
						// task-index table, which handleTasksIndexs writes during sync.
						task.hasCached = taskIndexsDbAdapter.isExist(task.taskId);
						
						tasks.add(task);
					}
					response.setResultData(tasks);
				}
				response.setResultCode(0);
			} catch (JSONException e) {
				response.setResultCode(-1);
				e.printStackTrace();
			}
		}else{
			response.setResultCode(-1);
		}
	}
	/**
	 * 获取同步任务的检查项
	 * @param request
	 * @param response
	 */
	private void handleTasksIndexs(IRequest request, IResponse response){
		// Syncs each task's check items into the local task-index table, one row per taskId
		// holding the whole task object as text. For each task it also stores the embedded scene
		// records and computes a photo-rate JSON from the InspectTaskInfo list passed as the
		// request's other data. An existing row keeps its stored photoRateJson and has local
		// ratings carried over before the update; a new row is inserted with the fresh photo rate.
		// No result data is set.
		if(response.getResultCode() == 0){
			JSONObject content = (JSONObject) response.getNetOriginalData();
			content = content.optJSONObject("data");
			if(content != null){
				JSONArray array = content.optJSONArray("resultList");
				if(array != null && array.length() > 0){
					for(int i = 0; i < array.length(); i++){
						JSONObject object = array.optJSONObject(i);
						TaskIndexsData info = new TaskIndexsData();
						info.taskId = object.optString("taskId");
						info.indexsEntity = object.toString();
						info.photoRateJson = getTaskPhotoRate(request, info);
						
						// Scene records are upserted by recordId on their own, before and
						// independently of the task-index row.
						saveRecordList(object.optJSONArray("recordList"));
						
						TaskIndexsDbAdapter dbAdapter = TaskIndexsDbAdapter.getInstance();
						if(dbAdapter.isExist(info.taskId)){
							TaskIndexsData query = dbAdapter.query(info.taskId);
							// Replacing the freshly computed value with the stored one keeps any
							// indexIds already recorded by saveNeedPhotoIndexIds; as a result a
							// new photoRate from the request is not applied to a task that is
							// already cached.
							info.photoRateJson = query.photoRateJson;
							// Must run before update because it rewrites info.indexsEntity with
							// the merged ratings; updating first would store the plain server copy
							// and drop locally chosen ranks.
							syncRankData(query, info);
							dbAdapter.update(info);
						}else{
							dbAdapter.insert(info);
						}
						
					}
				}
			}
		}
	}

	/**
	 * Carries local ratings from the stored copy into the freshly synced copy. The
	 * contains("rankIdL") test is a text-level shortcut that skips parsing when the stored text
	 * never mentions a local rating. Ratings from both old lists are matched by instId against
	 * both new lists, so an item that moved keeps its rating: old unchecked A with rankIdL r1
	 * becomes new checked A with r1. On a JSON error the method only logs and info keeps the
	 * server version.
	 */
	private void syncRankData(TaskIndexsData query, TaskIndexsData info) {
		if(!TextUtils.isEmpty(query.indexsEntity) && query.indexsEntity.contains("rankIdL")){
			JSONObject oldIndexData;
			try {
				oldIndexData = new JSONObject(query.indexsEntity);
				JSONObject newData = new JSONObject(info.indexsEntity);
				if(oldIndexData != null){
					JSONArray rankOldData = new JSONArray();
					getRankLocalData(rankOldData, oldIndexData.optJSONArray("checkedList"));
					getRankLocalData(rankOldData, oldIndexData.optJSONArray("uncheckedList"));
					
					if(newData != null && rankOldData.length() > 0){
						JSONArray ncl = newData.optJSONArray("checkedList");
						for(int i = 0;i < rankOldData.length(); i++){
							JSONObject rankData = rankOldData.optJSONObject(i);
							for(int j = 0;j < ncl.length(); j++){
								JSONObject nc = ncl.optJSONObject(j);
								if(rankData.optString("instId").equals(nc.optString("instId"))){
									nc.put("rankIdL", rankData.opt("rankIdL"));
									nc.put("rankNameL", rankData.opt("rankNameL"));
								}
							}
						}
						JSONArray nucl = newData.optJSONArray("uncheckedList");
						for(int i = 0;i < rankOldData.length(); i++){
							JSONObject rankData = rankOldData.optJSONObject(i);
							for(int j = 0;j < nucl.length(); j++){
								JSONObject nuc = nucl.optJSONObject(j);
								if(rankData.optString("instId").equals(nuc.optString("instId"))){
									nuc.put("rankIdL", rankData.opt("rankIdL"));
									nuc.put("rankNameL", rankData.opt("rankNameL"));
								}
							}
						}
					}
					
					// Reassigned even when nothing matched, so the stored text is the reserialised
					// server copy plus any copied ratings.
					info.indexsEntity = newData.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Appends an {rankIdL, rankNameL, instId} object for each entry with a non-empty local rank id
	 * or name; entries without a local rating are skipped and a null list adds nothing, so
	 * rankOldData holds only what needs copying.
	 */
	private void getRankLocalData(JSONArray rankOldData, JSONArray list)
			throws JSONException {
		if(list != null){
			for(int i = 0;i < list.length(); i++){
				JSONObject ob = list.optJSONObject(i);
				String rankIdL = ob.optString("rankIdL");
				String rankNameL = ob.optString("rankNameL");
				
				if(!TextUtils.isEmpty(rankIdL) || !TextUtils.isEmpty(rankNameL)){
					JSONObject data = new JSONObject();
					data.put("rankIdL", rankIdL);
					data.put("rankNameL", rankNameL);
					data.put("instId", ob.optString("instId"));
					rankOldData.put(data);
				}
			}
		}
	}

	/**
	 * Stores each organisation's "service" text in TaskPreferences under its organId.
	 * handleTemplateInsts writes under the same organId key in its sync mode and
	 * handleTemplateInstsLocal reads that key as a JSON array, so whichever write runs last
	 * decides what the local lookup sees.
	 */
	private void handleLocalServices(IResponse response) {
		if(response.getResultCode() == 0){
			JSONObject content = (JSONObject) response.getNetOriginalData();
			content = content.optJSONObject("data");
			if(content != null){
				JSONArray array = content.optJSONArray("resultList");
				if(array != null && array.length() > 0){
					for(int i = 0; i < array.length(); i++){
						JSONObject object = array.optJSONObject(i);
						TaskPreferences.getInstance().saveOrderService(object.optString("organId"), object.optString("service"));
					}
				}
			}
		}
	}
	//获取当前任务的检查项照片比例
	private String getTaskPhotoRate(IRequest request, TaskIndexsData info){
		// The request's other data must be the ArrayList of InspectTaskInfo being synced; the cast
		// is unchecked. Returns {"photoRate": value} for the task whose taskId matches, or "{}"
		// when none matches or the list is null or empty; a later match would overwrite an earlier
		// one.
		ArrayList<InspectTaskInfo> taskInfos = (ArrayList<InspectTaskInfo>)request.getOtherData();
		JSONObject photoRateJson = new JSONObject();
		if(taskInfos != null && taskInfos.size() > 0){
			for(InspectTaskInfo taskInfo:taskInfos){
				if(taskInfo.taskId.equals(info.taskId)){
					try {
						photoRateJson.put("photoRate", taskInfo.photoRate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return photoRateJson.toString();
	}
	/**
	 * Upserts each scene record by recordId into the scene-record table, keeping the full record
	 * JSON so handleStandards and handleRecordListDb can rebuild RecordInfo through
	 * parseRecordFromJson.
	 */
	private void saveRecordList(JSONArray recordList) {
		if(recordList != null && recordList.length() > 0){
			for(int i = 0;i < recordList.length(); i++){
				JSONObject record = recordList.optJSONObject(i);
				
				SceneRecordData data = new SceneRecordData();
				data.recordId = record.optString("recordId");
				data.standardId = record.optString("standardId");
				data.instId = record.optString("instId");
				data.recordJsonData = record.toString();
				
				SceneRecordDbAdapter dbAdapter = SceneRecordDbAdapter.getInstance();
				if(dbAdapter.isExist(data.recordId)){
					dbAdapter.update(data);
				}else{
					dbAdapter.insert(data);
				}
			}
		}
	}
	//获取检查项数据，并分类数据
	private void handleIndexsDbData(IRequest request,IResponse response){
		// Loads a task's cached check items by taskId and returns a map holding checkedList,
		// uncheckedList, their classification trees under checkednode and uncheckednode, and
		// taskId. Items are built in offline mode, merging local photos, local records and cached
		// scene records. The code is set to 0 before parsing, so a JSON error leaves 0 with no
		// data; -1 means the task has no cached items.
		String taskId = (String) request.getRequestData();
		TaskIndexsData info = TaskIndexsDbAdapter.getInstance().query(taskId);
		if(info != null && !TextUtils.isEmpty(info.indexsEntity)){
			response.setResultCode(0);
			try {
				JSONObject object = new JSONObject(info.indexsEntity);
				if(object != null){
					HashMap<String,Object> responseData = new HashMap<String, Object>();
					ArrayList<String> photodIndexIds = TaskIndexsDbAdapter.getInstance().getPhotodIndexByTaskId(taskId);
					ArrayList<IndexInfo> checkedList = handleIndexs(object.optJSONArray("checkedList"), photodIndexIds,true);
					ArrayList<IndexInfo> uncheckedList = handleIndexs(object.optJSONArray("uncheckedList"), photodIndexIds, true);
					// Runs after both lists are built: on the first load it fixes the set of item
					// ids the photo rate applies to, and later loads leave that set unchanged.
					saveNeedPhotoIndexIds(info, checkedList, uncheckedList);
					
					LocalFileBean checkednode = handleNode(object, "checkedSumInst", "checkednode");
					LocalFileBean uncheckednode = handleNode(object, "uncheckedSumInst", "uncheckednode");

					responseData.put("checkedList", checkedList);
					responseData.put("uncheckedList", uncheckedList);
					responseData.put("checkednode", checkednode);
					responseData.put("uncheckednode", uncheckednode);
					responseData.put("taskId", object.optString("taskId"));
					
					response.setResultData(responseData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			response.setResultCode(-1);
		}
	}

	/**
	 * Records, once per task, which items the photo rate applies to. When photoRateJson has no
	 * indexIds yet it writes every instId, checked items first, and persists the row; once
	 * indexIds exists later calls change nothing. Example: checked [A] and unchecked [B, C] give
	 * [{"instId":"A"},{"instId":"B"},{"instId":"C"}]. An empty photoRateJson skips the step, and a
	 * JSON error reaches handleIndexsDbData's catch.
	 */
	private void saveNeedPhotoIndexIds(TaskIndexsData info, ArrayList<IndexInfo> checkedList, ArrayList<IndexInfo> uncheckedList) throws JSONException {
		if(TextUtils.isEmpty(info.photoRateJson)) return;
		
		JSONObject photoRateJson = new JSONObject(info.photoRateJson);
		if(photoRateJson != null){
			JSONArray indexIds = photoRateJson.optJSONArray("indexIds");
			if(indexIds == null){
				indexIds = new JSONArray();
				if(checkedList != null){
					for(IndexInfo indexInfo:checkedList){
						JSONObject index = new JSONObject();
						index.put("instId", indexInfo.instId);
						indexIds.put(index);
					}
				}
				if(uncheckedList != null){
					for(IndexInfo indexInfo:uncheckedList){
						JSONObject index = new JSONObject();
						index.put("instId", indexInfo.instId);
						indexIds.put(index);
					}
				}
				photoRateJson.put("indexIds", indexIds);
				info.photoRateJson = photoRateJson.toString();
				TaskIndexsDbAdapter.getInstance().update(info);
			}
		}
	}

	//处理检查项目录结构 json处理
	private LocalFileBean handleNode(JSONObject jsonObject, String sumInstName, String nodeName) {
		// Root of an offline classification tree: the count comes from the named integer sum, and
		// each entry of the named array becomes a child built recursively by handleChildNode.
		LocalFileBean fileBean = new LocalFileBean();
		fileBean.childCount = Integer.toString(jsonObject.optInt(sumInstName));
		fileBean.childs = new ArrayList<FileBean>();
		JSONArray node = jsonObject.optJSONArray(nodeName);
		
		if (node != null && node.length() > 0) {
			for (int i = 0; i < node.length(); i++) {
				JSONObject object = node.optJSONObject(i);
				FileBean childFileBean = handleChildNode(object);
				fileBean.childs.add(childFileBean);
			}
		}
		return fileBean;
	}

	/**
	 * Recursive: only FILE_TYPE_DIC nodes descend into their "childs" entries, while leaves keep
	 * an empty childs list. instIds keeps the node's raw instance-id text, and a null object
	 * returns null.
	 */
	private LocalFileBean handleChildNode(JSONObject object) {
		if(object == null)
			return null;
		
		LocalFileBean fileBean = new LocalFileBean();
		fileBean.id = object.optString("classificId");
		fileBean.name = object.optString("classificName");
		fileBean.fileType = object.optInt("classificType", FileBean.FILE_TYPE_FILE);
		fileBean.childCount = object.optString("sumInst");
		fileBean.instIds = object.optString("instIds");
		fileBean.childs = new ArrayList<FileBean>();
		
		if(fileBean.fileType == FileBean.FILE_TYPE_DIC){
			JSONArray node = object.optJSONArray("childs");
			if (node != null && node.length() > 0) {
				for (int i = 0; i < node.length(); i++) {
					fileBean.childs.add(handleChildNode(node.optJSONObject(i)));
				}
			}
		}
		return fileBean;
	}
	
	//获取本地json数据，问题类型数据
	private void getProblemType(IResponse response) {
		// Rebuilds the problem-type tree from the text saved by the SAVA_PROBLEM_TYPE branch; the
		// code is 0 with the tree on success and -1 when the text is not a JSON array.
		String jsonStr = TaskPreferences.getInstance().getProblemTypeJson();
		try {
			JSONArray node = new JSONArray(jsonStr);
			List<FileBean> fileBeanList = parseProblemType(node);
			response.setResultData(fileBeanList);
			response.setResultCode(0);
		} catch (JSONException e) {
			response.setResultCode(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Recursive parser for problem-type nodes: isLeaf maps straight into fileType, defaulting to
	 * FILE_TYPE_FILE, and only FILE_TYPE_DIC nodes get children. A null or empty array gives an
	 * empty list, never null.
	 */
	@NonNull
	private List<FileBean> parseProblemType(JSONArray node) {
		List<FileBean> fileBeanList = new ArrayList<>();
		if (node != null && node.length() > 0) {
			for (int i = 0; i < node.length(); i++) {
				JSONObject object = node.optJSONObject(i);
				
				FileBean childFileBean = new FileBean();
				childFileBean.id = object.optString("recordTypeId");
				childFileBean.name = object.optString("recordTypeName");
				childFileBean.fileType = object.optInt("isLeaf", FileBean.FILE_TYPE_FILE);
				
				if(childFileBean.fileType == FileBean.FILE_TYPE_DIC){
					childFileBean.childs = parseProblemType(object.optJSONArray("childs"));
				}
				
				fileBeanList.add(childFileBean);
			}
		}
		return fileBeanList;
	}
	//保存现场记录
	private void saveInspectData(IRequest request, IResponse response) {
		// Stores a locally entered scene record; the result code is always 0, and result data true
		// signals that recordData has a needUploadImgPaths entry. A row is inserted when _id is -1
		// or no row has that id; otherwise only recordData of the existing row is replaced and the
		// rest of that row is kept.
		response.setResultCode(0);
		LocalRecordData data = (LocalRecordData) request.getRequestData();
		if(data.recordData.has("needUploadImgPaths")){
			response.setResultData(true);
		}
		LocalRecordDbAdapter dbAdapter = LocalRecordDbAdapter.getInstance();
		LocalRecordData old = dbAdapter.queryById(data._id);
		if(data._id == -1 || old == null){
			dbAdapter.insert(data);
		}else{
			old.recordData = data.recordData;
			dbAdapter.update(old);
		}
	}

	/**
	 * 删除多条记录
	 * @param response
	 * @param request
	 */
	private void deleteRecordInspect(IResponse response,IRequest request) {
		// Deletes local scene records by their local row ids, each passed to the adapter as text;
		// the result code is 0 whatever the outcome.
		ArrayList<Integer> data = (ArrayList<Integer>) request.getRequestData();

		LocalRecordDbAdapter dbAdapter = LocalRecordDbAdapter.getInstance();
		response.setResultCode(0);
		if(data != null && data.size() >= 0){
			for(Integer id:data){
				dbAdapter.deleteInspectData(Integer.toString(id));
			}
		}
	}
	/**
	 * 删除多条工单记录
	 * @param response
	 */
	private void deleteRecordOrder(IResponse response) {
		// After a batch order submission, removes the local order entries for each order the
		// server marks with isSuccess "1"; the rest stay stored. The key is the cached service
		// template's templateInstId joined to the order's instId with "-", so "T" and "9" give
		// "T-9". If the cached service list fails to parse, nothing is deleted.
		if(response.getResultCode() == 0){
			String serviceList = TaskPreferences.getInstance().getServiceList();
			JSONObject serviceObject;
			try {
				serviceObject = new JSONObject(serviceList);
				
				ServiceTemplateInfoV2 info = OrderProcessorV2.commonHandleServiceList(serviceObject);
				
				JSONObject content = (JSONObject)response.getNetOriginalData();
				content = content.optJSONObject("data");
				
				OrderEntryInfoDbAdapterV2 dbAdapter = OrderEntryInfoDbAdapterV2.getInstance();
				if(content != null){
					JSONArray orderList = content.optJSONArray("orderList");
					if(orderList != null && orderList.length() > 0){
						for(int i = 0; i< orderList.length(); i++){
							JSONObject object = orderList.optJSONObject(i);
							if("1".equals(object.optString("isSuccess"))){
								String instId = object.optString("instId");
								dbAdapter.deleteByTemplateInstId(info.templateInstId + "-" + instId);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//获取本地服务模板信息，主要是获取instTemplateId
	private void getInspectOrderServices(IResponse response) {
		// Reads the service template cached by handleOrderServiceList. When nothing is cached the
		// response is left unchanged; when the text fails to parse the code is -1 with a message
		// telling the user the rectification work-order template is not enabled for the project.
		String serviceList = TaskPreferences.getInstance().getServiceList();
		if (!TextUtils.isEmpty(serviceList)) {
			JSONObject serviceObject;
			try {
				serviceObject = new JSONObject(serviceList);
				ServiceTemplateInfoV2 info = OrderProcessorV2.commonHandleServiceList(serviceObject);
				response.setResultData(info);
				response.setResultCode(0);
			} catch (JSONException e) {
				response.setResultCode(-1);
				response.setResultDesc("您检查的项目未开通整改模块，请联系管理员开通【品质问题整改】工单模板后，再发起整改！");
				e.printStackTrace();
			}
		}
	}
	/**
	 * 保存检查项的评级结果
	 * @param request
	 * @param response
	 */
	private void saveIndexRankResult(IRequest request,
			IResponse response) {
		// Request data must be a list of exactly four strings in the order rankId, rankName,
		// instId, taskId; ["r1", "Good", "A", "t1"] stores rank r1 on item A of task t1. The code
		// is set to 0 only after the rating is written and the row updated, and to -1 for a list
		// of any other size or a task with no cached items.
		ArrayList<String> s = (ArrayList<String>) request.getRequestData();
		
		if(s != null && s.size() == 4){
			String rankId = s.get(0);
			String rankName = s.get(1);
			String instId = s.get(2);
			String taskId = s.get(3);
			TaskIndexsData info = TaskIndexsDbAdapter.getInstance().query(taskId);
			if(info != null && !TextUtils.isEmpty(info.indexsEntity)){
				try {
					JSONObject object = new JSONObject(info.indexsEntity);
					if(object != null){
						// Both lists are searched because the item may sit in either; a match in
						// either one is enough to persist the change.
						boolean cOk = saveIndexsRank(object.optJSONArray("checkedList"), instId, rankId, rankName);
						boolean uncOk = saveIndexsRank(object.optJSONArray("uncheckedList"), instId, rankId, rankName);
						if(cOk || uncOk){
							info.indexsEntity = object.toString();
							TaskIndexsDbAdapter.getInstance().update(info);
							response.setResultCode(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				response.setResultCode(-1);
			}
		}else{
			response.setResultCode(-1);
		}
	}
	/**
	 * 处理系统标准列表
	 * @param response
	 */
	private void handleStandardsList(IResponse response) {
		// Standards of one check item, each with a preview of at most three records and five
		// attachment ids; recordList and fileIds are always non-null. Result data is set only when
		// the list is non-empty.
		if(response.getResultCode() == 0){
			JSONObject content = (JSONObject)response.getNetOriginalData();
			content = content.optJSONObject("data");
			if(content != null){
				JSONArray resultList = content.optJSONArray("resultList");
				if(resultList != null && resultList.length() > 0){
					ArrayList<CheckStandard> standards = new ArrayList<CheckStandard>();
					for(int i = 0;i < resultList.length(); i++){
						CheckStandard info = new CheckStandard();
						JSONObject result = resultList.optJSONObject(i);
						
						info.standardId = result.optString("standardId");
						info.checkName = result.optString("checkName");
						info.checkContent = result.optString("checkContent");
						
						info.indexTempId = result.optString("indexTempId");
						info.checkValue = result.optString("checkValue");
						info.instId = result.optString("instId");
						
						info.recordList = new ArrayList<RecordInfo>();
						JSONArray recordArray = result.optJSONArray("recordList");
						if(recordArray != null && recordArray.length() > 0){
							int count;
							if(recordArray.length() > 3){
								count = 3;
							}else{
								count = recordArray.length();
							}
							for (int j = 0; j < count; j++) {
								RecordInfo record = new RecordInfo();
								JSONObject object = recordArray.optJSONObject(j);
								record.recordId = object.optString("recordId");
								record.recordResult = object.optString("recordResult");
								record.recordResultName = object.optString("recordResultName");
								record.position = object.optString("position");
								record.createDate = object.optString("createDate");
								
								info.recordList.add(record);
							}
						}
						
						info.fileIds = new ArrayList<String>();
						JSONArray fs = result.optJSONArray("fileIceList");
						if(fs != null && fs.length() > 0){
							int i1 = fs.length() > 5 ? 5 : fs.length();
							for(int j = 0; j < i1; j++){
								JSONObject f = fs.optJSONObject(j);
								info.fileIds.add(f.optString("fileId"));
							}
						}
						
						standards.add(info);
					}
					response.setResultData(standards);
				}
			}
		}
	}
	
	//处理现场记录列表
	private void handleRecordList(IResponse response){
		// Serves both quality and environment record pages; totalCount comes from the paginator
		// when present. Result data is set only when resultList is non-empty, so an empty page
		// leaves no result.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			RecordListInfo recordListInfo = new RecordListInfo();
			JSONObject pageObject = content != null ? content.optJSONObject("paginator") : null;
			if(pageObject != null) recordListInfo.totalCount = pageObject.optInt("totalCount");
			
			ArrayList<RecordInfo> responseData = new ArrayList<RecordInfo>();
			if(content != null){
				JSONArray result = content.optJSONArray("resultList");
				if(result != null && result.length() > 0){
					for(int i = 0; i < result.length(); i++){
						JSONObject recordObject = result.optJSONObject(i);
						RecordInfo info = parseRecordFromJson(recordObject);

						responseData.add(info);
					}
					recordListInfo.recordInfos = responseData;
					response.setResultData(recordListInfo);
				}
			}
		}
	}
	//处理现场记录详情
	private void handleRecordDetail(IResponse response){
		// The record comes from data.recordDetail and a short view of its check item from
		// data.indexDetail; indexInfo is always created and keeps empty fields when indexDetail is
		// missing. checkReq takes "checkName" in this payload.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				JSONObject recordObject = content.optJSONObject("recordDetail");
				RecordInfo info = parseRecordFromJson(recordObject);
				
				JSONObject indexObject = content.optJSONObject("indexDetail");
				info.indexInfo = new IndexInfo();
				if(indexObject != null){
					info.indexInfo.proName = indexObject.optString("classificIdName");
					info.indexInfo.checkIndex = indexObject.optString("checkIndex");
					info.indexInfo.checkReq = indexObject.optString("checkName");
				}
				
				response.setResultData(info);
			}
		}
	}
	
	/**
	 * Shared record mapper for server payloads and cached scene-record JSON. A null object gives a
	 * RecordInfo with no fields set; otherwise fileIceList is always a list of the attachments'
	 * fileIds, empty when there are none.
	 */
	private RecordInfo parseRecordFromJson(JSONObject recordObject) {
		RecordInfo info = new RecordInfo();
		if(recordObject != null){
			info.recordId = recordObject.optString("recordId");
			info.organId = recordObject.optString("organId");
			info.communityId = recordObject.optString("communityId");
			info.organName = recordObject.optString("organName");
			info.recordTypeId = recordObject.optString("recordTypeId");
			
			info.recordResult = recordObject.optString("recordResult");
			info.recordResultName = recordObject.optString("recordResultName");
			info.subScore = recordObject.optString("subScore");
			info.position = recordObject.optString("position");
			info.recordTypeName = recordObject.optString("recordTypeName");
			
			info.remark = recordObject.optString("remark");
			info.suggest = recordObject.optString("suggest");
			info.completeDeadline = recordObject.optString("completeDeadline");
			info.status = recordObject.optString("status");
			info.statusName = recordObject.optString("statusName");
			
			info.createBy = recordObject.optString("createBy");
			info.createByName = recordObject.optString("createByName");
			info.orderId = recordObject.optString("orderId");
			info.createDate = recordObject.optString("createDate");
			info.riskLevel = recordObject.optString("riskLevel");
			
			info.questionCause = recordObject.optString("questionCause");
			info.rectifyDifficulty = recordObject.optString("rectifyDifficulty");
			
			info.fileIceList = new ArrayList<String>();
			JSONArray array = recordObject.optJSONArray("fileIceList");
			if(array != null && array.length() > 0){
				for(int i = 0;i < array.length(); i++){
					JSONObject fileJson = array.optJSONObject(i);
					info.fileIceList.add(fileJson.optString("fileId"));
				}
			}
		}
		return info;
	}
	//处理问题类型
	private void handleProblemTypeList(IResponse response){
		// Flat problem-type parse: only the top level is read, with no descent into childs, unlike
		// parseProblemType for the cached copy. The result is always set, empty when "data" is
		// missing.
		if(response.getResultCode() == 0){
			JSONArray node = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			List<FileBean> fileBeanList = new ArrayList<>();
			if (node != null && node.length() > 0) {
				for (int i = 0; i < node.length(); i++) {
					JSONObject object = node.optJSONObject(i);
					
					FileBean childFileBean = new FileBean();
					childFileBean.id = object.optString("recordTypeId");
					childFileBean.name = object.optString("recordTypeName");
					childFileBean.fileType = object.optInt("isLeaf", FileBean.FILE_TYPE_FILE);
					
					fileBeanList.add(childFileBean);
				}
			}
			response.setResultData(fileBeanList);
		}
	}
	/**
	 * 处理环境检查的工作对象列表
	 * @param response
	 */
	private void handleWorkObjectList(IResponse response) {
		// "data" is a plain array; counts become text, "0" when missing. Result data is set only
		// when the array is non-empty.
		if(response.getResultCode() == 0){
			ArrayList<WorkObjectInfo> responseData = new ArrayList<WorkObjectInfo>();
			JSONArray result = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(result != null && result.length() > 0){
				for(int i = 0; i < result.length(); i++){
					JSONObject object = result.optJSONObject(i);
					WorkObjectInfo info = new WorkObjectInfo();
					info.workObjectId = object.optString("workObjectId");
					info.workObjectName = object.optString("workObjectName");
					info.workObjectType = object.optString("workObjectType");
					info.workObjectTypeName = object.optString("workObjectTypeName");
					info.standardCount = Integer.toString(object.optInt("standardCount"));
					info.recordCount = Integer.toString(object.optInt("recordCount"));
					info.createByName = object.optString("createByName");
					info.createDate = object.optString("createDate");
					
					responseData.add(info);
				}
				response.setResultData(responseData);
			}
		}
	}
	/**
	 * 处理工作对象下的环境标准列表
	 * @param response
	 */
	private void handleEnvStandardList(IResponse response) {
		// Reuses CheckStandard for environment standards by mapping workObjectId to standardId,
		// workObjectName to checkName, standardName to checkContent and standardInstId to instId;
		// previews are capped at three records and five attachment ids.
		if(response.getResultCode() == 0){
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(resultList != null && resultList.length() > 0){
				ArrayList<CheckStandard> standards = new ArrayList<CheckStandard>();
				for(int i = 0;i < resultList.length(); i++){
					CheckStandard info = new CheckStandard();
					JSONObject result = resultList.optJSONObject(i);
					
					info.standardId = result.optString("workObjectId");
					info.checkName = result.optString("workObjectName");
					info.checkContent = result.optString("standardName");
					info.indexTempId = result.optString("indexTempId");
					info.checkValue = result.optString("checkValue");
					info.instId = result.optString("standardInstId");

					info.recordList = new ArrayList<RecordInfo>();
					JSONArray recordArray = result.optJSONArray("recordList");
					if(recordArray != null && recordArray.length() > 0){
						int count;
						if(recordArray.length() > 3){
							count = 3;
						}else{
							count = recordArray.length();
						}
						for (int j = 0; j < count; j++) {
							RecordInfo record = new RecordInfo();
							JSONObject object = recordArray.optJSONObject(j);
							record.recordId = object.optString("recordId");
							// Set to the fixed text "env" rather than a server value, so these
							// preview records can be told apart from quality records whose
							// recordResult comes from the payload.
							record.recordResult = "env";
							record.recordResultName = object.optString("recordResultName");
							record.position = object.optString("position");
							record.createDate = object.optString("createDate");
							record.createByName = object.optString("createByName");
							info.recordList.add(record);
						}
					}
					
					info.fileIds = new ArrayList<String>();
					JSONArray fs = result.optJSONArray("fileIceList");
					if(fs != null && fs.length() > 0){
						int i1 = fs.length() > 5 ? 5 : fs.length();
						for(int j = 0; j < i1; j++){
							JSONObject f = fs.optJSONObject(j);
							info.fileIds.add(f.optString("fileId"));
						}
					}
					
					standards.add(info);
				}
				response.setResultData(standards);
			}
		}
	}
	/**
	 * 环境现场记录详情
	 * @param response
	 */
	private void handleEnvRecordDetail(IResponse response) {
		// "data" itself is the record; the work object and standard names go into indexInfo's
		// checkIndex and checkReq, the same slots handleRecordDetail fills with the check item and
		// its requirement.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				RecordInfo info = parseRecordFromJson(content);
				
				info.indexInfo = new IndexInfo();
				info.indexInfo.checkIndex = content.optString("workObjectName");
				info.indexInfo.checkReq = content.optString("standardName");
				
				response.setResultData(info);
			}
		}
	}
	/**
	 * 处理工作类型列表
	 * @param response
	 */
	private void handleWorkType(IResponse response) {
		// Prepends an "all" entry with an empty id, only when the server list is non-empty; an
		// empty or missing list gives an empty result, which is still set.
		if(response.getResultCode() == 0){
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			ArrayList<IdValueInfo> responseData = new ArrayList<IdValueInfo>();
			if(resultList != null && resultList.length() > 0){
				responseData.add(new IdValueInfo("", "全部"));
				for(int i = 0;i < resultList.length(); i++){
					JSONObject ob = resultList.optJSONObject(i);
					responseData.add(new IdValueInfo(ob.optString("workObjectType"), ob.optString("workObjectTypeName")));
				}
			}
			response.setResultData(responseData);
		}
	}
	/**
	 * 处理岗位列表
	 * @param response
	 */
	private void handlePostList(IResponse response) {
		// A successful response is expected to carry "data"; the result list is always set, empty
		// when resultList is missing.
		if(response.getResultCode() == 0){
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONObject("data").optJSONArray("resultList");
			ArrayList<PostInfo> responseData = new ArrayList<PostInfo>();
			if(resultList != null && resultList.length() > 0){
				for(int i = 0;i < resultList.length(); i++){
					JSONObject ob = resultList.optJSONObject(i);
					PostInfo info = new PostInfo();
					info.postId = ob.optString("postId");
					info.postName = ob.optString("postName");
					info.postCode = ob.optString("postCode");
					info.organName = ob.optString("organName");
					info.postDesc = ob.optString("postDesc");
					info.parPostId = ob.optString("parPostId");
					info.parPostName = ob.optString("parPostName");
					
					responseData.add(info);
				}
			}
			response.setResultData(responseData);
		}
	}
	
	//处理组织结构树
	private void handleOrganTree(IResponse response){
		// One level of the organisation tree: a node is a directory when hasChildren is true and a
		// leaf otherwise, and deeper levels are not read here.
		if(response.getResultCode() == 0){
			JSONObject content = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(content != null){
				FileBean responseData = new FileBean();
				responseData.childs = new ArrayList<FileBean>();
				JSONArray node = content.optJSONArray("resultList");
				
				if(node != null && node.length() > 0){
					for(int i = 0;i < node.length(); i++){
						JSONObject object = node.optJSONObject(i);
						FileBean childFileBean = new FileBean();
						childFileBean.id = object.optString("organId");
						childFileBean.name = object.optString("organName");
						childFileBean.fileType = object.optBoolean("hasChildren")?FileBean.FILE_TYPE_DIC:FileBean.FILE_TYPE_FILE;
						
						responseData.childs.add(childFileBean);
					}
				}
				
				response.setResultData(responseData);
			}
		}
	}
	
	/**
	 * 处理用户列表
	 * @param response
	 */
	private void handlePostUsers(IResponse response) {
		// Labels each user as userName followed by postName in parentheses, so "A" and "B" give
		// "A(B)"; the list is always set, empty when resultList is missing.
		if(response.getResultCode() == 0){
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONObject("data").optJSONArray("resultList");
			ArrayList<IdValueInfo> responseData = new ArrayList<IdValueInfo>();
			if(resultList != null && resultList.length() > 0){
				for(int i = 0;i < resultList.length(); i++){
					JSONObject ob = resultList.optJSONObject(i);
					IdValueInfo info = new IdValueInfo();
					info.id = ob.optString("userId");
					info.name = ob.optString("userName") + "(" + ob.optString("postName") + ")";
					
					responseData.add(info);
				}
			}
			response.setResultData(responseData);
		}
	}
	/**
	 * 请求本地数据库中的要求的现场记录
	 * @param request
	 * @param response
	 */
	private void handleRecordListDb(IRequest request, IResponse response) {
		// Request data is a JSONObject with instId and an optional standardId: without standardId
		// every cached scene record of the instance is returned, otherwise only that standard's
		// records. The code is always 0, and a record whose JSON fails to parse ends the loop
		// while keeping those parsed before it.
		JSONObject requestData = (JSONObject)request.getRequestData();
		response.setResultCode(0);
		List<SceneRecordData> list;
		String standardId = requestData.optString("standardId");
		String instId = requestData.optString("instId");
		if(TextUtils.isEmpty(standardId)){
			list = SceneRecordDbAdapter.getInstance().queryByInstId(instId);
		}else{
			list = SceneRecordDbAdapter.getInstance().queryByStandardId(instId, standardId);
		}
		if(list != null && list.size() >= 0){
			ArrayList<RecordInfo> responseData = new ArrayList<RecordInfo>();
			try {
				for (SceneRecordData data : list) {
					RecordInfo info = parseRecordFromJson(new JSONObject(data.recordJsonData));
					responseData.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			response.setResultData(responseData);
		}
	}
	/**
	 * 获取本地现场记录，主要用于更新到现场
	 * @param request
	 * @param response
	 */
	private void handleLocalRecordsDb(IRequest request, IResponse response) {
		// Lists the locally entered records of one instance from the local-record table, as
		// opposed to the synced scene records. recordId holds the local row id as text, the same
		// id form deleteRecordInspect and saveInspectData work with. The code is always 0.
		JSONObject requestData = (JSONObject)request.getRequestData();
		LocalRecordDbAdapter dbAdapter = LocalRecordDbAdapter.getInstance();
		List<LocalRecordData> localRecords = dbAdapter.queryByInstId(requestData.optString("instId"));
		response.setResultCode(0);
		
		if(localRecords != null && localRecords.size() >= 0){
			ArrayList<RecordInfo> responseData = new ArrayList<RecordInfo>();
			for(LocalRecordData data:localRecords){
				JSONObject recordObject = data.recordData;
				
				RecordInfo info = new RecordInfo();
				if(recordObject != null){
					info.recordId = Integer.toString(data._id);
					info.organId = recordObject.optString("organId");
					info.communityId = recordObject.optString("communityId");
					info.organName = recordObject.optString("organName");
					info.recordTypeId = recordObject.optString("recordTypeId");
					
					info.recordTypeName = recordObject.optString("recordTypeName");
					
					info.recordResult = recordObject.optString("recordResult");
					// The display name is derived locally: "1" gives 正常 (normal), any other value
					// including "" gives 异常 (abnormal).
					info.recordResultName = "1".equals(info.recordResult)?"正常":"异常";
					
					info.subScore = Double.toString(recordObject.optDouble("subScore"));
					info.position = recordObject.optString("position");
					info.remark = recordObject.optString("remark");
					info.suggest = recordObject.optString("suggest");
					info.isSubmitOrder = recordObject.optString("isSubmitOrder");
					
					info.templateDifId = recordObject.optString("templateDifId");
					info.busiTypeCode = recordObject.optString("busiTypeCode");
					
					info.instId = recordObject.optString("instId");
					info.standardId = recordObject.optString("standardId");
					
					info.completeDeadline = recordObject.optString("completeDeadline");
					info.statusName = recordObject.optString("statusName");
					
					info.riskLevel = recordObject.optString("riskLevel");
					info.rectifyDifficulty = recordObject.optString("rectifyDifficulty");
					info.questionCause = recordObject.optString("questionCause");
					// createByName is taken from the user stored in UserInfoPreferences rather
					// than from the record.
					info.createByName = UserInfoPreferences.getInstance().getUserInfo().name;
					
					info.fileIceList = new ArrayList<String>();
					// fileIceList here holds the local image paths from needUploadImgPaths, not
					// server fileIds as in parseRecordFromJson.
					JSONArray array = recordObject.optJSONArray("needUploadImgPaths");
					if(array != null && array.length() > 0){
						for(int i = 0;i < array.length(); i++){
							info.fileIceList.add(array.optString(i));
						}
					}
				}
				responseData.add(info);
			}
			response.setResultData(responseData);
		}
	}
	/**
	 * 获取多条现场记录，用于现场记录提交
	 * @param request
	 * @param response
	 */
	private void querySubmitRecordList(IRequest request, IResponse response) {
		// Request data is a list of instIds; every local record of each is gathered in that order.
		// The code is 0 with the list, or -1 with a message saying there are no records to submit.
		ArrayList<String> instIds = (ArrayList<String>)request.getRequestData();
		LocalRecordDbAdapter dbAdapter = LocalRecordDbAdapter.getInstance();
		ArrayList<LocalRecordData> needSubmitRecord = new ArrayList<LocalRecordData>();
		for(String instId:instIds){
			List<LocalRecordData> localRecords = dbAdapter.queryByInstId(instId);
			if(localRecords != null){
				needSubmitRecord.addAll(localRecords);
			}
		}
		if(needSubmitRecord != null && needSubmitRecord.size() > 0){
			response.setResultData(needSubmitRecord);
			response.setResultCode(0);
		}else{
			response.setResultDesc("没有要提交的现场记录");
			response.setResultCode(-1);
		}
	}
	private void queryRankIndexs(IRequest request, IResponse response){
		// Request data is a map with "taskId" and "instIds". Every id is looked up first in
		// checkedList, then all again in uncheckedList, so results come grouped by list: ids [A,
		// B] with B rated in checked and A rated in unchecked yield [B, A]. The code is 0 with the
		// list, or -1, with a message when nothing is rated.
		HashMap<String, Object> map = (HashMap<String, Object>) request.getRequestData();
		String taskId = (String) map.get("taskId");
		ArrayList<String> instIds = (ArrayList<String>) map.get("instIds");
		if(taskId != null && instIds != null){
			ArrayList<JSONObject> needRankData = new ArrayList<JSONObject>();
			TaskIndexsData info = TaskIndexsDbAdapter.getInstance().query(taskId);
			if(info != null && !TextUtils.isEmpty(info.indexsEntity)){
				try {
					JSONObject object = new JSONObject(info.indexsEntity);
					if(object != null){
						for(String id:instIds){
							JSONObject data = getIndexsRank(object.optJSONArray("checkedList"), id);
							if(data != null){
								needRankData.add(data);
							}
						}
						for(String id:instIds){
							JSONObject data = getIndexsRank(object.optJSONArray("uncheckedList"), id);
							if(data != null){
								needRankData.add(data);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(needRankData != null && needRankData.size() > 0){
				response.setResultData(needRankData);
				response.setResultCode(0);
			}else{
				response.setResultDesc("没有需要提交的评级结果");
				response.setResultCode(-1);
			}
		}else{
			response.setResultCode(-1);
		}
	}
	private void handleTaskRuleConfig(IResponse response){
		// Reads the TaskRuleConfig already set as the response's result data instead of parsing
		// JSON, and stores it in TaskPreferences; a null result stores nothing.
		TaskRuleConfig data = (TaskRuleConfig) response.getResultData();
		if(data != null){
			TaskPreferences.getInstance().saveTaskRule(data);
		}
	}
	//处理工单模板
	private void handleTemplateInsts(IRequest request,
			IResponse response) {
		// Two modes chosen by the request's other data: Boolean true is the offline sync, which
		// caches the raw template array under the request's organId and returns only the
		// templateInstIds; anything else, including null, parses the full template list through
		// resolveTemplate.
		if(response.getResultCode() == 0){
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(request.getOtherData() != null && (Boolean)request.getOtherData()){
				String organId = ((JSONObject)request.getRequestData()).optString("organId");
				TaskPreferences.getInstance().saveOrderService(organId, resultList.toString());
				ArrayList<String> responseData = new ArrayList<String>();
				if(resultList != null && resultList.length() > 0){
					for(int i = 0;i < resultList.length(); i++){
						JSONObject ob = resultList.optJSONObject(i);
						responseData.add(ob.optString("templateInstId"));
					}
				}
				response.setResultData(responseData);
			}else{
				resolveTemplate(response, resultList);
			}
		}
	}
	/**
	 * Shared by the online and cached paths; always sets a list, empty when the array is null or
	 * empty. categoryId comes from "templateCategory" and aliasName from "templateInstName".
	 */
	private void resolveTemplate(IResponse response, JSONArray resultList) {
		ArrayList<ServiceTemplateInfoV2> responseData = new ArrayList<ServiceTemplateInfoV2>();
		if(resultList != null && resultList.length() > 0){
			for(int i = 0;i < resultList.length(); i++){
				JSONObject ob = resultList.optJSONObject(i);
				ServiceTemplateInfoV2 info = new ServiceTemplateInfoV2();
				info.templateDifId = ob.optString("templateDifId");
				info.templateId = ob.optString("templateId");
				info.templateName = ob.optString("templateName");
				info.templateInstId = ob.optString("templateInstId");
				info.categoryId = ob.optInt("templateCategory");
				info.aliasName = ob.optString("templateInstName");
				
				responseData.add(info);
			}
		}
		response.setResultData(responseData);
	}
	//处理工单子模板数据
	private void handleBusiTypes(IRequest request,IResponse response) {
		// In sync mode caches the sub-template array under organId + "-" + templateInstId, such as
		// "o1-t1", and sets no result data; otherwise parses it into ServiceSubTemplateInfoV2
		// items.
		if(response.getResultCode() == 0){
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(request.getOtherData() != null && (Boolean)request.getOtherData()){
				String organId = ((JSONObject)request.getRequestData()).optString("organId");
				String templateInstId = ((JSONObject)request.getRequestData()).optString("templateInstId");
				TaskPreferences.getInstance().saveOrderService(organId + "-" + templateInstId, resultList.toString());
			}else{
				resolveSubTemplate(response, resultList);
			}
		}
	}
	private void resolveSubTemplate(IResponse response, JSONArray resultList) {
		ArrayList<ServiceSubTemplateInfoV2> responseData = new ArrayList<ServiceSubTemplateInfoV2>();
		if(resultList != null && resultList.length() > 0){
			for(int i = 0;i < resultList.length(); i++){
				JSONObject ob = resultList.optJSONObject(i);
				ServiceSubTemplateInfoV2 info = new ServiceSubTemplateInfoV2();
				info.busiTypeId = ob.optString("busiTypeId");
				info.busiName = ob.optString("busiName");
				info.busiCode = ob.optString("busiCode");
				
				responseData.add(info);
			}
		}
		response.setResultData(responseData);
	}
	/**
	 * Reads the template array cached under the organId; the code becomes 0 after parsing, while a
	 * parse failure is only logged and leaves the code as it was.
	 */
	private void handleTemplateInstsLocal(IRequest request, IResponse response){
		String organId = ((JSONObject)request.getRequestData()).optString("organId");
		
		String orderService = TaskPreferences.getInstance().getOrderService(organId);
		try {
			JSONArray resultList = new JSONArray(orderService);
			resolveTemplate(response, resultList);
			
			response.setResultCode(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the key the same way as handleBusiTypes, so organId and templateInstId must match the
	 * values used when syncing; a parse failure is only logged.
	 */
	private void handleBusiTypesLocal(IRequest request, IResponse response){
		String organId = ((JSONObject)request.getRequestData()).optString("organId");
		String templateInstId = ((JSONObject)request.getRequestData()).optString("templateInstId");
		String orderService = TaskPreferences.getInstance().getOrderService(organId + "-" + templateInstId);
		try {
			JSONArray resultList = new JSONArray(orderService);
			resolveSubTemplate(response, resultList);
			
			response.setResultCode(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//处理筛选类型，比如执行结果
	private void handleTaskTypes(IResponse response){
		// Builds two filter groups, execution result from exeStatus and task status from statusCd,
		// each starting with an "all" entry with an empty id. In the first group codes "1" and "6"
		// start checked; in the second only the "all" entry does. The result is always set, empty
		// when "data" is missing.
		if(response.getResultCode() == 0){
			JSONObject data = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			
			ArrayList<TaskFilterInfo> responseData = new ArrayList<TaskFilterInfo>();
			if(data != null){
				TaskFilterInfo exeStatus = new TaskFilterInfo();
				exeStatus.filters = new ArrayList<IdValueInfo>();
				exeStatus.filters.add(new IdValueInfo("", "全部"));
				exeStatus.titleName = "执行结果";
				JSONArray array = data.optJSONArray("exeStatus");
				if(array != null && array.length() > 0){
					for(int i = 0;i < array.length(); i++){
						JSONObject object = array.optJSONObject(i);
						IdValueInfo info = new IdValueInfo(object.optString("codeVal"), object.optString("codeName"));
						if(info.id.equals("1") || info.id.equals("6")){
							info.isChecked = true;
						}
						exeStatus.filters.add(info);
					}
				}
				responseData.add(exeStatus);
				
				TaskFilterInfo statusCd = new TaskFilterInfo();
				statusCd.filters = new ArrayList<IdValueInfo>();
				statusCd.filters.add(new IdValueInfo("", "全部"));
				statusCd.filters.get(0).isChecked = true;
				statusCd.titleName = "任务状态";
				JSONArray array2 = data.optJSONArray("statusCd");
				if(array2 != null && array2.length() > 0){
					for(int i = 0;i < array2.length(); i++){
						JSONObject object = array2.optJSONObject(i);
						IdValueInfo info = new IdValueInfo(object.optString("codeVal"), object.optString("codeName"));
						statusCd.filters.add(info);
					}
				}
				responseData.add(statusCd);
			}
			response.setResultData(responseData);
		}
	}
	//处理评级规则
	private void handleRankRules(IRequest request, IResponse response) {
		// Caches the rating rules under the request's groupId, held in a variable called organId,
		// before mapping them; handleRankRulesLocal reads the same key, so it needs the same
		// groupId.
		if(response.getResultCode() == 0){
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			String organId = ((JSONObject)request.getRequestData()).optString("groupId");
			TaskPreferences.getInstance().saveTaskIndexRanks(organId, resultList.toString());
			handleRanks(response, resultList);
		}
	}
	
	/**
	 * The code becomes 0 only after the cached text parses; a failure is only logged.
	 */
	private void handleRankRulesLocal(IRequest request, IResponse response){
		String organId = ((JSONObject)request.getRequestData()).optString("groupId");
		try {
			JSONArray resultList = new JSONArray(TaskPreferences.getInstance().getTaskIndexRanks(organId));
			handleRanks(response, resultList);
			response.setResultCode(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Always sets a list with one RankInfo per rule, rankPercent kept as text; empty for a null or
	 * empty array.
	 */
	private void handleRanks(IResponse response, JSONArray resultList){
		ArrayList<RankInfo> responseData = new ArrayList<RankInfo>();
		if(resultList != null && resultList.length() > 0){
			for(int i = 0;i < resultList.length(); i++){
				JSONObject ob = resultList.optJSONObject(i);
				
				RankInfo info = new RankInfo();
				info.rankId = ob.optString("rankId");
				info.groupId = ob.optString("groupId");
				info.ruleId = ob.optString("ruleId");
				info.rankName = ob.optString("rankName");
				info.rankPercent = ob.optString("rankPercent");
				info.rankDesc = ob.optString("rankDesc");
				info.statusCd = ob.optString("statusCd");
				
				responseData.add(info);
			}
		}
		response.setResultData(responseData);
	}
	//获取现场记录的配置
	private void handleSceneRecordConfig(IRequest request, IResponse response) {
		// The other data string is the cache key for this config type. The online path reads
		// "data" only after a successful result code.
		if(response.getResultCode() == 0){
			String cName = (String)request.getOtherData();
			JSONArray resultList = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			
			// A null array is not cached, so an earlier cached config survives a response without
			// "data"; handleConfigs then publishes an empty list.
			if(resultList != null){
				TaskPreferences.getInstance().saveRecordConfig(cName, resultList.toString());
			}
			handleConfigs(response, resultList);
		}
	}
	//获取本地的现场记录配置
	private void handleSceneRecordConfigLocal(IRequest request, IResponse response){
		// Uses the same cache key as the online path; the code becomes 0 after a successful parse,
		// and a failure is only logged.
		String cName = (String)request.getOtherData();
		try {
			JSONArray resultList = new JSONArray(TaskPreferences.getInstance().getRecordConfig(cName));
			handleConfigs(response, resultList);
			response.setResultCode(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps codeId and codeName pairs into IdValueInfo; always sets a list, empty when nothing was
	 * returned or cached.
	 */
	private void handleConfigs(IResponse response, JSONArray resultList) {
		ArrayList<IdValueInfo> responseData = new ArrayList<IdValueInfo>();
		if(resultList != null && resultList.length() > 0){
			for(int i = 0;i < resultList.length(); i++){
				JSONObject ob = resultList.optJSONObject(i);
				IdValueInfo info = new IdValueInfo();
				info.id = ob.optString("codeId");
				info.name = ob.optString("codeName");
				
				responseData.add(info);
			}
		}
		response.setResultData(responseData);
	}
	//处理报告评级数据
	private void handleReportRanks(IResponse response){
		// Per-rank counts for a report, with recordCount holding the "num" value as text; any
		// non-null array, even an empty one, yields a result list.
		if(response.getResultCode() == 0){
			JSONArray array = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(array != null){
				ArrayList<RankInfo> responseData = new ArrayList<RankInfo>();
				for(int i = 0;i < array.length(); i++){
					JSONObject object = array.optJSONObject(i);
					
					RankInfo info = new RankInfo();
					info.rankId = object.optString("rankId");
					info.rankName = object.optString("rankName");
					info.recordCount = object.optString("num");
					
					responseData.add(info);
				}
				response.setResultData(responseData);
			}
		}
	}
}
