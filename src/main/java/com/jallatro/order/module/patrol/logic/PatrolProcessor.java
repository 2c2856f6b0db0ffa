/*
 * Turns each patrol action into result data on the response: the local-query action reads patrol
 * rows from the database, and the other actions parse the server JSON held as the response's net
 * original data. A route fetched from the server is written into the local tables through
 * PatrolDbAdapter. The local query later reads those rows back, recounts spot statuses and filters
 * the spots by a type code. Actions that change a spot or start a patrol delete queued upload
 * actions that share their logic id, which is patrolInstId + "#" + spotInstId or the patrol
 * instance id alone. Several handlers take the order id or patrol instance id from
 * CommonPreferences, so those must already be set. The pending-upload query keeps a task list in
 * PatrolTrackPerferences, and processHttpFail reads that list when the request fails.
 */
package com.jallatro.order.module.patrol.logic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.util.AnalyzeTemplateUtil;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.module.order.model.WarpOtherServiceEntryInfo;
import com.jallatro.order.module.order.provider.OtherServiceEntryInfoDbAdapter;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.action.PatrolTrackResultCode;
import com.jallatro.order.module.patrol.db.PatrolTrackPerferences;
import com.jallatro.order.module.patrol.model.NeedUploadPatrolInfo;
import com.jallatro.order.module.patrol.model.PatrolInspectCriteriaInfo;
import com.jallatro.order.module.patrol.model.PatrolRouteDetailInfo;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;
import com.jallatro.order.module.patrol.model.PatrolSpotReportInfo;
import com.jallatro.order.module.patrol.model.PatrolStatusStatistics;
import com.jallatro.order.module.patrol.model.PatrolTrackInfo;
import com.jallatro.order.module.patrol.model.ScanPatrolHistoryInfo;
import com.jallatro.order.module.patrol.model.ScanPatrolSpotDetail;
import com.jallatro.order.module.patrol.model.ScanSpotCheckInfo;
import com.jallatro.order.module.patrol.provider.PatrolDbAdapter;
import com.jallatro.order.module.patrol.service.TimingTaskService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so each call works only on the request, the response and the stores it
 * reaches through adapter singletons.
 */
public class PatrolProcessor extends BaseProcessor {

	public static PatrolProcessor getInstance() {
		// Fetches the instance through the inherited getInstance(Class) keyed by this class and
		// casts it back to PatrolProcessor.
		return (PatrolProcessor) PatrolProcessor.getInstance(PatrolProcessor.class);
	}

	@Override
	protected Class<? extends RequestSetting> bindRequestSetting() {
		// The action id constants compared in processBusiness come from this bound setting class.
		return PatrolRequestSetting.class;
	}

	@Override
	protected void processBusiness(IRequest request, IResponse response) {
		if (request.getActionId() == PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST_DB) {
			queryPatrolListAndSpotList(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.QUERY_PATROL_LIST_AND_SPOTLIST) {
			handlePatrolListAndSpotList(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.PATROL_FORM || request.getActionId() == PatrolRequestSetting.QUERY_PATROL_CHECK_ITEMS) {
			handlePatrolForm(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.SAVE_PATROL_FORM || request.getActionId() == PatrolRequestSetting.SAVE_SPOT_PROBLEM) {
			handleSaveForm(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.CHECK_PATROL_ALL_END) {
			handleCheckAllEnd(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.START_ALL_PATROL) {
			handleStartAllPatrol(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.UPDATE_PATROL_STATUS) {
			handleUpdatePatrolStatus(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.JUMP_PATROL_SPOT) {
			handleJumpPatrolSpot(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.GET_PATROL_SPOT_BASE_INFO) {
			handlePatrolSpotBaseInfo(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.GET_PATROL_SPOT_HISTORY_LIST) {
			handlePatrolSpotHistoryList(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.GET_PATROL_SPOT_CHECK_ITEMS) {
			handlePatrolSpotCheckItems(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.GET_PATROL_SPOT_CHECK_ITEM_DETAIL) {
			handlePatrolSpotCheckDetail(request, response);
		} else if (request.getActionId() == PatrolRequestSetting.GET_PATROL_SPOT_REPORT_LIST) {
			handlePatrolSpotReportList(request, response);
		}
		else if(request.getActionId()==PatrolRequestSetting.QUERY_NEED_UPLOAD_PATROLINST){
			handleNeedUploadPatrolInst(request,response);
		}
		else if(request.getActionId()==PatrolRequestSetting.QUERY_PATROL_TRACK_INFOS){
			handlePatrolTrackInfos(request,response);
		}
	}

	/**
	 * Needs request data holding "patrolInstId" and an Integer "type". It loads the route and its
	 * spots, rebuilds the status counts, filters the spots by type and parses each kept spot's
	 * stored criteria text.
	 */
	private void queryPatrolListAndSpotList(IRequest request, IResponse response) {
		if (request.getRequestData() != null) {
			HashMap<String, Object> requestData = (HashMap<String, Object>) request.getRequestData();
			String patrolInstId = (String) requestData.get("patrolInstId");
			// The value is unboxed from Integer, so a missing "type" key throws
			// NullPointerException here.
			int type = (Integer) requestData.get("type");
			PatrolRouteDetailInfo detailInfo = PatrolDbAdapter.getInstance().queryForDetailAndSpot(patrolInstId, type);
			// Result code 0 is set even when the query finds nothing and detailInfo is null.
			response.setResultCode(0);
			// Result data is set before the counts are filled, and the caller gets this same
			// object, so the changes below still reach it.
			response.setResultData(detailInfo);
			if (detailInfo != null) {
				detailInfo.statusStatistics = new PatrolStatusStatistics();
				boolean qrcodeFlag=false,nfcFlag=false;
				if (detailInfo.spotItems != null && detailInfo.spotItems.size() > 0) {
					Iterator<PatrolSpotItem> it = detailInfo.spotItems.iterator();
					while (it.hasNext()) {
						PatrolSpotItem item = it.next();
						// Counting happens before the type filter, so the counts cover every
						// loaded spot and not only the ones kept. A jumped spot counts only as
						// skipped, whatever its checkStatus, and a checkStatus other than 0 or 1
						// adds to allNum alone. Example: spots with jumpStatus 1, checkStatus 0,
						// checkStatus 1 and checkStatus 2 give allNum 4, skipedNum 1, noCheckNum 1
						// and hasCheckNum 1.
						detailInfo.statusStatistics.allNum++;
						if (1 == item.jumpStatus) {
							detailInfo.statusStatistics.skipedNum++;
						} else {
							if (item.checkStatus == 0) {
								detailInfo.statusStatistics.noCheckNum++;
							} else if (1 == item.checkStatus) {
								detailInfo.statusStatistics.hasCheckNum++;
							}
						}
						// The checkType flags are also gathered from every spot before filtering,
						// so quickCheckType reflects the whole route.
						if(item.checkType==4){
							nfcFlag=true;
						}
						if(item.checkType==2){
							qrcodeFlag=true;
						}
						// Type 1 keeps checkStatus 1, jumped or not. Type 2 keeps checkStatus 0
						// only when the spot is not jumped. Type 3 keeps jumped spots, and any
						// other type keeps all. Removal goes through the iterator so the list can
						// shrink during the loop, and continue skips the criteria parsing for
						// removed spots.
						if (type == 1) {
							//已执行
							if (item.checkStatus != 1) {
								it.remove();
								continue;
							}
						} else if (type == 2) {
							//未执行
							if (item.checkStatus != 0|| item.jumpStatus==1) {
								it.remove();
								continue;
							}
						} else if (type == 3) {
							//已跳过
							if (item.jumpStatus != 1) {
								it.remove();
								continue;
							}
						}
						
						// instructions holds the spotSumInfo array text that
						// handlePatrolListAndSpotList stored, and it is parsed back into objects
						// here. Entries that are not JSON objects are skipped. Text that is not a
						// JSON array only prints a trace, and no list is built for that spot.
						if (!TextUtils.isEmpty(item.instructions)) {
							try {
								JSONArray inspectCriteriasArr = new JSONArray(item.instructions);
								if (inspectCriteriasArr.length() > 0) {
									JSONObject itemObj;
									item.spotSumInfo = new ArrayList<PatrolInspectCriteriaInfo>();
									for (int j = 0; j < inspectCriteriasArr.length(); j++) {
										itemObj = inspectCriteriasArr.optJSONObject(j);
										if (itemObj != null) {
											item.spotSumInfo.add(new PatrolInspectCriteriaInfo(itemObj));
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}
						
					}
					
				}
				// Both flags give 0, only checkType 2 gives 2, only checkType 4 gives 4, and
				// neither gives -1. A route with no spots therefore gets -1.
				// handlePatrolListAndSpotList uses the same mapping.
				if(qrcodeFlag&&nfcFlag){
					detailInfo.quickCheckType=0;
				}else if(qrcodeFlag){
					detailInfo.quickCheckType=2;
				}else if(nfcFlag){
					detailInfo.quickCheckType=4;
				}else{
					detailInfo.quickCheckType=-1;
				}
			}

		} else {
			// Missing request data gives -1 and leaves the result data unset.
			response.setResultCode(-1);
		}
	}

	/**
	 * 处理轨迹信息集合
	 * @param request
	 * @param response
	 */
	private void handlePatrolTrackInfos(IRequest request,IResponse response){
		
		// Runs only on result code 0. The fields are read from the "data" object, and if that
		// object is absent the result data stays unset.
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			content=content.optJSONObject("data");
			if(content!=null){
				int patrolInstStatus=content.optInt("patrolInstStatus");
				HashMap<String,Object> responseData=new HashMap<String,Object>();
				// The map always carries patrolInstStatus, which optInt makes 0 when it is absent.
				// "points" is added only when trackList is non-empty, so callers must handle a map
				// without it.
				responseData.put("patrolInstStatus", patrolInstStatus);
				JSONArray arr=content.optJSONArray("trackList");
				if(arr!=null&&arr.length()>0){
					List<LatLng> points=new ArrayList<LatLng>();
					for (int i = 0; i < arr.length(); i++) {
						// Each track entry becomes one LatLng, built from the entry's lat and lng
						// in trackList order.
						PatrolTrackInfo item= new PatrolTrackInfo(arr.optJSONObject(i));
						//构建坐标
						LatLng pItem=new LatLng(Double.valueOf(item.lat), Double.valueOf(item.lng));
						points.add(pItem);
					}
					responseData.put("points", points);
				}
				response.setResultData(responseData);
				
			}
		}
		
	}
	/**
	 * 处理需要上报的巡逻单列表
	 */
	private void handleNeedUploadPatrolInst(IRequest request,IResponse response){
		// A new preferences object is made on each call; it reads and writes the stored task list
		// that processHttpFail also checks.
		PatrolTrackPerferences uploadPatrolPerferences=new PatrolTrackPerferences();
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			content=content.optJSONObject("data");
			if(content!=null){
				JSONArray patrolInst=content.optJSONArray("patrolInst");
				// A non-empty patrolInst array is stored with addAllTask, and the early return
				// skips the clearing below.
				if(patrolInst!=null&&patrolInst.length()>0){
					List<NeedUploadPatrolInfo> newDatas=new ArrayList<NeedUploadPatrolInfo>(patrolInst.length());
					for (int i = 0; i < patrolInst.length(); i++) {
						NeedUploadPatrolInfo item=new NeedUploadPatrolInfo(patrolInst.optJSONObject(i));
						newDatas.add(item);
					}
					uploadPatrolPerferences.addAllTask(newDatas);
					// START_TASK means patrols still need uploading and STOP_TASK means none do.
					// processHttpFail reports the same codes from the stored tasks.
					response.setResultCode(PatrolTrackResultCode.START_TASK);
					return;
				}
			}
			// Reached on success when "data" is missing or patrolInst is missing or empty. The
			// stored tasks are cleared so that a later failed request reports STOP_TASK.
			uploadPatrolPerferences.removeAllTask();
			response.setResultCode(PatrolTrackResultCode.STOP_TASK);
		}else{
			// On a non-zero result code nothing is parsed, and the code comes from the tasks
			// stored by an earlier successful call.
			if(uploadPatrolPerferences.hasTask()){
				response.setResultCode(PatrolTrackResultCode.START_TASK);
			}else{
				response.setResultCode(PatrolTrackResultCode.STOP_TASK);
			}
		}
	}

	/**
	 * 处理巡逻点报告
	 * @param request
	 * @param response
	 */
	private void handlePatrolSpotReportList(IRequest request, IResponse response){
		
		// Each JSON object in the "data" array becomes one PatrolSpotReportInfo, and non-object
		// entries are skipped. optString fills missing keys with an empty string. A missing or
		// empty array leaves the result data unset.
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			JSONArray dataArr=content.optJSONArray("data");
			if(dataArr!=null&&dataArr.length()>0){
				JSONObject itemObj;
				PatrolSpotReportInfo itemInfo;
				ArrayList<PatrolSpotReportInfo> dataList=new ArrayList<PatrolSpotReportInfo>();
				for (int i = 0; i < dataArr.length(); i++) {
					itemObj=dataArr.optJSONObject(i);
					if(itemObj!=null){
						itemInfo=new PatrolSpotReportInfo();
						itemInfo.orderRelId=itemObj.optString("orderRelId");
						itemInfo.userNames=itemObj.optString("userNames");
						itemInfo.createTime=itemObj.optString("createTime");
						itemInfo.organId=itemObj.optString("organId");
						itemInfo.serviceOrderId=itemObj.optString("serviceOrderId");
						dataList.add(itemInfo);
					}
				}
				response.setResultData(dataList);
			}
		}
	}
	/**
	 * 巡逻点记录详情
	 * @param request
	 * @param response
	 */
	private void handlePatrolSpotCheckDetail(IRequest request, IResponse response){
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			JSONArray dataArr=content.optJSONArray("data");
			if(dataArr!=null&&dataArr.length()>0){
				// The whole "data" array goes to the one-argument parsedViewJson, unlike the
				// four-argument call in handlePatrolForm.
				response.setResultData(AnalyzeTemplateUtil.parsedViewJson(dataArr));
			}
		}
	}
	/**
	 * 巡逻点检查项
	 * @param request
	 * @param response
	 */
	private void handlePatrolSpotCheckItems(IRequest request, IResponse response){
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			JSONArray dataArr=content.optJSONArray("data");
			if(dataArr!=null&&dataArr.length()>0){
				JSONObject itemObj;
				ScanSpotCheckInfo itemInfo;
				ArrayList<ScanSpotCheckInfo> dataList=new ArrayList<ScanSpotCheckInfo>();
				for (int i = 0; i < dataArr.length(); i++) {
					itemObj=dataArr.optJSONObject(i);
					if(itemObj!=null){
						itemInfo=new ScanSpotCheckInfo();
						// optInt makes patrolResult 0 when the key is missing or not numeric.
						itemInfo.patrolResult=itemObj.optInt("patrolResult");
						itemInfo.resultName=itemObj.optString("resultName");
						itemInfo.detailInstId=itemObj.optString("detailInstId");
						itemInfo.spotDetailName=itemObj.optString("spotDetailName");
						itemInfo.organId=itemObj.optString("organId");
						dataList.add(itemInfo);
					}
				}
				response.setResultData(dataList);
			}
		}
	}
	/**
	 * 处理巡逻点历史记录
	 * @param request
	 * @param response
	 */
	private void handlePatrolSpotHistoryList(IRequest request, IResponse response){
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			JSONArray dataArr=content.optJSONArray("data");
			if(dataArr!=null&&dataArr.length()>0){
				JSONObject itemObj;
				ScanPatrolHistoryInfo itemInfo;
				ArrayList<ScanPatrolHistoryInfo> dataList=new ArrayList<ScanPatrolHistoryInfo>();
				for (int i = 0; i < dataArr.length(); i++) {
					itemObj=dataArr.optJSONObject(i);
					if(itemObj!=null){
						itemInfo=new ScanPatrolHistoryInfo();
						// Each object maps field by field, in the same way as the report and
						// check-item lists above.
						itemInfo.patrolResult=itemObj.optInt("patrolResult");
						itemInfo.resultName=itemObj.optString("resultName");
						itemInfo.spotInstId=itemObj.optString("spotInstId");
						itemInfo.userName=itemObj.optString("userName");
						itemInfo.patrolTime=itemObj.optString("patrolTime");
						itemInfo.organId=itemObj.optString("organId");
						itemInfo.photoPath=itemObj.optString("photoPath");
						dataList.add(itemInfo);
					}
				}
				response.setResultData(dataList);
			}
		}
	}
	/**
	 * 处理巡逻点基础信息
	 * @param request
	 * @param response
	 */
	private void handlePatrolSpotBaseInfo(IRequest request, IResponse response){
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			content = content.optJSONObject("data");
			if (content != null) {
				// The spot's fields come from the "data" object; without it the result data stays
				// unset.
				ScanPatrolSpotDetail info = new ScanPatrolSpotDetail();
				info.spotName = content.optString("spotName");
				info.organName = content.optString("organName");
				info.positionName = content.optString("positionName");
				info.spotCode = content.optString("spotCode");
				info.spotId=content.optString("spotId");
				info.organId=content.optString("organId");
				info.standardPic=content.optString("standardPic");
				JSONArray inspectCriteriasArr=content.optJSONArray("inspectCriterias");
				// inspectCriteriasArr stays unset when the array is missing or empty, so callers
				// must allow for that.
				if (inspectCriteriasArr != null && inspectCriteriasArr.length() > 0) {
					JSONObject itemObj;
					info.inspectCriteriasArr = new ArrayList<PatrolInspectCriteriaInfo>();
					for (int j = 0; j < inspectCriteriasArr.length(); j++) {
						itemObj = inspectCriteriasArr.optJSONObject(j);
						if (itemObj != null) {
							info.inspectCriteriasArr.add(new PatrolInspectCriteriaInfo(itemObj));
						}
					}
				}
				response.setResultData(info);
			}
		}
	}

	private void handleJumpPatrolSpot(IRequest request, IResponse response) {
		if (response.getResultCode() == 0) {
			// Runs only on success. Request data must be a string map with spotInstId,
			// patrolInstId and reason. Unlike handleUpdatePatrolStatus, the patrol id here comes
			// from the request rather than from CommonPreferences.
			HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
			String spotInstId = requestData.get("spotInstId");
			String patrolInstId = requestData.get("patrolInstId");
			String reason = requestData.get("reason");

			String orderId = CommonPreferences.getInstance().getOrderId();
			// The queued PATROL_SPOT_JUMP action for this logic id is deleted first. The local
			// spot row is then marked jumped (1) with the reason, and its upload status is set to
			// 0.
			String logicId = patrolInstId + "#" + spotInstId;

			//1.删除表中重复的action
			UploadDbAdapter.getInstance().deleteByLogicId(orderId, logicId, "PATROL_SPOT_JUMP");

			//2.更新本地记录状态为已跳过
			PatrolDbAdapter.getInstance().updateForSpotJumpStatus(spotInstId, 1, reason);

			//3.更新巡逻点上传状态
			PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 0);
		}
	}

	/**
	 * 处理本地的巡逻点状态
	 * @param request
	 * @param response
	 */
	private void handleUpdatePatrolStatus(IRequest request, IResponse response) {
		if (response.getResultCode() == 0) {
			HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
			String spotInstId = requestData.get("spotInstId");
			
			String orderId = CommonPreferences.getInstance().getOrderId();
			// The patrol id comes from CommonPreferences, so the stored patrol must be the one the
			// spot belongs to.
			String patrolInstId = CommonPreferences.getInstance().getPatrolInstId();
			String logicId = patrolInstId + "#" + spotInstId;
			
			// Only operType "SPOT_BEGIN" sets status 1 and deletes the queued PATROL_SPOT_BEGIN
			// action. Any other operType, or none, writes status 0.
			int status = 0;
			if ("SPOT_BEGIN".equals(requestData.get("operType"))) {
				status = 1;
				//删除开始巡逻操作
				UploadDbAdapter.getInstance().deleteByLogicId(orderId, logicId, "PATROL_SPOT_BEGIN");
			}
			JSONObject content = (JSONObject) response.getNetOriginalData();
			// startTime and endTime are read from the top level of the net data, not from a "data"
			// object. After formatting by TimeUtil.formatTimeYmdhm, the same strings go to the
			// database and to the result map.
			String startTime = content.optString("startTime");
			startTime = TimeUtil.formatTimeYmdhm(startTime);
			String endTime = content.optString("endTime");
			endTime = TimeUtil.formatTimeYmdhm(endTime);

			// Comes straight from the request map, so it is null when the key is absent and is
			// passed on as null.
			String photoPath = (String) requestData.get("photoPath");

			HashMap<String, String> responseData = new HashMap<String, String>();
			responseData.put("startTime", startTime);
			responseData.put("endTime", endTime);
			
			//1.更新巡逻点状态
			PatrolDbAdapter.getInstance().updateForSpotCheckStatus(spotInstId, status, startTime, endTime, photoPath);
			
			//2.更新巡逻点上传状态
			PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 0);
			
			response.setResultData(responseData);
		}
	}

	private void handleStartAllPatrol(IRequest request, IResponse response) {
		// Needs both success and request data, and does nothing further when the net data is null.
		if (response.getResultCode() == 0 && request.getRequestData() != null) {
			if (response.getNetOriginalData() != null) {
				JSONObject content = (JSONObject) response.getNetOriginalData();
				// optLong gives 0 when serverTime is absent. The value is returned as the result
				// data and also stored on the patrol's detail row.
				long serverTime = content.optLong("serverTime");
				response.setResultData(serverTime);
				HashMap<String, Object> requestData = (HashMap<String, Object>) request.getRequestData();
				String patrolInstId = (String) requestData.get("patrolInstId");
				PatrolDbAdapter.getInstance().updateForDetailServerTime(patrolInstId, serverTime);

				// The patrol id is registered with TimingTaskService before the queued
				// PATROL_ALL_START action, keyed by the patrol id alone, is deleted.
				TimingTaskService.addTask(patrolInstId);
				
				//删除表中重复的action
				String orderId = CommonPreferences.getInstance().getOrderId();
				UploadDbAdapter.getInstance().deleteByLogicId(orderId, patrolInstId, "PATROL_ALL_START");
			}

		}
	}

	private void handleCheckAllEnd(IRequest request, IResponse response) {
		// Ignores the result code. optInt gives 0 for a missing unfinishAmount, and missing net
		// data also gives 0, so a caller cannot tell a failed request from zero unfinished spots.
		if (response.getNetOriginalData() != null) {
			JSONObject content = (JSONObject) response.getNetOriginalData();
			response.setResultData(content.optInt("unfinishAmount"));
		} else {
			response.setResultData(0);
		}
	}

	private void handleSaveForm(IRequest request, IResponse response) {
		// Request data must be a JSON object string carrying patrolInstId and spotInstId. If the
		// text does not parse, only a trace is printed, and no queued action or upload status
		// changes.
		if (response.getResultCode() == 0 && request.getRequestData() != null && request.getRequestData() instanceof String) {
			try {
				JSONObject requestJson = new JSONObject((String) request.getRequestData());
				String patrolInstId = requestJson.optString("patrolInstId");
				String spotInstId = requestJson.optString("spotInstId");

				String orderId = CommonPreferences.getInstance().getOrderId();
				String logicId = patrolInstId + "#" + spotInstId;
				
				//删除表中重复的action
				UploadDbAdapter.getInstance().deleteByLogicId(orderId, logicId, "PATROL_SPOT_PRBLEM");
				//修改巡更单上传状态
				PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void handlePatrolForm(IRequest request, IResponse response) {
		if (response.getResultCode() == 0 && request.getRequestData() != null && request.getRequestData() instanceof HashMap<?, ?>) {
			// canDeal "0" turns on the third flag of parsedViewJson; any other value, null
			// included, leaves it off.
			HashMap<String, String> requestMap = (HashMap<String, String>) request.getRequestData();
			String spotInstId = requestMap.get("spotInstId");
			String canDeal=requestMap.get("canDeal");
			JSONObject content = (JSONObject) response.getNetOriginalData();
			content = content.optJSONObject("data");
			if (content != null) {
				String orderId = CommonPreferences.getInstance().getOrderId();
				// The logic id uses the patrol id from CommonPreferences, so the form is keyed to
				// whichever patrol is stored there.
				String planId = CommonPreferences.getInstance().getPatrolInstId();
				String logicId = planId + "#" + spotInstId;

				// The stored "patrol" entry is swapped for a new one carrying the server's
				// formList. The old templateEntryValue is carried over so that values already
				// entered survive a refetch of the form, and it is an empty string when there was
				// no old entry.
				WarpOtherServiceEntryInfo oldInfo = OtherServiceEntryInfoDbAdapter.getInstance().queryOneByLogicId(logicId, "patrol");
				WarpOtherServiceEntryInfo newInfo = new WarpOtherServiceEntryInfo();
				newInfo.logicId = logicId;
				newInfo.logicType = "patrol";
				newInfo.orderId = orderId;
				newInfo.templateFromList = content.optString("formList");
				newInfo.templateEntryValue = oldInfo == null ? "" : oldInfo.templateEntryValue;
				if (oldInfo != null) {
					OtherServiceEntryInfoDbAdapter.getInstance().deleteByLogicId(logicId, "patrol");
				}
				// The old entry is deleted before the insert, so this logic id keeps just the new
				// row.
				OtherServiceEntryInfoDbAdapter.getInstance().insert(newInfo);

				try {
					// The view is parsed from the template just stored. If formList is not a JSON
					// array, only a trace is printed and the result data stays unset, although the
					// new row is already inserted.
					response.setResultData(AnalyzeTemplateUtil.parsedViewJson(new JSONArray(newInfo.templateFromList),null,"0".equals(canDeal),false));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Rebuilds the local copy of one route from the server response when the JSON has a
	 * patrolInstId. The old rows are read first to keep their isFailUpload flags, then deleted,
	 * and new detail and spot rows are inserted.
	 */
	@SuppressLint("SimpleDateFormat")
	private void handlePatrolListAndSpotList(IRequest request, IResponse response) {
		if (response.getResultCode() == 0) {
			JSONObject content = (JSONObject) response.getNetOriginalData();

			if (content != null && content.has("patrolInstId")) {
				// Parsing and reformatting with "yyyy-MM-dd HH:mm" cuts the scheduled times to
				// minutes. DateFormat.parse(String) ignores trailing text, so a value with seconds
				// loses them. If the start time fails to parse, the end time is left as received,
				// since both share one try.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String orderId = CommonPreferences.getInstance().getOrderId();
				PatrolRouteDetailInfo detailInfo = new PatrolRouteDetailInfo();
				detailInfo.statusStatistics = new PatrolStatusStatistics();
				detailInfo.orderId = orderId;
				detailInfo.patrolInstId = content.optString("patrolInstId");
				detailInfo.ordered = content.optInt("ordered");
				detailInfo.routeName = content.optString("routeName");
				detailInfo.startTime = content.optString("scheduleStartTime");
				detailInfo.endTime = content.optString("scheduleEndTime");
				// timeLimit is stored as the text of an int, which optInt makes 0 when it is
				// absent.
				detailInfo.timeLimit = Integer.toString(content.optInt("timeLimit"));
				detailInfo.organId = content.optString("organId");
				detailInfo.serverTime = content.optLong("serverTime");
				detailInfo.valveValue = content.optLong("valveValue");
				detailInfo.jumpReasonList = content.optString("jumpReasonList");
				detailInfo.uploadFlag = content.optInt("uploadFlag");
				detailInfo.uploadIntervalTime = content.optInt("uploadIntervalTime");
				// This defaults to endTime before endTime is reformatted below, so a missing
				// forceCloseTime keeps the server's raw end time text.
				detailInfo.forceCloseTime = content.optString("forceCloseTime", detailInfo.endTime);

				try {
					Date formatDate = format.parse(detailInfo.startTime);
					detailInfo.startTime = format.format(formatDate);
					formatDate = format.parse(detailInfo.endTime);
					detailInfo.endTime = format.format(formatDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The old route is read before the delete because the delete would lose the
				// isFailUpload flags copied from it.
				PatrolRouteDetailInfo oldDetailInfo = PatrolDbAdapter.getInstance().queryForDetailAndSpot(detailInfo.patrolInstId, 0);
				if (oldDetailInfo != null) {
					detailInfo.isFailUpload = oldDetailInfo.isFailUpload;
				}
				// The delete runs even when "spots" is missing or empty. Inserts happen only
				// inside the branch below, so such a response leaves no local detail row, and the
				// returned detailInfo has no spotItems and no quickCheckType set.
				PatrolDbAdapter.getInstance().deleteDetailAndSpot(detailInfo.patrolInstId);

				JSONArray spotsJson = content.optJSONArray("spots");
				if (spotsJson != null && spotsJson.length() > 0) {
					format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					ArrayList<PatrolSpotItem> spotsData = new ArrayList<PatrolSpotItem>();
					PatrolSpotItem item;
					boolean qrcodeFlag=false,nfcFlag=false;
					for (int i = 0; i < spotsJson.length(); i++) {
						// content is reused for each spot and later for each criteria entry; the
						// route-level fields were all read before this loop.
						content = spotsJson.optJSONObject(i);
						if (content != null) {
							// Counted exactly as in queryPatrolListAndSpotList, but no spot is
							// filtered out here.
							detailInfo.statusStatistics.allNum++;
							item = new PatrolSpotItem();
							item.orderId = orderId;
							item.patrolInstId = detailInfo.patrolInstId;
							item.positionName = content.optString("location");
							item.spotInstId = content.optString("spotInstId");
							item.spotSeq = content.optInt("spotSeq");
							item.spotName = content.optString("spotName");
							item.status = content.optInt("spotStatus");
							item.checkStatus = content.optInt("checkStatus");

							item.mac = content.optString("mac");
							item.major = content.optString("major");
							item.minor = content.optString("minor");
							item.checkType = content.optInt("checkType");

							item.scheduleStartTime = content.optString("scheduleStartTime");
							item.scheduleEndTime = content.optString("scheduleEndTime");
							item.userStartTime = content.optString("startTime");
							item.userEndTime = content.optString("endTime");
							// needPhoto is true only when the server sends 1.
							item.needPhoto = content.optInt("needPhoto") == 1;
							item.photoPath = content.optString("photoPath");

							item.jumpReason = content.optString("jumpReason");
							item.jumpStatus = content.optInt("jumpStatus");
							item.standardPic = content.optString("standardPic");
							item.jumpOperateTime=content.optString("jumpOperateTime");
							if (1 == item.jumpStatus) {
								detailInfo.statusStatistics.skipedNum++;
							} else {
								if (item.checkStatus == 0) {
									detailInfo.statusStatistics.noCheckNum++;
								} else if (1 == item.checkStatus) {
									detailInfo.statusStatistics.hasCheckNum++;
								}
							}
							if(item.checkType==4){
								nfcFlag=true;
							}
							if(item.checkType==2){
								qrcodeFlag=true;
							}
							// The user times are reformatted only when non-empty. A parse failure
							// on the start time leaves the end time unformatted.
							try {
								if (!TextUtils.isEmpty(item.userStartTime)) {
									Date formatDate = format.parse(item.userStartTime);
									item.userStartTime = format.format(formatDate);
								}
								if (!TextUtils.isEmpty(item.userEndTime)) {
									Date formatDate = format.parse(item.userEndTime);
									item.userEndTime = format.format(formatDate);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							JSONArray spotSumInfoArr = content.optJSONArray("spotSumInfo");
							if (spotSumInfoArr != null) {
								// The raw array text is saved as instructions, and
								// queryPatrolListAndSpotList parses it back into spotSumInfo.
								item.instructions = spotSumInfoArr.toString();
								int j;
								item.spotSumInfo = new ArrayList<PatrolInspectCriteriaInfo>();
								for (j = 0; j < spotSumInfoArr.length(); j++) {
									content = spotSumInfoArr.optJSONObject(j);
									if (content != null) {
										item.spotSumInfo.add(new PatrolInspectCriteriaInfo(content));
									}
								}
							}

							//旧的状态保持不变
							if (oldDetailInfo != null && oldDetailInfo.spotItems != null && oldDetailInfo.spotItems.size() > 0) {
								// Old spots are matched by spotInstId to keep isFailUpload. A new
								// spot with no match keeps its default, and old spots missing from
								// the response are dropped.
								for (PatrolSpotItem oldItem : oldDetailInfo.spotItems) {
									if (oldItem.spotInstId.equals(item.spotInstId)) {
										item.isFailUpload = oldItem.isFailUpload;
										break;
									}
								}
							}
							
							spotsData.add(item);
						}
					}
					if(qrcodeFlag&&nfcFlag){
						detailInfo.quickCheckType=0;
					}else if(qrcodeFlag){
						detailInfo.quickCheckType=2;
					}else if(nfcFlag){
						detailInfo.quickCheckType=4;
					}else{
						detailInfo.quickCheckType=-1;
					}
					// The detail row is inserted before the spot rows, and spotItems is attached
					// only after the insert.
					PatrolDbAdapter.getInstance().inserForDetail(detailInfo);
					PatrolDbAdapter.getInstance().batchInsertForSpot(spotsData);
					detailInfo.spotItems = spotsData;
				}
				response.setResultData(detailInfo);
			}
		}
	}

	@Override
	protected boolean processHttpFail(IRequest request, IResponse response) {
		// Only the pending-upload query gets a result code here, taken from the stored task list.
		// Every action then goes through the inherited processHttpFail, whose return value is
		// passed back.
		if(PatrolRequestSetting.QUERY_NEED_UPLOAD_PATROLINST==request.getActionId()){
			PatrolTrackPerferences uploadPatrolPerferences=new PatrolTrackPerferences();
			if(uploadPatrolPerferences.hasTask()){
				response.setResultCode(PatrolTrackResultCode.START_TASK);
			}else{
				response.setResultCode(PatrolTrackResultCode.STOP_TASK);
			}
		}
		return super.processHttpFail(request, response);
	}
	

}
