/*
 * Turns server responses for device actions into result data for the caller, and keeps the local
 * device, upload-queue, template and building caches in step with them. processBusiness picks one
 * handler by the request's action id and passes it the request, the raw JSON body and the
 * response. Network handlers parse the JSON and often write to DeviceDbAdapter, UploadDbAdapter,
 * OtherServiceEntryInfoDbAdapter or CommunityBuildDbAdapter. The local-only actions read tables
 * and set result code 0 themselves. Several handlers take the current order id and plan detail id
 * from CommonPreferences rather than from the request, so those must be set before the calls.
 * Building data from the network is cached as raw JSON per community and re-parsed by the same
 * method on the DB path, so both paths give the same result shape.
 */
package com.jallatro.order.module.device.logic;

import android.text.TextUtils;
import android.util.SparseArray;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.util.AnalyzeTemplateUtil;
import com.framework.view.dialog.model.IdStringInfo;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.module.owner.model.CommunityBuildInfo;
import com.jallatro.base.module.owner.provider.CommunityBuildDbAdapter;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.device.model.PatrolReportRecordInfo;
import com.jallatro.order.module.device.provider.DeviceDbAdapter;
import com.jallatro.order.module.order.model.UploadDataInfo;
import com.jallatro.order.module.order.model.WarpOtherServiceEntryInfo;
import com.jallatro.order.module.order.provider.OtherServiceEntryInfoDbAdapter;
import com.jallatro.order.module.order.provider.UploadDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProcessor extends BaseProcessor{
	/**
	 * Gets the shared processor from BaseProcessor's class-keyed getInstance and casts it to this
	 * type.
	 */
	public static DeviceProcessor getInstance(){
		return (DeviceProcessor) getInstance(DeviceProcessor.class);
	}

	@Override
	protected Class<? extends RequestSetting> bindRequestSetting() {
		// Action ids compared in processBusiness come from this bound DeviceSetting class.
		return DeviceSetting.class;
	}

	@Override
	protected void processBusiness(IRequest request, IResponse response) {
		// The body is cast for every action, including the local DB ones. Those handlers never
		// read content, and handleBuildInfo reads the raw data again on its own.
		JSONObject content = (JSONObject)response.getNetOriginalData();
		// The chain tests each action id in turn. An id that matches no branch leaves the response
		// untouched.
		if(request.getActionId() == DeviceSetting.DEVICE_DETAIL){//获取机电信息详情
			handleDeviceDetailData(content, response);
		}else if(request.getActionId() == DeviceSetting.PATROL_RECORD_LIST){//机电巡检/保养对应的记录列表
			handlePatrolRecordListData(content, response);
		}else if(request.getActionId() == DeviceSetting.REPORT_RECORD_LIST){//报障对应的记录列表
			handleReportRecordListData(content, response);
		}else if(request.getActionId() == DeviceSetting.PATROL_RECORD_DETAIL || request.getActionId() == DeviceSetting.CHAO_BIAO_MODEL
				|| request.getActionId() ==  DeviceSetting.DEVICE_LEDGER){ 
			// Three action ids share one template parser, which only branches on DEVICE_LEDGER.
			handleParolRecordDetailData(request, content, response);
		}else if(request.getActionId() == DeviceSetting.DEVICE_LIST){//机电设备列表（计划+详情获取）
			handleDeviceListData(request, content, response);
		}else if(request.getActionId() == DeviceSetting.DEVICE_PLAN_DETAIL){//机电信息详情（计划中）
			handleDevicePlanDetail(request, content, response);
		}else if(request.getActionId() == DeviceSetting.GET_NOT_FINISHED_NUM){
			handleDeviceNotFinishedNum(content, response);
		}else if(request.getActionId() == DeviceSetting.DEVICE_PLAN_SUBMIT){//机电提交
			handlePlanSubmit(request, content, response);
		}else if(request.getActionId() == DeviceSetting.DEL_DEVICES){//删除不检测
			handleDelDevices(request,content,response);
		}else if(request.getActionId() == DeviceSetting.DEVICE_BEGIN){//机电开工
			handleDeviceBegin(request,content,response);
		}else if(request.getActionId() == DeviceSetting.CHECK_EQUIPMENT_TIPS){
			handleCheckEquipmentTips(request,content,response);
		}else if(request.getActionId() == DeviceSetting.DEVICE_LIST_DB){//获取DB中的设备列表
			getDeviceListDb(request,response);
		}else if(request.getActionId() == DeviceSetting.DEVICE_LIST_SEARCH_DB){//在DB中寻找设备
			screenDeviceListDb(request,response);
		}else if(request.getActionId() == DeviceSetting.DEVICE_DETAIL_DB){//获取DB中设备详情
			getDeviceDetailDb(request,response);
		}else if (request.getActionId() == DeviceSetting.GET_BUILD_INFO) {
			handleBuildInfo(request, response);
		}else if (request.getActionId() == DeviceSetting.GET_BUILD_INFO_DB) {
			handleBuildInfoDB(request, response);
		}else if (request.getActionId() == DeviceSetting.QUERY_DEVICE_ROOM_LIST_DB) {
			handleQueryDeviceRoomListDb(request, response);
		}else if (request.getActionId() == DeviceSetting.COUNT_CAN_BATCH_DEVICE_NUMS) {
			handleCountCanBatchDeviceNums(request, response);
		}
	}
	
	/**
	 * 在DB中寻找设备
	 * @param request
	 * @param response
	 */
	private void screenDeviceListDb(IRequest request, IResponse response) {
		// Result code is forced to 0 before the lookup. Null request data leaves the result data
		// unset rather than giving an empty list.
		response.setResultCode(0);
		if(request.getRequestData() != null){
			// The request is read as a map of Integer values, with keys such as "fileterId" used
			// exactly as spelled here.
			HashMap<String,Integer> requestData = (HashMap<String,Integer>)request.getRequestData();
			ArrayList<DeviceInfo> data = DeviceDbAdapter.getInstance().queryForPlan(requestData.get("planDetailId"), requestData.get("buildId"), 
					requestData.get("unitId"), requestData.get("floor"),requestData.get("fileterId"));
			response.setResultData(data);
		}
	}

	/**
	 * Each constant carries a fixed string code that getValue returns.
	 */
	public enum DeviceInfoType{
		XUNJIAN("1000"),
		BAOYANG("2000"),
		CHAOBIAO("3000"),
		BAOZHANG("4001");

		private final String value;
		DeviceInfoType(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}

	//获取DB中设备详情
	private void getDeviceDetailDb(IRequest request, IResponse response) {
		response.setResultCode(0);
		if(request.getRequestData() != null){
			// For this action the request data is the device id string itself.
			String id = (String)request.getRequestData();
			DeviceInfo info = DeviceDbAdapter.getInstance().queryForDetail(id);
			response.setResultData(info);
		}
	}

	//获取DB中的设备列表
	private void getDeviceListDb(IRequest request, IResponse response) {
		response.setResultCode(0);
		if(request.getRequestData() != null){
			HashMap<String,Object> requestData = (HashMap<String,Object>)request.getRequestData();
			String planDetailId = (String) requestData.get("planDetailId");
			// status is unboxed straight to int, so the map must hold a non-null Integer under
			// "status" or this throws NullPointerException.
			int status = (Integer)requestData.get("status");
			String type = (String)requestData.get("type");

			ArrayList<DeviceInfo> data = DeviceDbAdapter.getInstance().queryForPlan(planDetailId,type);
			int allNums 		  = 0;
			int hasFinishedNums   = 0;
			int noFinishNums	  = 0;
			int hasSignedNums	  = 0;
			int noSignNums		  = 0;
			// -1 stays as the "no quick check" value when no item has checkFlag 1 with a QR or NFC
			// checkType.
			int quickCheckType	  = -1;
			int roomNums = 0;
			boolean qrcodeFlag 	  = false;
			boolean nfcFlag 	  = false;
			List<DeviceInfo> resultList = null;
			// With no rows, every count stays 0, quickCheckType stays -1 and resultList is put
			// into the map as null.
			if(data != null && !data.isEmpty()){
				allNums = data.size();
				resultList = new ArrayList<DeviceInfo>();
				for (DeviceInfo item : data) {
					// checkType 4 and 2 are the NFC and QR values listed in handleDeviceListData.
					// Either one only counts when quick check is on (checkFlag 1).
					if(item.checkFlag == 1 && item.checkType == 4){
						nfcFlag = true;
					}
					if(item.checkFlag == 1 && item.checkType == 2){
						qrcodeFlag = true;
					}
					if("5000".equals(item.equipmentTypeCode)){
						roomNums ++;
					}
					// status picks the filtered list: 1 finished, 2 unfinished, 3 signed, 4
					// quick-check on but unsigned, 0 all. Any other value gives an empty list.
					// Example with three items: A has dealTime and checkTime, B has checkFlag 1
					// and neither time, C has checkFlag 0 and neither. That gives allNums 3,
					// hasFinishedNums 1, noFinishNums 2, hasSignedNums 1 and noSignNums 1.
					if(!TextUtils.isEmpty(item.dealTime)){
						hasFinishedNums ++;
						if(status == 1){
							resultList.add(item);
						}
					}else{
						noFinishNums ++;
						if(status == 2){
							resultList.add(item);
						}
					}
					if(!TextUtils.isEmpty(item.checkTime)){
						hasSignedNums ++;
						if(status == 3){
							resultList.add(item);
						}
					}
					// noSignNums is not the complement of hasSignedNums, because items with
					// checkFlag 0 and no checkTime fall into neither count.
					if(item.checkFlag == 1 && TextUtils.isEmpty(item.checkTime)){
						noSignNums++;
						if(status == 4){
							resultList.add(item);
						}
					}
				}
				// Both kinds present gives 0, only QR gives 2, only NFC gives 4. The single-kind
				// values reuse the checkType codes.
				if(qrcodeFlag && nfcFlag){
					quickCheckType = 0;
				}else if(qrcodeFlag){
					quickCheckType = 2;
				}else if(nfcFlag){
					quickCheckType = 4;
				}else{
					quickCheckType = -1;
				}
				// The full list is added after the loop, so for status 0 the per-status adds above
				// never fire and no item appears twice.
				if(status == 0){
					resultList.addAll(data);
				}
				
			}
			// roomNums is only reported for type "0". Any other type sends -1, whatever was
			// counted.
			if(!"0".equals(type)){
				roomNums = -1;
			}
			HashMap<String,Object> resultDatas = new HashMap<String,Object>();
			resultDatas.put("allNums", allNums);
			resultDatas.put("hasFinishedNums", hasFinishedNums);
			resultDatas.put("noFinishNums", noFinishNums);
			resultDatas.put("hasSignedNums", hasSignedNums);
			resultDatas.put("noSignNums", noSignNums);
			resultDatas.put("quickCheckType", quickCheckType);
			resultDatas.put("resultList", resultList);
			resultDatas.put("roomNums", roomNums);
			response.setResultData(resultDatas);

		}
	}
	
	//检查设备提示
	private void handleCheckEquipmentTips(IRequest request, JSONObject content, IResponse response) {
		int warFlag = content.optInt("warFlag");
		if(!TextUtils.isEmpty(response.getResultDesc())){
			// Turns <br> and <BR> tags in the server message into CRLF line breaks. Mixed case
			// such as <Br> is not matched.
			response.setResultDesc(response.getResultDesc().replaceAll("<(br|BR)>", "\r\n"));
		}
		if(request.getRequestData() != null){
			HashMap<String,Object> requestData = (HashMap<String,Object>)request.getRequestData();
			// planDetailId is echoed from the request JSON, not from the server body.
			String jsonStr = (String)requestData.get("requestJson");
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				HashMap<String,Object> responseData = new HashMap<String,Object>();
				responseData.put("warFlag", warFlag);
				responseData.put("planDetailId", jsonObj.optString("planDetailId"));
				response.setResultData(responseData);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A request JSON that fails to parse yields null result data, so the caller also
				// loses warFlag.
				response.setResultData(null);
			}
		}else{
			response.setResultData(null);
		}
	}

	//机电开工
	private void handleDeviceBegin(IRequest request, JSONObject content, IResponse response) {
		// Nothing is written locally, and no time is returned, unless the server reported success.
		if(response.getResultCode() == 0){
			long serverTime = content.optLong("serverTime");
			// serverTime is in seconds and is scaled to milliseconds before formatting. A missing
			// field reads as 0.
			String serverTimeStr = TimeUtil.formatTimeNoYearNoSecond(serverTime * 1000L);
			response.setResultData(serverTimeStr);
			if(request.getRequestData() != null){
				HashMap<String,Object> requestData = (HashMap<String,Object>)request.getRequestData();
				String requestJsonStr = (String)requestData.get("requestJson");
				try {
					JSONObject requestJson = new JSONObject(requestJsonStr);
					String equipmentDtInstId = requestJson.optString("equipmentDtInstId");
					// The plan id comes from preferences, while the device id comes from the
					// request JSON.
					String planDetailId = CommonPreferences.getInstance().getPlanDetailId();
					// With an empty device id the formatted time is still returned, but none of
					// the three table updates run.
					if(!TextUtils.isEmpty(equipmentDtInstId)){
						// Store the sign-in time on the device row, drop the queued "DEVICE_BEGIN"
						// upload for it, then set the updateUploadStatus2 value to 0. A non-empty
						// checkTime makes getDeviceListDb count the device as signed.
						DeviceDbAdapter.getInstance().updateCheckTime(planDetailId,equipmentDtInstId,serverTimeStr);
						UploadDbAdapter.getInstance().deleteByLogicId(equipmentDtInstId, planDetailId, "DEVICE_BEGIN");
						DeviceDbAdapter.getInstance().updateUploadStatus2(planDetailId, equipmentDtInstId, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//机电删除不检测
	private void handleDelDevices(IRequest request, JSONObject content,
			IResponse response) {
		if(response.getResultCode() == 0){
			// Request data must be a map holding "requestJson". This handler does not check it for
			// null.
			HashMap<String,String> requestData = (HashMap<String,String>)request.getRequestData();
			try {
				JSONObject requestJson = new JSONObject(requestData.get("requestJson"));
				String ids = requestJson.optString("equipmentDtInstId");
				String planDetailId = requestJson.optString("planDetailId");
				// The ids string goes unchanged to both deletes. Upload entries are matched by the
				// order id from preferences, device rows by the plan id from the request.
				UploadDbAdapter.getInstance().deleteByLogicIds(CommonPreferences.getInstance().getOrderId(), ids);
				DeviceDbAdapter.getInstance().deleteForPlanOfDevice(planDetailId, ids);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//机电提交
	private void handlePlanSubmit(IRequest request, JSONObject content, IResponse response) {
		int warFlag = content.optInt("warFlag");
		if(!TextUtils.isEmpty(response.getResultDesc())){
			response.setResultDesc(response.getResultDesc().replaceAll("<(br|BR)>", "\r\n"));
		}
		// warFlag is returned whatever the result code, and the <br> rewrite above also runs on
		// failure.
		response.setResultData(warFlag);
		// Only code -1 skips the local updates, so any other failure code still runs them.
		if(response.getResultCode() != -1){
			try {
				// For this action the request data is a JSON string, not the map used by other
				// handlers.
				JSONObject requestData = new JSONObject((String)request.getRequestData());
				try {
					UploadDataInfo info = new UploadDataInfo();
					info.orderId =  CommonPreferences.getInstance().getOrderId();
					// getString throws when equipmentDtInstId is missing. The inner catch then
					// skips all three updates.
					info.logicId = requestData.getString("equipmentDtInstId");
					info.type = "DEVICE_REPORT";

					UploadDbAdapter.getInstance().deleteOne(info);
					// dealTime becomes the current epoch milliseconds as text. A non-empty
					// dealTime makes getDeviceListDb count the device as finished.
					DeviceDbAdapter.getInstance().updateDealTime(CommonPreferences.getInstance().getPlanDetailId(), 
							info.logicId,Long.toString(System.currentTimeMillis()));
					DeviceDbAdapter.getInstance().updateUploadStatus2(info.orderId, info.logicId,0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//获取未完成设备数
	private void handleDeviceNotFinishedNum(JSONObject content, IResponse response) {
		if(content != null){
			// Result is a string. A missing "equipmentListCnt" gives "1", and null content leaves
			// the result unset.
			response.setResultData(content.optString("equipmentListCnt","1"));
		}
	}

	//机电信息详情（计划中）
	private void handleDevicePlanDetail(IRequest request, JSONObject content, IResponse response){
		if(response.getResultCode() == 0){
			if(content != null){
				JSONObject object = content.optJSONObject("data");
				if(object != null){
					if(request.getRequestData() != null){
						HashMap<String,String> requestData = (HashMap<String,String>)request.getRequestData();
						try {
							JSONObject requestJson = new JSONObject(requestData.get("requestJson"));
							String equipmentDtInstId = requestJson.optString("equipmentDtInstId");
							if (!TextUtils.isEmpty(equipmentDtInstId)) {
								// The old entry is read first so its templateEntryValue carries
								// over, while the template text is replaced by the new formList.
								WarpOtherServiceEntryInfo oldInfo = OtherServiceEntryInfoDbAdapter.getInstance().queryOneByLogicId(equipmentDtInstId,"device");
								WarpOtherServiceEntryInfo newInfo = new WarpOtherServiceEntryInfo();
								newInfo.logicId = equipmentDtInstId;
								newInfo.logicType = "device";
								newInfo.templateFromList = object.optString("formList");
								newInfo.orderId = CommonPreferences.getInstance().getOrderId();
								if(oldInfo != null){
									newInfo.templateEntryValue = oldInfo.templateEntryValue;
									// Delete then insert keeps one row per logic id under type
									// "device". This handler sets no result data.
									OtherServiceEntryInfoDbAdapter.getInstance().deleteByLogicId(equipmentDtInstId,"device");
								}
								OtherServiceEntryInfoDbAdapter.getInstance().insert(newInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	//机电设备列表（计划+详情获取）
	private void handleDeviceListData(IRequest request, JSONObject content, IResponse response) {
		if(response.getResultCode() == 0){
			// batchFlag is read once at the top level of the body and copied onto every device.
			int batchFlag = content.optInt("batchFlag");
			JSONArray resultJson = content.optJSONArray("result");//返回结果
			String orderId = CommonPreferences.getInstance().getOrderId();
			if(resultJson != null && resultJson.length()>0){
				String planDetailId = CommonPreferences.getInstance().getPlanDetailId();

				// Old rows are read before the delete so that isFailUpload survives the replace.
				ArrayList<DeviceInfo> oldDevices = DeviceDbAdapter.getInstance().queryForPlan(planDetailId);
				// Rows are cleared by order id, while old rows above are read by plan detail id.
				DeviceDbAdapter.getInstance().deleteForPlan(orderId);
				ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
				for(int i = 0; i < resultJson.length(); i++){
					JSONObject object = resultJson.optJSONObject(i);
					DeviceInfo item = new DeviceInfo();
					item.planDetailId =  planDetailId;
					item.equipmentDtInstId = object.optString("equipmentDtInstId");
					item.equipmentInstId = object.optString("equipmentInstId");
					item.code = object.optString("equipmentInstCode");//编号
					item.name = object.optString("equipmentInstName2");//名称
					item.address = object.optString("position_name");
					// optString gives "" when the field is absent, so such a device counts as
					// unfinished in getDeviceListDb.
					item.dealTime = object.optString("dtActualTime");//dtActualTime字段（有值表示已执行，无值表示未执行）
					item.detailDelFlag = object.optInt("detailDelFlag");//1：设置不检测 0：正常流程
					item.buildId = object.optInt("buildId");
					item.unitId = object.optInt("unitId");
					item.floor = object.optInt("floorNo");
					item.houseId = object.optInt("houseId");
					item.checkFlag = object.optInt("checkFlag");//0：快速打卡关闭 1：快速打卡开启
					item.checkType = object.optInt("checkType");//1->蓝牙、2->二维码、4->NFC
					item.checkTime = object.optString("checkTime");//签到时间(签到时间不为空，表示已签)
					item.mac = object.optString("mac");
					item.major = object.optString("major");
					item.minor = object.optString("minor");
					item.photoFlag = object.optInt("photoFlag");
					item.batchFlag = batchFlag;
					item.upEquipmentInstId = object.optString("upEquipmentInstId");
					item.equipmentTypeCode = object.optString("equipmentTypeCode");
					// A "5000" device becomes its own parent. The check below runs after this, so
					// if its own id is "0" the parent still ends up null.
					if("5000".equals(item.equipmentTypeCode)){
						item.upEquipmentInstId = item.equipmentInstId;
					}
					
					if("0".equals(item.upEquipmentInstId)){
						item.upEquipmentInstId = null;
					}
					item.orderId = orderId;
					//上传状态
					if(oldDevices != null && oldDevices.size() > 0){
						for (DeviceInfo oldItem : oldDevices) {
							if(oldItem.equipmentDtInstId.equals(item.equipmentDtInstId)){
								item.isFailUpload = oldItem.isFailUpload;
							}
						}
					}
					devices.add(item);
				}
				DeviceDbAdapter.getInstance().batchInsertForPlan(devices);//设备信息插入数据库
				// The list is cleared only after batchInsertForPlan has taken it.
				devices.clear();
			}else{
				// An empty or missing result list clears the cached device rows for the order. No
				// result data is set on either branch.
				DeviceDbAdapter.getInstance().deleteForPlan(orderId);//删除数据库对应的订单数据
			}
		}
	}

	//机电巡检/保养/抄表型/计划中的详细信息（模板）
	private void handleParolRecordDetailData(IRequest request, JSONObject content,
			IResponse response) {
		if(content != null){
			JSONObject object = content.optJSONObject("data");
			if(object != null){
				JSONArray resultJson = object.optJSONArray("formList");//返回结果
				if(resultJson != null && resultJson.length()>0){
					// The ledger action calls the four-argument parser with null, false, false.
					// The other two actions use the one-argument form. An empty formList leaves
					// the result unset.
					if(DeviceSetting.DEVICE_LEDGER==request.getActionId()){
						response.setResultData(AnalyzeTemplateUtil.parsedViewJson(resultJson,null,false,false));
					}else {
						response.setResultData(AnalyzeTemplateUtil.parsedViewJson(resultJson));
					}
				}
			}
		}
	}

	//机电巡检/保养对应的记录列表
	private void handlePatrolRecordListData(JSONObject content, IResponse response) {
		// content is used without a null check here.
		JSONArray resultJson = content.optJSONArray("result");
		if(resultJson != null && resultJson.length()>0){
			ArrayList<PatrolReportRecordInfo> recordData = new ArrayList<PatrolReportRecordInfo>();
			for(int i = 0; i < resultJson.length(); i++){
				JSONObject object = resultJson.optJSONObject(i);
				PatrolReportRecordInfo item = new PatrolReportRecordInfo();
				item.id = object.optInt("dtInstId");
				item.dateTime = object.optString("dtTime");//巡检时间
				item.userName = object.optString("userName");
				recordData.add(item);
			}
			response.setResultData(recordData);
		}else{
			// An empty or missing list is reported as result code -1, not as an empty list.
			response.setResultCode(-1);
		}
	}

	//处理报障列表
	private void handleReportRecordListData(JSONObject content, IResponse response) {
		JSONArray resultJson = content.optJSONArray("result");
		if(resultJson != null && resultJson.length()>0){
			ArrayList<PatrolReportRecordInfo> recordData = new ArrayList<PatrolReportRecordInfo>();
			for(int i = 0; i < resultJson.length(); i++){
				JSONObject object = resultJson.optJSONObject(i);
				PatrolReportRecordInfo item = new PatrolReportRecordInfo();
				// Same shape as the patrol list, but id, time and the extra name and desc come
				// from service order fields.
				item.id = object.optInt("orderItemId");
				item.dateTime = object.optString("serviceTime");//订单时间
				item.name = object.optString("serviceName");
				item.userName = object.optString("userName");
				item.desc = object.optString("serviceDesc");
				recordData.add(item);
			}
			response.setResultData(recordData);
		}else{
			response.setResultCode(-1);
		}
	}

	//获取机电信息详情
	private void handleDeviceDetailData(JSONObject content, IResponse response) {
		JSONObject object = content.optJSONObject("result");
		if(object != null){
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.equipmentInstId = object.optString("equipmentInstId");
			deviceInfo.code = object.optString("equipmentInstCode");//编号
			deviceInfo.name = object.optString("equipmentInstName");//名称
			deviceInfo.organName = object.optString("organName");//机构名称
			deviceInfo.address = object.optString("equipmentInstAreaName");//位置
			deviceInfo.brandName = object.optString("equipmentInstBrand");//品牌
			deviceInfo.price = object.optString("equipmentInstPrice");//价格
			deviceInfo.supplierName = object.optString("equipmentInstSupplierName");//供办商
			deviceInfo.modelId = object.optString("equipmentInstModel");//型号
			deviceInfo.remark = object.optString("equipmentInstDesc");//备注
			deviceInfo.dtType1000 = object.optInt("dtType1000");//机电巡检标识(0:未开启 1：开启)
			deviceInfo.dtType2000 = object.optInt("dtType2000");//机电保养标识(0:未开启 1：开启)
			deviceInfo.dtType3000 = object.optInt("dtType3000");//机电抄表标识(0:未开启 1：开启)
			deviceInfo.innerEquipmentId = object.optString("innerEquipmentId");//内部编号
			// The server fields equipmentCode and equipmentName fill equipmentTypeCode and
			// roomTypeName.
			deviceInfo.equipmentTypeCode = object.optString("equipmentCode");
			deviceInfo.roomTypeName = object.optString("equipmentName");
			deviceInfo.crtTime = object.optString("crtTime");
			deviceInfo.checkType = object.optInt("checkType");
			response.setResultData(deviceInfo);
		}else{
			// A missing "result" object marks the response failed with -1.
			response.setResultCode(-1);
		}
	}
	
	private void handleBuildInfo(IRequest request, IResponse response) {
		// An empty or missing "data" array leaves the result unset and the cache untouched.
		JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
		if (dataArr != null && dataArr.length() > 0) {
			HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
			String communityId = requestData.get("communityId");
			
			CommunityBuildInfo insertData = new CommunityBuildInfo();
			// An empty communityId is stored as 0. A non-numeric one makes parseInt throw
			// NumberFormatException.
			insertData.id = TextUtils.isEmpty(communityId) ? 0 : Integer.parseInt(communityId);
			// The raw array text is cached so handleBuildInfoDB can rebuild the same result
			// offline.
			insertData.data = dataArr.toString();
			// Delete then insert keeps a single cached row per community id.
			CommunityBuildDbAdapter.getInstance().delete(insertData.id);
			CommunityBuildDbAdapter.getInstance().insert(insertData);
			
			parsedBuildData(dataArr, response);
		}
	}
	
	private void parsedBuildData(JSONArray dataArr, IResponse response) {
		// Keys 0, 1 and 2 hold the build list, the unit lists by build id and the floor lists by
		// build id. They are appended in rising order, as SparseArray.append expects.
		SparseArray<Object> responseData = new SparseArray<Object>();
		
		ArrayList<IdStringInfo> buildData = new ArrayList<IdStringInfo>();
		HashMap<Integer, ArrayList<IdStringInfo>> unitData = new HashMap<Integer, ArrayList<IdStringInfo>>();
		HashMap<Integer, ArrayList<IdStringInfo>> floorData = new HashMap<Integer, ArrayList<IdStringInfo>>();
		
		for (int i = 0; i < dataArr.length(); i++) {
			JSONObject content = dataArr.optJSONObject(i);
			
			//楼栋
			IdStringInfo buildItem = new IdStringInfo();
			buildItem.id = content.optString("buildId");
			buildItem.name = content.optString("buildName");
			buildData.add(buildItem);
			
			//楼层
			int floorNum = content.optInt("floorNum");
			if (floorNum > 0) {
				ArrayList<IdStringInfo> floorList = new ArrayList<IdStringInfo>();
				IdStringInfo item;
				for (int j = 0; j < floorNum; j++) {
					item = new IdStringInfo();
					item.id = String.valueOf(j + 1);
					item.name = item.id + "楼";
					floorList.add(item);
				}
				floorList.add(0, initAllMenu());
				// buildId must be numeric. A missing one reads as "" and Integer.valueOf throws
				// NumberFormatException.
				floorData.put(Integer.valueOf(buildItem.id), floorList);
			}
			
			//单元
			JSONArray unitArr = content.optJSONArray("unitList");
			if (unitArr != null && unitArr.length() > 0) {
				ArrayList<IdStringInfo> unitList = new ArrayList<IdStringInfo>();
				IdStringInfo unitItem;
				for (int j = 0; j < unitArr.length(); j++) {
					// content is reassigned to each unit object. This only works because every
					// build field was read above.
					content = unitArr.optJSONObject(j);
					unitItem = new IdStringInfo();
					unitItem.id = content.optString("unitId");
					unitItem.name = content.optString("unitName");
					unitList.add(unitItem);
				}
				unitList.add(0, initAllMenu());
				unitData.put(Integer.valueOf(buildItem.id), unitList);
			}
		}
		// The "all" entry goes in after the loop at index 0, so each list starts with id "0".
		buildData.add(0, initAllMenu());
		responseData.append(0, buildData);
		responseData.append(1, unitData);
		responseData.append(2, floorData);
		response.setResultData(responseData);
	}
	
	private IdStringInfo initAllMenu() {
		// A new object is returned on each call, so the lists never share one "all" entry.
		IdStringInfo info = new IdStringInfo();
		info.id = "0";
		info.name = "全部";
		return info;
	}
	
	private void handleBuildInfoDB(IRequest request, IResponse response) {
		response.setResultCode(0);
		if(request.getRequestData() != null) {
			String communityId = (String) request.getRequestData();
			// The cached row is looked up by the community id string. A missing row or empty data
			// leaves code 0 with no result data.
			CommunityBuildInfo info = CommunityBuildDbAdapter.getInstance().queryById(communityId);
			if (info != null && !TextUtils.isEmpty(info.data)) {
				try {
					JSONArray dataArr = new JSONArray(info.data);
					parsedBuildData(dataArr, response);
				} catch (JSONException e) {
					// Corrupt cached JSON is only logged, so the response keeps code 0 with no
					// data.
					e.printStackTrace();
				}
			}
		}
	}
	
	private void handleQueryDeviceRoomListDb(IRequest request, IResponse response) {
		response.setResultCode(0);
		// Request data must be a non-null map with key "id". Unlike the other DB handlers, there
		// is no null check here.
		HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
		String planDetailId = requestData.get("id");
		String roomName = requestData.get("roomName");
		String lastOne = requestData.get("lastOne");
		List<IdStringInfo> data = DeviceDbAdapter.getInstance().queryAllRoomForPlan(planDetailId, roomName);
		if (data == null) {
			data = new ArrayList<IdStringInfo>();
		}
		if (TextUtils.isEmpty(lastOne)) {
			// Defaulting to "-1" makes the "全部机房" entry checked when nothing was chosen before.
			lastOne = "-1";
		}
		if (TextUtils.isEmpty(roomName)) {
			// The all-rooms entry is only offered when no roomName filter is given.
			data.add(0, new IdStringInfo("-1", "全部机房", false));
		}
		for (IdStringInfo item : data) {
			// Every item's flag is reset, so at most the items whose id equals lastOne stay
			// checked.
			item.isChecked = item.id.equals(lastOne);
		}
		response.setResultData(data);
	}
	
	private void handleCountCanBatchDeviceNums(IRequest request, IResponse response) {
		response.setResultCode(0);
		// The request data string goes straight to the count query, and the count is returned as
		// an Integer.
		int deviceNums = DeviceDbAdapter.getInstance().queryCanBatchUploadDeviceNums((String) request.getRequestData());
		response.setResultData(deviceNums);
		
	}
}
