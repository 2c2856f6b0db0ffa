/*
 * Loads a device form template picked by where the screen was opened from, shows it, and sends the
 * user's input back to the server. initDatas reads the id, the origin and the deal flag, then
 * requestTemplateDetailData picks the request. Replies arrive in onProcessSuccessResult, which
 * builds the template view; loadFinishCallBackToAct then sets the submit button and the empty
 * placeholder. For editable inspection and meter-reading forms, the online fetch is always
 * followed by a read from the local store, and onDestroy saves unfinished input locally. Any
 * failed action other than that fetch sets mIsNeedSaveToUpload, so a later saveUserFillFormData
 * queues the input for upload instead of saving a draft.
 */
package com.jallatro.order.module.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.view.JallatroAlertWithDeviceDialog;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.action.UploadRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.logic.UploadProcessor;
import com.jallatro.order.module.order.model.UploadDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：设备巡查/抄表/台账模板详情页面
 */

public class DeviceModelActivity extends BaseTemplateActivityV2 implements LoadFinishListener{

	/**
	 * Holds the id from extra_data1. Depending on mFrom it is sent as equipmentDtInstId or as
	 * equipmentInstCode. It is also the logicId for local storage and the value handed back in
	 * backForUpadteUi.
	 */
	private String mEquipmentDtInstId;//巡查设备ID
	/**
	 * Origin key from extra_data2, compared with equals against the constants below. It selects
	 * the load request, the submit action and getTemplateType. If it is null or unknown, no load
	 * branch sends anything.
	 */
	private String mFrom;
	public static final String FORM_PATROL_RECORD_LIST = "from_patrol_record_list";//巡查记录列表
	public static final String FORM_INSPECTION_DEVICE_LIST = "from_inspection_device_list";//巡查管理列表
	public static final String FORM_READ_DEVICE_LIST = "from_read_device_list";//抄表管理列表
	public static final String FORM_DEVICE_INFO = "from_device_info";//抄表记录列表点击抄表
	public static final String FROM_DEVICE_LEDGER = "from_device_ledger";
	public static final String FORM_ROOM_LEDGER = "from_room_ledger";
	/**
	 * Read from extra_data3, and false when that extra is absent. It is forced to true for
	 * FORM_DEVICE_INFO, and together with hasView it decides whether the submit button is visible.
	 */
	private boolean mCanDeal;//是否可以处理
	/**
	 * Chooses the branch in saveUserFillFormData: false saves a local draft, true queues upload
	 * rows.
	 */
	private boolean mIsNeedSaveToUpload = false;
	@Override
	protected int bindLayoutId() {
		return R.layout.other_service_template_detail_actvity;
	}

	@Override
	protected void initSelfContainView() {
		initGroupLinearLayout(R.id.contain);
		initSubmitBtn(R.id.submit);
		findViewById(R.id.LButton).setOnClickListener(this);
		((TextView)findViewById(R.id.normal_emptytxt)).setText("暂未填写数据");
	}

	@Override
	protected void initDatas() {
		// Without extras no request is made and the screen stays empty.
		if (getIntent().getExtras() != null) {
			Bundle bd = getIntent().getExtras();
			mEquipmentDtInstId = bd.getString("extra_data1");
			mFrom = bd.getString("extra_data2");
			mCanDeal = bd.getBoolean("extra_data3");
			requestTemplateDetailData();
		}
	}

	@Override
	protected void requestTemplateDetailData() {
		showLoadingDialog();
		// Opened from the record list, the form is read-only, so the submit button is hidden
		// before loading.
		if(FORM_PATROL_RECORD_LIST.equals(mFrom)){
			((TextView) findViewById(R.id.title)).setText(R.string.device_record_detail);
			setSubmitBtnVisibility(View.GONE);
			//巡查记录列表点击巡查请求数据,这个id是来自巡查记录列表的
			try {
				JSONObject obj = new JSONObject();
				obj.put("code", "getEquipmentHisDtInstAttrsV2");
				obj.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
				obj.put("equipmentDtInstId", mEquipmentDtInstId);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("requestJson", obj.toString());
				showLoadingDialog();
				processNetAction(DeviceProcessor.getInstance(), DeviceSetting.PATROL_RECORD_DETAIL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(FORM_INSPECTION_DEVICE_LIST.equals(mFrom) || FORM_READ_DEVICE_LIST.equals(mFrom)){
			((TextView)findViewById(R.id.title)).setText(R.string.order_input_title);
			// When dealing is allowed, mIsNeedSaveData makes onDestroy keep the input. Online, the
			// network request is made first and its reply always leads on to the local read;
			// offline, the local read is made directly.
			if(mCanDeal){
				mIsNeedSaveData = true;
				if(NetworkUtils.isAvailableInternet(this)){
					requestDevicePlanDetailNet();
				}else {
					requestDevicePlanDetailDb();
				}
			}else {
				// Read-only viewing still goes to the network; its reply also ends in the local
				// read.
				requestDevicePlanDetailNet();
			}
		}else if(FORM_DEVICE_INFO.equals(mFrom)){
			// Meter reading opened from the device info list is always editable, whatever
			// extra_data3 said.
			mCanDeal = true;
			((TextView)findViewById(R.id.title)).setText(R.string.device_chao_biao);
			//设备列表点击抄表请求数据
			try {
				JSONObject obj = new JSONObject();
				obj.put("code", "getEquipmentDtInstAttrsByMeterV2");
				obj.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
				obj.put("equipmentInstCode", mEquipmentDtInstId);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("requestJson", obj.toString());
				showLoadingDialog();
				processNetAction(DeviceProcessor.getInstance(), DeviceSetting.CHAO_BIAO_MODEL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(FROM_DEVICE_LEDGER.equals(mFrom) || FORM_ROOM_LEDGER.equals(mFrom)){
			if(FROM_DEVICE_LEDGER.equals(mFrom)){
				((TextView)findViewById(R.id.title)).setText(R.string.device_ledger);
			}else {
				((TextView)findViewById(R.id.title)).setText(R.string.device_room_ledger);
			}
			// Ledger requests carry only the instance code and no organId.
			try {
				JSONObject obj = new JSONObject();
				obj.put("code", "getEquipmentInfoAttrsV2");
				obj.put("equipmentInstCode", mEquipmentDtInstId);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("requestJson", obj.toString());
				showLoadingDialog();
				processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_LEDGER, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the form from the local store, keyed by logicId and type "device", with canDeal
	 * encoded as "1" or "0". The reply comes back as OTHER_SERVICE_FORM_DB, which
	 * onProcessSuccessResult treats like any template reply.
	 */
	private void requestDevicePlanDetailDb() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("logicId", mEquipmentDtInstId);
		data.put("type", "device");
		data.put("canDeal", mCanDeal ? "1" : "0");
		processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.OTHER_SERVICE_FORM_DB, data);
	}

	/**
	 * Fetches the plan form for the inspection and meter-reading origins, using the order
	 * community id rather than the job community id.
	 */
	private void requestDevicePlanDetailNet() {
		//巡检、抄表请求网络数据
		try {
			JSONObject obj = new JSONObject();
			obj.put("code", "getEquipmentDtInstAttrsV2");
			obj.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
			obj.put("equipmentDtInstId", mEquipmentDtInstId);
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("requestJson", obj.toString());
			showLoadingDialog();
			processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_PLAN_DETAIL, data);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// isDoubleRequest guards against repeated taps sending the form twice.
		if(v.getId() == R.id.submit){
			if(!isDoubleRequest()){
				submitDataForTemplate();
			}
		}else if(v.getId() == R.id.LButton){
			finish();
		}
	}

	@Override
	protected boolean beforeSubmitDataForTemplate() {
		// The dialog is made non-cancelable so it cannot be dismissed while the submit is in
		// progress.
		setLoadingDialogMessage(R.string.submiting);
		setLoadingDialogCanelable(false);
		showLoadingDialog();
		return true;
	}

	@Override
	protected void requestSubmitTemplate(JSONArray userInputJson) {
		try {
			mRequestData = new JSONObject();
			mRequestData.put("code", "saveEquipmentDtInstAttrsV2");
			mRequestData.put("transportType", "4");
			mRequestData.put("transportUserId", UserInfoPreferences.getInstance().getUserId());
			mRequestData.put("variables",userInputJson);
			// The ids here match the ones used when loading. Inspection and reading use the order
			// community and equipmentDtInstId; device info uses the job community and
			// equipmentInstCode. For other origins the body is built but nothing is sent.
			if(FORM_INSPECTION_DEVICE_LIST.equals(mFrom) || FORM_READ_DEVICE_LIST.equals(mFrom)){
				mRequestData.put("organId",CommonPreferences.getInstance().getOrderCommunityId());
				mRequestData.put("equipmentDtInstId",mEquipmentDtInstId);
				processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_PLAN_SUBMIT,
						mRequestData.toString());
			}else if(FORM_DEVICE_INFO.equals(mFrom)){
				mRequestData.put("organId",UserInfoPreferences.getInstance().getJobCommunityId());
				mRequestData.put("equipmentInstCode",mEquipmentDtInstId);
				processNetAction(DeviceProcessor.getInstance(), DeviceSetting.CHAO_BIAO_SUBMIT,
						mRequestData.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dismissLoadingDialog();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getTemplateType is non-null only for the inspection and reading origins, and
		// mIsNeedSaveData is set only when they are editable. The flag is reset first, so closing
		// the screen always saves a draft and never queues an upload.
		if(getTemplateType() != null){
			if(mIsNeedSaveData){
				mIsNeedSaveToUpload = false;
				saveUserFillFormData();
			}
		}
	}

	@Override
	protected void saveUserFillFormData() {
		// Nothing is saved when the id is empty or no input was collected. In that case an upload
		// attempt shows a retry message instead.
		List<CommonInputDataInfo> data = getUserFillFormData();
		if(!TextUtils.isEmpty(mEquipmentDtInstId) && data != null && data.size() > 0){
			// The dialog is shown only while the activity is not already finishing.
			if(!isFinishing()){
				setLoadingDialogMessage(R.string.saving_offline_data);
				showLoadingDialog();
			}
			String orderId = CommonPreferences.getInstance().getOrderId();
			if(!mIsNeedSaveToUpload){
				// The draft is keyed by the template type "device" and the same logicId that
				// requestDevicePlanDetailDb reads with.
				HashMap<String, Object> saveData = new HashMap<>();
				saveData.put("type", getTemplateType());
				saveData.put("logicId", mEquipmentDtInstId);
				saveData.put("orderId", orderId);
				saveData.put("userData", data);
				processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.SAVE_USERDATA_FOR_OTHER_SERVICE, saveData);
			}else {
				// Flattens the submit request into rows under DEVICE_REPORT: six fixed fields
				// (code, organId, id, transportType, transportUserId, dealTime), then one row per
				// input tagged "variables". For example, three inputs give nine rows.
				ArrayList<UploadDataInfo> mUploadData = new ArrayList<UploadDataInfo>();
				mUploadData.add(new UploadDataInfo(orderId, mEquipmentDtInstId, "DEVICE_REPORT", "code", "saveEquipmentDtInstAttrsV2", 0));
				mUploadData.add(new UploadDataInfo(orderId, mEquipmentDtInstId, "DEVICE_REPORT", "organId", CommonPreferences.getInstance().getOrderCommunityId(), 0));
				mUploadData.add(new UploadDataInfo(orderId, mEquipmentDtInstId, "DEVICE_REPORT", "equipmentDtInstId", mEquipmentDtInstId, 0));
				mUploadData.add(new UploadDataInfo(orderId, mEquipmentDtInstId, "DEVICE_REPORT", "transportType", "4", 0));
				mUploadData.add(new UploadDataInfo(orderId, mEquipmentDtInstId, "DEVICE_REPORT", "transportUserId", UserInfoPreferences.getInstance().getUserId(), 0));
				mUploadData.add(new UploadDataInfo(orderId, mEquipmentDtInstId, "DEVICE_REPORT", "dealTime", TimeUtil.getCurrentDate(), 0));
				for(CommonInputDataInfo m : data){
					mUploadData.add(new UploadDataInfo(orderId, mEquipmentDtInstId, "DEVICE_REPORT", m.attrInstId, m.attrValue, m.dataType, 0, "variables"));
				}
				processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_DEVICE_REPORT_DATA, mUploadData);
			}
		}else {
			if(mIsNeedSaveToUpload){
				show(R.string.upload_fail_please_reply);
			}
			dismissLoadingDialog();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		super.onProcessSuccessResult(request, response);
		// For any template reply, the result list is passed to initTemplateView with this activity
		// as listener. loadFinishCallBackToAct then dismisses the dialog.
		if(request.getActionId() == DeviceSetting.PATROL_RECORD_DETAIL
				|| request.getActionId() == DeviceSetting.CHAO_BIAO_MODEL
				|| request.getActionId() == DeviceSetting.DEVICE_LEDGER
				|| request.getActionId() == OrderRequestSetting.OTHER_SERVICE_FORM_DB){
			//模板数据请求返回，成功则初始化模板视图
			if(response.getResultCode() == 0){
				initTemplateView((ArrayList) response.getResultData(), new TemplateDealTheme(DeviceModelActivity.this, new JallatroPageInterface()),this);
			}else {
				dismissLoadingDialog();
				show(response.getResultDesc());
			}
		}else if(request.getActionId() == DeviceSetting.DEVICE_PLAN_DETAIL){
			// The view is always built from the local store, whether or not the online fetch
			// succeeded; any error message is still shown.
			requestDevicePlanDetailDb();
			if(response.getResultCode() != 0){
				show(response.getResultDesc());
			}
		}else if(request.getActionId() == DeviceSetting.DEVICE_PLAN_SUBMIT){
			dismissLoadingDialog();
			// Warning handling applies only to the inspection origin with a non-zero result code.
			if(response.getResultCode() != 0 && FORM_INSPECTION_DEVICE_LIST.equals(mFrom)){
				// resultData carries the warning flag as an Integer, taken as 0 when it is absent.
				int warFlag = (response.getResultData() != null)?(Integer)response.getResultData():0;
				//预警返回码，弹出预警提示框
				if(999 == response.getResultCode()){
					new JallatroAlertWithDeviceDialog.Builder(DeviceModelActivity.this)
						.title("预警提示")
						.content(response.getResultDesc())
						.lbtn(warFlag == 2 ? "取消" : null)
						.rbtn(warFlag == 2 ? "生成工单" : "我知道了")
						.listener(new OnDailogListener() {
							@Override
							public void onPositiveButton() {
								if(2 == warFlag){
									try {
										setLoadingDialogMessage(R.string.submiting);
										showLoadingDialog();
										JSONObject obj = new JSONObject();
										obj.put("code", "handlerEquipmentOrderBug");
										obj.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
										obj.put("equipmentDtInstId", mEquipmentDtInstId);
										HashMap<String, String> data = new HashMap<String, String>();
										data.put("requestJson", obj.toString());
										processNetAction(DeviceProcessor.getInstance(), DeviceSetting.HANDLE_EQUIPMENT_ORDER_BUG, data);
									} catch (JSONException e) {
										e.printStackTrace();
										dismissLoadingDialog();
									}
								}else{
									backForUpadteUi();
								}
							}
							@Override
							public void onNegativeButton() {
								backForUpadteUi();
							}
						})
						.warFlag(warFlag)
						.isCancelable(false)
						.build()
						.show();
					return;
				}
			}
			// Success and other failures alike show the message and close with RESULT_OK.
			show(response.getResultDesc());
			backForUpadteUi();
		}else if(request.getActionId() == DeviceSetting.CHAO_BIAO_SUBMIT){
			// Meter-reading submit closes only on success, without setting a result. Otherwise the
			// button is re-enabled so the user can retry.
			dismissLoadingDialog();
			show(response.getResultDesc());
			setSubmitBtnEnable(true);
			if(response.getResultCode() == 0){
				finish();
			}
		}else if(request.getActionId() == DeviceSetting.HANDLE_EQUIPMENT_ORDER_BUG){
			// Closes with a result only once the follow-up order request succeeds. On failure the
			// button is re-enabled.
			dismissLoadingDialog();
			show(response.getResultDesc());
			setSubmitBtnEnable(true);
			if(response.getResultCode() == 0){
				backForUpadteUi();
			}
		}else if(request.getActionId() == UploadRequestSetting.SAVE_DEVICE_REPORT_DATA){
			// Reply to queuing the upload rows; on success the screen closes as if the submit had
			// been done.
			dismissLoadingDialog();
			show(response.getResultDesc());
			if(response.getResultCode() == 0){
				backForUpadteUi();
			}
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		// A failed plan fetch falls back to the local read. Every other failure marks the data for
		// the upload queue before the superclass handler runs.
		if(DeviceSetting.DEVICE_PLAN_DETAIL == request.getActionId()){
			requestDevicePlanDetailDb();
		}else{
			mIsNeedSaveToUpload = true;
		}
		super.onProcessFailResult(request, response);
	}

	private void backForUpadteUi() {
		// Hands the id back in extra_data1 with RESULT_OK, so the calling list can update that
		// entry.
		Intent in = new Intent();
		in.putExtra("extra_data1", mEquipmentDtInstId);
		setResult(RESULT_OK, in);
		finish();
	}

	@Override
	protected String getTemplateType() {
		// "device" only for the two editable list origins; null turns off saving in onDestroy.
		return (FORM_INSPECTION_DEVICE_LIST.equals(mFrom) || FORM_READ_DEVICE_LIST.equals(mFrom))?"device":null;
	}

	@Override
	public void loadFinishCallBackToAct(boolean hasView, TemplateViewInfo viewInfo) {
		dismissLoadingDialog();
		// Submit is shown only when dealing is allowed and the template produced fields. With no
		// fields, the empty placeholder shows "暂未填写数据".
		setSubmitBtnVisibility((mCanDeal && hasView)?View.VISIBLE:View.GONE);
		setSubmitBtnEnable(hasView);
		findViewById(R.id.normal_empty).setVisibility(!hasView ? View.VISIBLE : View.GONE);
	}
}
