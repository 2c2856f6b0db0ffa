/*
 * Shows the check standards for fixed scoring in one of two modes, chosen by the type of
 * extra_data1: a work object id with business type "6" loads environment standards, while an
 * IndexInfo loads that index's standards, taken from the object itself when it holds offline data.
 * Both modes fill mStandards, which the adapter reads, through notifyStandardLV. With a task id
 * the online index mode also fetches the photo rate, and the loading dialog stays open until that
 * reply. Offline indexes show a cached-records button that opens RecordListActivity; a RESULT_OK
 * from it reloads the standards, updates the stored photo rate and is passed back to this screen's
 * caller.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.RegularScoreAdapter;
import com.jallatro.task.module.quality.model.CheckStandard;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.provider.TaskIndexsDbAdapter;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

/**
 *<pre>
 * 文件名: RegularScoreActitvity.java 
 * 包    名: com.jallatro.task.module.quality.activity 
 * 描    述: 固定打分
 *</pre>
 */
public class RegularScoreActitvity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private RegularScoreAdapter mScoreAdapter;
	private ArrayList<CheckStandard> mStandards;
	/**
	 * Index whose standards are shown; set only when extra_data1 is an IndexInfo, otherwise null.
	 */
	private IndexInfo mIndex;
	private String mCommunityId;
	private String mBussType;
	private String mCommunityName;
	/**
	 * Preset photo rate from extra_data4, set only for offline indexes; while it is empty
	 * updatePhotoRateText leaves the rate row untouched.
	 */
	private String mPhotoRate;
	/**
	 * Task id from extra_data2, sent with the environment and photo-rate requests and used as the
	 * key for the locally stored current rate.
	 */
	private String mTaskId;
	/**
	 * Work object id kept so the environment list can be requested again after a result.
	 */
	private String mWorkObjectId;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_reguler_score;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 加载控件初始化
		createLoadingDialog(true, R.string.loading);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(false);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(getResources().getDrawable(R.color.common_bg));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		createLoadingDialog(true, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		mStandards = new ArrayList<CheckStandard>();
		mBussType = getIntent().getStringExtra("extra_data3");
		mCommunityId = getIntent().getStringExtra("organ_id");
		boolean isReport = getIntent().getBooleanExtra("is_report", false);
		Intent in = getIntent();
		mCommunityName = in.getStringExtra("extra_from");
		((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(mCommunityName) ? "固定打分" : mCommunityName);
		Bundle extras = in.getExtras();

		// 根据传过来的对象类型进行（固定-环境类标准）判断
		if (extras.get("extra_data1") != null) {
			mTaskId = in.getStringExtra("extra_data2");
			if ((extras.get("extra_data1") instanceof String) && "6".equals(mBussType)) {
				mWorkObjectId = in.getStringExtra("extra_data1");
				// The adapter is bound before the request so the reply only has to fill mStandards
				// and notify it.
				mScoreAdapter = new RegularScoreAdapter(this, mStandards, isReport, mBussType,mCommunityId);
				mListView.setAdapter(mScoreAdapter);
				requestStandardList(mWorkObjectId);
			} else if (extras.get("extra_data1") instanceof IndexInfo) {

				mIndex = (IndexInfo) in.getParcelableExtra("extra_data1");
				// Offline indexes switch the business type to the local value before the adapter
				// is built with it, show the preset photo rate from the intent and reveal the
				// cached-records button.
				if (mIndex.isOffLineData) {
					mBussType = "quality_regular_local";
					mPhotoRate = getIntent().getStringExtra("extra_data4");
					updatePhotoRateText();
					Button rBtn = (Button) findViewById(R.id.RButton);
					rBtn.setText("缓存记录");
					rBtn.setVisibility(View.VISIBLE);
					rBtn.setOnClickListener(this);
				}
				mScoreAdapter = new RegularScoreAdapter(this, mStandards, isReport, mBussType,mCommunityId);
				mListView.setAdapter(mScoreAdapter);

				requestStandardList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {// 返回
			finish();
		} else if (i == R.id.RButton) {
			// Opens the cached records of this index; the button is only made visible for offline
			// indexes, where mIndex is set, and the local-record type makes RecordListActivity
			// query the database and open the scene screen on tap.
			Intent in = new Intent(this, RecordListActivity.class);
			in.putExtra("extra_data1", mIndex.instId);
			in.putExtra("extra_from", "quality_record_local");
			in.putExtra("score_mode", "1");
			in.putExtra("organ_id", mCommunityId);
			// The request code REFRESH_DATA is matched in onActivityResult.
			startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == TaskConstUtil.REFRESH_DATA) {
			 // Reloads the standards in the same mode the screen was opened with.
			 if("6".equals(mBussType)){
			     requestStandardList(mWorkObjectId);
			 }else{
                requestStandardList();			     
			 }
			if (data != null) {
				// RecordListActivity passes on the intent its own child returned, so extra_data1
				// here is that child's boolean, passed as hasPhoto to update the stored current
				// rate for this index and task before the text is redrawn.
				boolean hasPhoto = data.getBooleanExtra("extra_data1", false);
				TaskIndexsDbAdapter.getInstance().updateIndexNowRateByTaskId(mIndex.instId, hasPhoto, mTaskId);
			}
			updatePhotoRateText();
			// Gives this screen a RESULT_OK so its own caller sees it when this screen finishes.
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		if (response.getResultCode() == 0) {
			// With a task id the loading dialog stays up here; it is dismissed by the photo-rate reply.
			if (request.getActionId() == TaskRequestSetting.INDEX_STANDARD_LIST) {
				if (TextUtils.isEmpty(mTaskId)) {
					dismissLoadingDialog();
				}
				requestPhotoRate();
				notifyStandardLV((ArrayList<CheckStandard>) response.getResultData());
			} else if (request.getActionId() == TaskRequestSetting.ENVIRONMENT_STANDARD_LIST) {
				dismissLoadingDialog();
				notifyStandardLV((ArrayList<CheckStandard>) response.getResultData());
			} else if (request.getActionId() == TaskRequestSetting.GET_PHOTO_RATE) {
				dismissLoadingDialog();
				JSONObject data = (JSONObject) response.getResultData();
				// The rate row appears only for a positive photoRate; 0, a missing field or a
				// non-numeric value leaves it hidden.
				if (data != null && data.optInt("photoRate", 0) > 0) {
					findViewById(R.id.photo_rate_ll).setVisibility(View.VISIBLE);
					String photoRate = "预设拍照率：" + data.optString("photoRate") + "%";
					String nowRate = "当前比率：" + data.optString("nowRate") + "%";
					((TextView) findViewById(R.id.photo_rate)).setText(photoRate);
					((TextView) findViewById(R.id.current_rate)).setText(nowRate);
				}
			}
		} else {
			// Any non-zero result code closes the dialog, whatever request it answered, and shows
			// the response's description.
			dismissLoadingDialog();
			show(response.getResultDesc());
		}
	}

	/**
	 * Offline rate display: the preset comes from the intent, while the current rate is read from
	 * the local index table by task id, so it reflects the update made in onActivityResult.
	 */
	private void updatePhotoRateText() {
		if (!TextUtils.isEmpty(mPhotoRate)) {
			findViewById(R.id.photo_rate_ll).setVisibility(View.VISIBLE);
			String nowRate = "当前比率：" + TaskIndexsDbAdapter.getInstance().getNowRateByTaskId(mTaskId) + "%";
			((TextView) findViewById(R.id.photo_rate)).setText("预设拍照率：" + mPhotoRate + "%");
			((TextView) findViewById(R.id.current_rate)).setText(nowRate);
		}
	}

	/**
	 * A null or empty result keeps the previous standards instead of clearing them; the empty view
	 * is attached on the first reply so the placeholder does not show before anything has loaded.
	 */
	private void notifyStandardLV(ArrayList<CheckStandard> standards) {
		if (standards != null && standards.size() > 0) {
			mStandards.clear();
			mStandards.addAll(standards);
			mScoreAdapter.notifyDataSetChanged();
		}
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(findViewById(R.id.normal_empty));
		}
	}

	private void requestStandardList() {
		// Does nothing when no index was passed; offline indexes that carry their standards are
		// shown directly and the adapter is given the index, while all others, offline ones
		// without standards included, are requested from the server by template id and instance
		// id.
		if (mIndex != null) {
			if (mIndex.isOffLineData && mIndex.standards != null) {
				mScoreAdapter.updateIndex(mIndex);
				notifyStandardLV(mIndex.standards);
			} else {
				JSONObject requestData = new JSONObject();
				try {
					requestData.put("indexTempId", mIndex.indexTempId);
					requestData.put("instId", mIndex.instId);
					showLoadingDialog();
					processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.INDEX_STANDARD_LIST, requestData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Environment mode asks for the standards of the work object within the task, and its reply
	 * closes the loading dialog straight away.
	 */
	private void requestStandardList(String workObjectId) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("workObjectId", workObjectId);
			requestData.put("taskId", mTaskId);
			showLoadingDialog();
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ENVIRONMENT_STANDARD_LIST, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestPhotoRate() {
		// Without a task id no request is sent, which is why the index-list reply closes the
		// dialog itself in that case.
		if(!TextUtils.isEmpty(mTaskId)) {
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("taskId", mTaskId);
				processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_PHOTO_RATE, requestData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
