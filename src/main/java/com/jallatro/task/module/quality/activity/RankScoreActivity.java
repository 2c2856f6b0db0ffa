/*
 * Shows one quality index's details and lets the user give it a rank. The index comes either as an
 * offline copy in the intent or as a server detail fetched by instId. Both paths end in
 * updateIndexData. Tapping rank opens SubmitRankActivity. On return, an offline index saves the
 * rank locally through SAVE_INDEX_RANK_RESULT, while an online one either closes or reloads its
 * detail. The isReport flag from the intent hides the rank button and changes which record screen
 * the right title button opens.
 */
package com.jallatro.task.module.quality.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.RankStandardAdapter;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.provider.TaskIndexsDbAdapter;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

public class RankScoreActivity extends BaseActivity implements View.OnClickListener{
	private InputFormView indexCode,pro,classific,score,indexName,require;
	private TextView result;
	private NoScrollListView standardLv;
	private Button rank;
	private RankStandardAdapter standardAdapter;
	/**
	 * The index on screen. updateIndexData replaces it with each loaded detail, so later intents
	 * and the local save read the latest copy.
	 */
	private IndexInfo mIndex;
	private String mTaskId;
	/**
	 * Read from the "is_report" extra and defaults to false; it decides the button labels,
	 * visibility and result alignment.
	 */
	private boolean isReport;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_rank_score;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// This dialog is created once here, shown by requestIndexDetail and dismissed when the
		// callback arrives.
		createLoadingDialog(true, R.string.loading);
		((TextView) findViewById(R.id.title)).setText("指标详情");
		indexCode=(InputFormView)findViewById(R.id.index_code);
		pro=(InputFormView)findViewById(R.id.pro);
		classific=(InputFormView)findViewById(R.id.classific);
		indexName=(InputFormView)findViewById(R.id.index_name);
		score=(InputFormView)findViewById(R.id.score);
		require=(InputFormView)findViewById(R.id.require);
		result=(TextView)findViewById(R.id.result);
		standardLv=(NoScrollListView)findViewById(R.id.listview);
		rank=(Button)findViewById(R.id.rank);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		rank.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		mIndex=(IndexInfo)getIntent().getParcelableExtra("extra_data1");
		// This task id is used when the local index table is updated after a record screen
		// returns.
		mTaskId = getIntent().getStringExtra("extra_data2");
    	isReport=getIntent().getBooleanExtra("is_report", false);
    	Button rBtn=(Button)findViewById(R.id.RButton);
    	rBtn.setVisibility(View.VISIBLE);
    	rBtn.setOnClickListener(this);
    	Button eBtn=(Button)findViewById(R.id.EButton);
    	eBtn.setOnClickListener(this);
    	// In report mode the right button opens the record list. Otherwise it shows an icon and
    	// the extra button is labelled for cached records.
    	if(isReport){
    		rBtn.setText("记录清单");
    	}else{
    		rBtn.setCompoundDrawablesWithIntrinsicBounds(findDrawable(R.drawable.icon_qiandao_top), null, null, null);
    		eBtn.setText("缓存记录");
    	}
    	
		// Offline data already carries the full detail, so it is shown at once, and only then can
		// the cached-records button appear. Online data is fetched by instId. If the extra is
		// missing, nothing is loaded.
		if(mIndex!=null){
			if(mIndex.isOffLineData){
				updateIndexData(mIndex);
				if(!isReport){
					eBtn.setVisibility(View.VISIBLE);
				}
			}else{
				requestIndexDetail();
			}
		}
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		 dismissLoadingDialog();
         // Callbacks are routed by action id. A detail reply is applied only when its data really
         // is an IndexInfo.
         if (request.getActionId() == TaskRequestSetting.QUERY_ASSESS_DETAIL) {
         	if (response.getResultCode() == 0) {
         		if(response.getResultData()!=null && response.getResultData() instanceof IndexInfo){
         			updateIndexData((IndexInfo)response.getResultData());
         		}
         	} else {
         		show(response.getResultDesc());
         	}
         }else if (request.getActionId() == TaskRequestSetting.SAVE_INDEX_RANK_RESULT){
         	if (response.getResultCode() == 0) {
         		show("已本地保存评级结果");
         		setResult(Activity.RESULT_OK);
         		rank.setVisibility(isReport?View.GONE:View.VISIBLE);
         		result.setVisibility(View.VISIBLE);
         		rank.setText("变更");
         		ArrayList<String> rankInfo=(ArrayList<String>)request.getRequestData();
         		mIndex.rankId=rankInfo.get(0);
         		String rankName=rankInfo.get(1);
         		result.setText("评级为："+rankName);
         	}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and so is a screen with no index.
        if(Activity.RESULT_OK != resultCode || mIndex==null){
        	return;
        }
        // REFRESH_DATA is shared by the record screens. The returned flag is stored in the local index
        // table for this instId and task.
        if(TaskConstUtil.REFRESH_DATA == requestCode){
        	// Passes OK back to the launching screen so it can refresh too.
        	setResult(Activity.RESULT_OK);
        	if(null != data){
        		boolean hasPhoto = data.getBooleanExtra("extra_data1", false);
        		TaskIndexsDbAdapter.getInstance().updateIndexNowRateByTaskId(mIndex.instId,hasPhoto,mTaskId);
        	}
        }else if(SubmitRankActivity.SUBMIT_RANK==requestCode){
        	// An offline rank is stored locally from the returned extras. For an online index, a
        	// first rating (no previous rankName) closes the screen, while changing an existing
        	// rating reloads the detail.
        	if(mIndex.isOffLineData){
        		saveIndexRank(data);
        	}else{
	        	setResult(Activity.RESULT_OK);
	        	if(TextUtils.isEmpty(mIndex.rankName)){
	        		finish();
	        	}else{
	        		requestIndexDetail();
	        	}
        	}
        }
    }
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {
			finish();

		} else if (i == R.id.RButton && mIndex != null) {
			if(isReport){
				Intent in = new Intent(this, RecordListActivity.class);
				in.putExtra("extra_data1", mIndex.instId);
				in.putExtra("extra_from","4");
				in.putExtra("organ_id", mIndex.communityId);
		        startActivityForResult(in,TaskConstUtil.REFRESH_DATA);
			}else{
				Intent in = new Intent(this, SceneRecordActivity.class);
				in.putExtra("extra_data1", mIndex.instId);
				in.putExtra("score_mode", "3");
				if(mIndex.isOffLineData){
					in.putExtra("extra_from", "quality_rank_local");
				}else{
					in.putExtra("extra_from", "4");
				}
				in.putExtra("organ_id", mIndex.communityId);
                startActivityForResult(in,TaskConstUtil.REFRESH_DATA);
			}
	
		}else if(i == R.id.EButton){
			Intent in = new Intent(this, RecordListActivity.class);
			in.putExtra("extra_data1", mIndex.instId);
			in.putExtra("extra_data3", mIndex);
			in.putExtra("extra_from","quality_record_local");
			in.putExtra("organ_id", mIndex.communityId);
            startActivityForResult(in,TaskConstUtil.REFRESH_DATA);
		}else if(i == R.id.rank){
			// Sends the current rankId and the offline flag; the chosen rank comes back under
			// SUBMIT_RANK.
			Intent in = new Intent(this, SubmitRankActivity.class);
			in.putExtra("extra_data1", mIndex.instId);
			in.putExtra("extra_data2", mIndex.rankId);
			in.putExtra("extra_data3", mIndex.isOffLineData);
			in.putExtra("organ_id", mIndex.communityId);
    		startActivityForResult(in,SubmitRankActivity.SUBMIT_RANK);
		}
	}
	
	/**
	 * A null info is ignored. The standards adapter is built once, with the extraFrom, community
	 * and index of the first call; later calls only swap its data.
	 */
	private void updateIndexData(IndexInfo info) {
		if(info!=null){
			mIndex=info;
			indexCode.updateContentTvTxtValue(info.indexCode);
			pro.updateContentTvTxtValue(info.proName);
			classific.updateContentTvTxtValue(info.classificName);
			indexName.updateContentTvTxtValue(info.checkIndex);
			score.updateContentTvTxtValue(info.indexScore);
			require.updateContentTvTxtValue(info.checkReq);
			if (info.standards != null && info.standards.size() > 0) {
				if(standardAdapter==null){
					String extraFrom = mIndex.isOffLineData?"quality_rank_local":"4";
					standardAdapter = new RankStandardAdapter(this, info.standards,isReport,extraFrom,mIndex.communityId,mIndex);
				}else{
					standardAdapter.updateData(info.standards);
				}
				standardLv.setAdapter(standardAdapter);
			}
			if(isReport){
				rank.setVisibility(View.GONE);
				result.setGravity(Gravity.CENTER);
			}else{
				rank.setVisibility(View.VISIBLE);
				result.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			// Both the local id and the local name must be present. Copying them into rankId and
			// rankName makes the display and the next SubmitRankActivity use the local rating.
			if(!TextUtils.isEmpty(info.rankNameL) && !TextUtils.isEmpty(info.rankIdL)){//--优先使用本地保存评级
				info.rankId=info.rankIdL;
				info.rankName=info.rankNameL;
			}
			// Without a rank name the result line is hidden and the button asks for a rating; with
			// one, the button offers to change it.
			if(TextUtils.isEmpty(info.rankName)){
				result.setVisibility(View.GONE);
				rank.setText("填写评级");
			}else{
				result.setVisibility(View.VISIBLE);
				rank.setText("变更");
			}
			result.setText("评级为："+info.rankName);
		}
	}

	private void requestIndexDetail(){
		// Only instId is sent. The loading dialog is shown after the request is dispatched, so a
		// JSON failure is just logged and no dialog appears.
		JSONObject requestData=new JSONObject();
		try {
			requestData.put("instId", mIndex.instId);
			processNetAction(TaskProcessor.getInstance(),
					TaskRequestSetting.QUERY_ASSESS_DETAIL, requestData);
			showLoadingDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 本地保存指标评级
     */
    private void saveIndexRank(Intent data){
        // A null result saves nothing. The list order is rankId, rankName, instId, then the task
        // id from the launching intent; the success callback depends on the first two positions.
        if(data != null){
            String rankId = data.getStringExtra("extra_data1");
            String rankName = data.getStringExtra("extra_data2");
            ArrayList<String> list=new ArrayList<String>();
            list.add(rankId);
            list.add(rankName);
            list.add(mIndex.instId);
            list.add(getIntent().getStringExtra("extra_data2"));
            processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.SAVE_INDEX_RANK_RESULT, list);
        }
    }
    
	
}
