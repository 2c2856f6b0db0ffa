/*
 * Shows one patrol spot's check-item form and lets the user submit it as a spot problem or switch
 * to a quick order report. Setup reads the spot, organ id, writable flag and source from the
 * launching intent. When online it asks the server for the items first; otherwise it loads the
 * form from the local store, and writable forms are reloaded locally after the server call as
 * well. Submitting posts the filled values as JSON. A failed request flips a flag that makes
 * saveUserFillFormData queue upload records instead of a local draft, and leaving a saveable form
 * stores what was entered.
 */
package com.jallatro.order.module.patrol.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.launcher.ARouter;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.action.UploadRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.logic.UploadProcessor;
import com.jallatro.order.module.order.model.UploadDataInfo;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检—巡检点详情内容
 * 
 */
public class PatrolTemplateActivity extends BaseTemplateActivityV2 implements LoadFinishListener {
	/**
	 * Spot being shown, taken from extra_data1. Its patrolInstId and spotInstId form the local key
	 * "patrolInstId#spotInstId" and go with every request. When it is null, initDatas does nothing
	 * more.
	 */
	private PatrolSpotItem mPatrolSpotItem;
	private int mSource;
	/**
	 * From extra_data3. It shows the operate bar and makes the item query continue with the local
	 * form instead of rendering the server result.
	 */
	private boolean mIsWritable;
	/**
	 * Set by onProcessFailResult for any failed request other than the item query. While it is
	 * true, saveUserFillFormData queues upload records instead of a local draft. onDestroy clears
	 * it first.
	 */
	private boolean mIsNeedSaveToUpload = false;

	/**
	 * Falls back to the order community id from CommonPreferences when the intent gives none.
	 */
	private String mOrganId;
	private Button mQuickReport;// 快速上报工单

	@Override
	protected int bindLayoutId() {
		return R.layout.patrol_template_detail;
	}

	@Override
	protected void initSelfContainView() {
		initGroupLinearLayout(R.id.contain);
		((TextView) findViewById(R.id.title)).setText(R.string.patrol_check_item);
		mQuickReport = (Button) findViewById(R.id.quickReport);
		initSubmitBtn(R.id.operate);

		findViewById(R.id.LButton).setOnClickListener(this);
		mQuickReport.setOnClickListener(this);
		((TextView) findViewById(R.id.normal_emptytxt)).setText("暂未填写数据");
	}

	@Override
	protected void initDatas() {
		if (getIntent().getExtras() != null) {
			Bundle data = getIntent().getExtras();
			mPatrolSpotItem = (PatrolSpotItem) data.get("extra_data1");
			mOrganId = data.getString("extra_data2");
			if(mPatrolSpotItem != null) {
				mSource = data.getInt("extra_data4");
				mIsWritable = data.getBoolean("extra_data3");
				// 已跳过的巡检点不保存填写数据
				mIsNeedSaveData = mIsWritable && (mPatrolSpotItem.jumpStatus != 1);
				findViewById(R.id.operateLayout).setVisibility(mIsWritable ? View.VISIBLE : View.GONE);
				// For a skipped spot (jumpStatus 1) in writable mode, saving is off, so the submit
				// button is hidden. Quick report becomes the only action, restyled as a
				// theme-colored button with no icon.
				if(mIsWritable && mPatrolSpotItem.jumpStatus == 1) {
					setSubmitBtnVisibility(View.GONE);
					mQuickReport.setBackgroundColor(ContextCompat.getColor(this, R.color.theme));
					mQuickReport.setCompoundDrawables(null, null, null, null);
					mQuickReport.setTextColor(ContextCompat.getColor(this, R.color.white));
					mQuickReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x32));
				}
				if(TextUtils.isEmpty(mOrganId)) {
					mOrganId = CommonPreferences.getInstance().getOrderCommunityId();
				}
				// Online goes to the server query, whose result continues in
				// onProcessSuccessResult; offline goes straight to the local form.
				if (NetworkUtils.isAvailableInternet(this)) {
					requestTemplateDetailNetData();
				} else {
					requestTemplateDetailData();
				}
			}
		}
	}

	/**
	 * Loads the form from the local store by logicId; for example, patrolInstId P1 and spotInstId
	 * S1 give "P1#S1". canDeal is "1" only when the data may be saved. It is also the fallback
	 * after the server query.
	 */
	@Override
	protected void requestTemplateDetailData() {
		HashMap<String, String> requestData = new HashMap<>();
		requestData.put("logicId", mPatrolSpotItem.patrolInstId + "#" + mPatrolSpotItem.spotInstId);
		requestData.put("type", "patrol");
		requestData.put("canDeal", mIsNeedSaveData?"1":"0");
		processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.OTHER_SERVICE_FORM_DB, requestData);
	}

	private void requestTemplateDetailNetData() {
		// The dialog stays up until a result handler or loadFinishCallBackToAct dismisses it.
		showLoadingDialog();
		HashMap<String, String> requestData = new HashMap<>();
		requestData.put("organId", mOrganId);
		requestData.put("spotInstId", mPatrolSpotItem.spotInstId);
		requestData.put("source", String.valueOf(mSource));
		requestData.put("canDeal", mIsNeedSaveData?"1":"0");
		processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.QUERY_PATROL_CHECK_ITEMS, requestData);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (R.id.operate == v.getId()) {
			if (!isDoubleRequest()) {
				submitDataForTemplate();
			}
		}else if (R.id.quickReport == v.getId()){
			// busi_type 6 opens the order template for input, carrying the whole spot item as
			// other_extra and the resolved organ id.
			ARouter.getInstance().build("/order/order/activity/order_template")
					.withInt("busi_type", 6)
					.withString("extra_menu_name", findString(R.string.order_input_title))
					.withSerializable("other_extra", mPatrolSpotItem)
					.withString("organ_id", mOrganId).navigation(this);
		}else if (R.id.LButton == v.getId()){
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the upload flag first means closing the screen always stores a local draft,
		// even after a failed submit.
		if (mIsNeedSaveData) {
			mIsNeedSaveToUpload = false;
			saveUserFillFormData();
		}
	}

	@Override
	protected boolean beforeSubmitDataForTemplate() {
		// The dialog is made non-cancelable before the submit request starts.
		setLoadingDialogMessage(R.string.submiting);
		setLoadingDialogCanelable(false);
		showLoadingDialog();
		return true;
	}

	@Override
	protected void requestSubmitTemplate(JSONArray userInputJson) {
		// The fixed upload records in saveUserFillFormData use these same keys, with each filled
		// field grouped under variables.
		mRequestData = new JSONObject();
		try {
			mRequestData.put("spotInstId", mPatrolSpotItem.spotInstId);
			mRequestData.put("organId", mOrganId);
			mRequestData.put("patrolInstId", mPatrolSpotItem.patrolInstId);
			mRequestData.put("userId", UserInfoPreferences.getInstance().getUserId());
			mRequestData.put("variables", userInputJson);
			processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.SAVE_SPOT_PROBLEM, mRequestData.toString());
		} catch (JSONException e) {
			// No request was sent, so the dialog is dismissed here because no result handler will
			// end it.
			e.printStackTrace();
			dismissLoadingDialog();
		}
	}

	@Override
	protected void saveUserFillFormData() {
		List<CommonInputDataInfo> userData = getUserFillFormData();
		// Nothing is stored without both ids and at least one filled field. In that case only the
		// upload path reports a failure, and the dialog is dismissed either way.
		if (mPatrolSpotItem != null && !TextUtils.isEmpty(mPatrolSpotItem.patrolInstId) && !TextUtils.isEmpty(mPatrolSpotItem.spotInstId) && (userData != null && userData.size() > 0)) {
			// No dialog is shown while the activity is finishing, as on the onDestroy path.
			if (!isFinishing()) {
				setLoadingDialogMessage(R.string.saving_offline_data);
				showLoadingDialog();
			}
			String orderId = CommonPreferences.getInstance().getOrderId();
			String logicId = mPatrolSpotItem.patrolInstId + "#" + mPatrolSpotItem.spotInstId;
			if (!mIsNeedSaveToUpload) {
				HashMap<String, Object> requestData = new HashMap<>();
				requestData.put("type", getTemplateType());
				requestData.put("logicId", logicId);
				requestData.put("orderId", orderId);
				requestData.put("userData", userData);
				processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.SAVE_USERDATA_FOR_OTHER_SERVICE, requestData);
			} else {
				// Upload path: four fixed records, then one record per field tagged with the group
				// "variables". For example, three filled fields make seven records, all with type
				// "PATROL_SPOT_PRBLEM" and the same logicId.
				ArrayList<UploadDataInfo> uploadData = new ArrayList<>();
				uploadData.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_PRBLEM", "spotInstId", mPatrolSpotItem.spotInstId, 0));
				uploadData.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_PRBLEM", "patrolInstId", mPatrolSpotItem.patrolInstId, 0));
				uploadData.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_PRBLEM", "organId", mOrganId, 0));
				uploadData.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_PRBLEM", "userId", UserInfoPreferences.getInstance().getUserId(), 0));
				for (CommonInputDataInfo item : userData) {
					uploadData.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_PRBLEM", item.attrInstId, item.attrValue, item.dataType, 0, "variables"));
				}
				processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.SAVE_PATROL_REPORT_DATA, uploadData);
			}
		} else {
			if (mIsNeedSaveToUpload) {
				show(R.string.upload_fail_please_reply);
			}
			dismissLoadingDialog();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		super.onProcessSuccessResult(request, response);

		// A writable spot always continues with the local form, whatever the result code; only a
		// read-only spot with code 0 renders the server list directly. A non-zero code also shows
		// the server message, so for a writable spot the local load still runs after it.
		if (PatrolRequestSetting.QUERY_PATROL_CHECK_ITEMS == request.getActionId()) {
			if (mIsWritable) {
				requestTemplateDetailData();
			} else if (response.getResultCode() == 0) {
				dismissLoadingDialog();
				initTemplateView((ArrayList) response.getResultData(), new TemplateDealTheme(this, new JallatroPageInterface()), this);
			}
			if (response.getResultCode() != 0) {
				dismissLoadingDialog();
				show(response.getResultDesc());
			}
		} else if (OrderRequestSetting.OTHER_SERVICE_FORM_DB == request.getActionId()) {
			if (response.getResultCode() == 0) {
					// On success the dialog is left for loadFinishCallBackToAct to dismiss.
					initTemplateView((ArrayList) response.getResultData(), new TemplateDealTheme(this, new JallatroPageInterface()), this);
			} else {
				dismissLoadingDialog();
				show(response.getResultDesc());
			}
		} else if (PatrolRequestSetting.SAVE_SPOT_PROBLEM == request.getActionId()) {
			// The online submit and the queued upload end the same way: the message is shown, the
			// button is re-enabled, and the screen closes only on code 0.
			dismissLoadingDialog();
			show(response.getResultDesc());
			setSubmitBtnEnable(true);
			if (response.getResultCode() == 0) {
				finish();
			}
		} else if (UploadRequestSetting.SAVE_PATROL_REPORT_DATA == request.getActionId()) {
			dismissLoadingDialog();
			show(response.getResultDesc());
			setSubmitBtnEnable(true);
			if (response.getResultCode() == 0) {
				finish();
			}
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		// A failed item query falls back to the local form; any other failure marks the next save
		// as an upload.
		if (PatrolRequestSetting.QUERY_PATROL_CHECK_ITEMS == request.getActionId()) {
			requestTemplateDetailData();
		} else {
			mIsNeedSaveToUpload = true;
		}
		super.onProcessFailResult(request, response);
	}

	@Override
	protected String getTemplateType() {
		// Also used as the type of local drafts, matching the "patrol" type used when reading them
		// back in requestTemplateDetailData.
		return "patrol";
	}

	@Override
	public void loadFinishCallBackToAct(boolean hasView, TemplateViewInfo info) {
		dismissLoadingDialog();
		// Submit appears only when the template produced views and the data may be saved. The
		// empty placeholder shows when there are no views.
		setSubmitBtnVisibility(hasView && mIsNeedSaveData? View.VISIBLE: View.GONE);
		findViewById(R.id.normal_empty).setVisibility(!hasView ? View.VISIBLE : View.GONE);
	}
}
