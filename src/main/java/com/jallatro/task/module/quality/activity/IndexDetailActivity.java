/*
 * Shows the details of one inspection item that arrives as an IndexInfo parcel in the intent
 * extras. Offline items are rendered straight away; online items are first fetched by instId, and
 * the response replaces mIndex before handleIndexUi fills the views. The click handlers open the
 * record list, scene recording or order screens, or request service templates to create a work
 * order. When a launched screen returns RESULT_OK, the data is loaded again and the result is
 * passed back up with the item's instId added.
 */
package com.jallatro.task.module.quality.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.launcher.ARouter;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.ImageFormView;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.StandardAdapter;
import com.jallatro.task.module.quality.model.CheckStandard;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

public class IndexDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView indexCode;
    private TextView pro;
    private TextView classific;
    private TextView indexName;
    private TextView score;
    private TextView require;
    private TextView result;
    private TextView createTime;
    private TextView remark;
    private TextView orderId;
    /**
     * The item being shown. It starts as the intent parcel and is replaced by the server's
     * IndexInfo once the detail request succeeds.
     */
    private IndexInfo mIndex;
    private NoScrollListView standardLv;
    /**
     * Backing list for mStandardAdapter. handleIndexUi appends to it, and initDatas replaces it
     * with a fresh list on every load.
     */
    private ArrayList<CheckStandard> standards;
    private StandardAdapter mStandardAdapter;   
    private ImageFormView mImgFv;
    /**
     * When true, the go_to_record entry is hidden.
     */
    private boolean isReport;
    /**
     * Allows the create-order button to be shown for a failed item that has no order yet.
     */
    private boolean canEditQuality;
	@Override
	protected int bindLayoutId() {
		return R.layout.task_index_detail;
	}
    

	@Override
	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.title)).setText("检查内容");
		indexCode = (TextView)findViewById(R.id.index_code);
        pro = (TextView)findViewById(R.id.pro);
        classific = (TextView)findViewById(R.id.classific);
        indexName = (TextView)findViewById(R.id.index_name);
        score = (TextView)findViewById(R.id.score);
        require = (TextView)findViewById(R.id.require);
        result = (TextView)findViewById(R.id.result);
        createTime = (TextView)findViewById(R.id.time);
        remark = (TextView)findViewById(R.id.remark);
        orderId = (TextView)findViewById(R.id.order_id);
        standardLv = (NoScrollListView)findViewById(R.id.listview);
        mImgFv = (ImageFormView)findViewById(R.id.add_file_imgFv);
        // The dialog is only created here; the request methods show it, and onProcessSuccessResult
        // dismisses it.
        createLoadingDialog(true, R.string.loading);
		mIndex = getIntent().getParcelableExtra("extra_data1");
	    // Defaults to false, so without this extra the create-order button never appears.
	    canEditQuality = getIntent().getBooleanExtra("extra_data2", false);
	    isReport = getIntent().getBooleanExtra("is_report", false);
		
		mImgFv.setOtherRelativeUrl(new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE,null).getUrl());
		mImgFv.setDefaultRelativeUrl(FusionConfig.IMAGE_URL);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		// This relies on isReport having already been read from the intent in initViews.
		findViewById(R.id.go_to_record).setVisibility(isReport ? View.GONE : View.VISIBLE);
		findViewById(R.id.go_to_record).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// A new list and adapter are built on each call, so reloading after onActivityResult does
		// not repeat the standards appended by an earlier handleIndexUi.
		standards = new ArrayList<CheckStandard>();
        mStandardAdapter = new StandardAdapter(IndexDetailActivity.this, standards);
        standardLv.setAdapter(mStandardAdapter);
        // A missing parcel leaves every field empty and sends no request.
        if(mIndex!=null){
			// Offline items are rendered from the parcel as is and get an extra button that opens
			// the locally cached records.
			if(mIndex.isOffLineData){
				Button rBtn = (Button)findViewById(R.id.RButton);
				rBtn.setText("缓存记录");
				rBtn.setVisibility(View.VISIBLE);
				rBtn.setOnClickListener(this);
				handleIndexUi();
			}else{
				requestInspectDetail();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.LButton) {
            finish();			
		} else if (viewId == R.id.RButton) {
			Intent in = new Intent(IndexDetailActivity.this,RecordListActivity.class);
			in.putExtra("extra_data1", mIndex.instId);
			in.putExtra("extra_from", "quality_record_local");
			in.putExtra("extra_data3", mIndex);
			in.putExtra("organ_id", mIndex.communityId);
			in.putExtra("score_mode", getIntent().getStringExtra("score_mode"));
			startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
		} else if (viewId == R.id.go_to_record) {
			Intent intent = new Intent(this,SceneRecordActivity.class);
            intent.putExtra("extra_data1", mIndex.instId);
            // indexScore must parse as a number; for example "5" is sent as 5.0.
            intent.putExtra("extra_data2", Double.parseDouble(mIndex.indexScore));
            String scoreMode = getIntent().getStringExtra("score_mode");
            // Offline items pick their source from score_mode: "1" gives quality_regular_local,
            // and any other value, including null, gives quality_free_local. Online items always
            // use "4".
            if(mIndex.isOffLineData){
            	if ("1".equals(scoreMode)) {
            		intent.putExtra("extra_from", "quality_regular_local");
				} else {
					intent.putExtra("extra_from", "quality_free_local");
				}
            }else {
            	intent.putExtra("extra_from", "4");
			}
            intent.putExtra("score_mode", scoreMode);
            intent.putExtra("organ_id", mIndex.communityId);
            startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
		} else if (viewId == R.id.order_id) {
			// Only reachable when orderId is set, because handleIndexUi attaches this listener
			// only in that branch.
			ARouter.getInstance().build("/order/order/activity/order_info")
			        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	                		Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.withString("extra_data1", mIndex.orderId)
					.withString("extra_data2", mIndex.communityId)
					.withInt("extra_data3", 1)
					.withInt("extra_data4", 3)
					.navigation(this);
		} else if (viewId == R.id.order) {
			requestOrderServices();
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both screens launched here use REFRESH_DATA, so any successful return reloads the item.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TaskConstUtil.REFRESH_DATA:
				initDatas();
				if(data!=null){
					// Adds this item's instId to the returned data so the caller can tell which
					// item changed; a null data intent is forwarded without it.
					data.putExtra("extra_data2", mIndex.instId);
				}
				setResult(Activity.RESULT_OK,data);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// The dialog is dismissed for every successful callback, whatever the action.
		dismissLoadingDialog();
		// The detail and assessment queries are handled alike; a payload that is not an IndexInfo
		// is ignored without a message.
		if(request.getActionId() == TaskRequestSetting.INDEX_STANDARD_DETAIL
				||request.getActionId() == TaskRequestSetting.QUERY_ASSESS_DETAIL) {
			if(response.getResultCode() == 0) {
				if(response.getResultData()!=null && response.getResultData() instanceof IndexInfo){
					mIndex = (IndexInfo)response.getResultData();
					handleIndexUi();
				}
			} else {
				show(response.getResultDesc());
			}
		}else if(request.getActionId() == TaskRequestSetting.QUERY_SERVICE_LIST ||request.getActionId() == TaskRequestSetting.QUERY_SERVICE_LIST_LOCAL){
		    if(response.getResultCode() == 0) {
		    	if(response.getResultData()!=null && response.getResultData() instanceof ServiceTemplateInfoV2){
					ServiceTemplateInfoV2 item=(ServiceTemplateInfoV2)response.getResultData();
					// A template without an instance id ends the flow without a message.
					if(TextUtils.isEmpty(item.templateInstId)){
						return;
					}
					if(!NavigateUtil.isSupportOrderType(item.categoryId)){
						show(R.string.order_create_cannot_support);
						return;
					}
					Bundle extras = new Bundle();
	        	    // 常规检查扣分ID
	        	    extras.putString("other_extra", mIndex.instId);
	        	    extras.putString("organ_id", mIndex.communityId);
					// Mode 3 is used for offline items and mode 2 for online ones; the extras tie
					// the new order to this item's instId and community.
					OrderOperUtil.jumpIntoCreateOrderActivity(this, item, extras, mIndex.isOffLineData?3:2);
				}
		    }else{
		    	show(response.getResultDesc());
		    }
		}
	}
	 /**
	  * Fills the views from mIndex. The result section is hidden in every case. Extra rows appear
	  * only when instState is "2" and checkResult is "2": the deduction, the order row and the
	  * attached images.
	  */
	 private void handleIndexUi() {
		    indexCode.setText(mIndex.indexCode);
	        pro.setText(mIndex.proName);
	        classific.setText(mIndex.classificName);
	        score.setText(mIndex.indexScore);
	        indexName.setText(mIndex.checkIndex);
	        require.setText(mIndex.checkReq);
	        result.setText(mIndex.checkResultName);
	        createTime.setText(mIndex.modDate);
	        remark.setText(mIndex.remark);
	        
	        // The standards block stays hidden when the list is null or empty.
	        if (mIndex.standards != null && mIndex.standards.size() > 0) {
	        	standards.addAll(mIndex.standards);
	        	mStandardAdapter.notifyDataSetChanged();
	        	findViewById(R.id.standards).setVisibility(View.VISIBLE);
			}
	        
	        if("2".equals(mIndex.instState)){	
	            findViewById(R.id.resultll).setVisibility(View.GONE);
	            if("2".equals(mIndex.checkResult)){
	            	result.setTextColor(getResources().getColor(R.color.red));
		            findViewById(R.id.subll).setVisibility(View.VISIBLE);
		            findViewById(R.id.orderll).setVisibility(View.VISIBLE);
		            ((TextView)findViewById(R.id.subscore)).setText(mIndex.subScore);
		            // The create-order button appears only when no order exists and editing is
		            // allowed. Otherwise the order id is shown as a clickable link, even when it
		            // is empty.
		            if(TextUtils.isEmpty(mIndex.orderId) && canEditQuality){
		            	findViewById(R.id.order).setOnClickListener(this);
		                findViewById(R.id.order).setVisibility(View.VISIBLE);
		            }else{
		            	orderId.setText(mIndex.orderId);
		            	orderId.setTextColor(Color.parseColor("#0268B3"));
		            	orderId.setOnClickListener(this);
		                findViewById(R.id.order).setVisibility(View.GONE);
		            }
		            // A null fileIds hides the image form completely.
		            if(mIndex.fileIds!=null){
		            	mImgFv.setVisibility(View.VISIBLE);
		            	mImgFv.coverShowImgDatas(mIndex.fileIds);
		            }else{
		            	mImgFv.setVisibility(View.GONE);
		            }		            
	            }else{
	            	findViewById(R.id.subll).setVisibility(View.GONE);
		            findViewById(R.id.orderll).setVisibility(View.GONE);
		            findViewById(R.id.order).setVisibility(View.GONE);
	            }	            
	        }else{
	        	findViewById(R.id.resultll).setVisibility(View.GONE);
	        }
	}
	
	
	 /**
   	 * 根据ID获取此项检查的详细信息
   	 */
	private void requestInspectDetail() {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("instId", mIndex.instId);
			// The loading dialog is shown only after processNetAction returns; a JSONException
			// from put skips both the request and the dialog.
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_ASSESS_DETAIL, requestData);
			showLoadingDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    /**
     * 获取可以开通的工单列表
     */
    private void requestOrderServices() {
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("templateDifId", "110001");
        // The reply arrives in the QUERY_SERVICE_LIST branch of onProcessSuccessResult.
        processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SERVICE_LIST, new JSONObject(requestData).toString());
    }

}
