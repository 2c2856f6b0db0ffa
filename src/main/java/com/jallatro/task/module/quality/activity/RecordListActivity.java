/*
 * Shows a paged list of scoring records for one instance, loaded from the server or from the local
 * database depending on the business type passed in the intent. initDatas reads the extras, sends
 * the first request and binds the adapter to mRecordInfoList. Replies arrive in
 * onProcessSuccessResult, which fills that shared list and advances mPageNo. Pull-down resets to
 * page one, pull-up asks for the next page, and offline types turn both gestures off. Tapping a
 * row opens a detail or scene screen, and a RESULT_OK from it triggers a refresh and is passed
 * back to this screen's caller.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.RecordListAdapter;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.model.RecordInfo;
import com.jallatro.task.module.quality.model.RecordListInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<pre>
 * 文件名: RecordListActivity.java
 * 包   名: com.jallatro.task.module.quality.activity
 * 描   述: 打分记录列表
 *</pre>
 */
public class RecordListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	/** listview */
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/** title */
	private TextView mTitleTxt;
	/** Adapter */
	private RecordListAdapter mRecordListAdapter;
	private List<RecordInfo> mRecordInfoList;
	/** 相关数据 */
	private String mInstId;
	private String mStandardId;
	private String mBussType;
	private String mTitle;
	/**
	 * Page number sent with the next request; it only advances after a server page that had
	 * records, e.g. page 1 with 10 records makes it 2, while an empty page 2 leaves it at 2 so the
	 * next pull-up asks for page 2 again.
	 */
	private int mPageNo = 1;//默认为第一页
	/**
	 * Request code used for the detail and scene screens; onActivityResult starts a list refresh
	 * only for this code.
	 */
	public static final int NEED_REFRESH = 1000;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_record_list;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void initViews(Bundle savedInstanceState) {
		mTitleTxt = (TextView)findViewById(R.id.title);
		mTitle = getString(R.string.task_record_list);
		mTitleTxt.setText(mTitle);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.refresh_listview);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(getResources().getDrawable(R.color.common_bg));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
		createLoadingDialog(true, R.string.loading);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		findViewById(R.id.LButton).setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageNo = 1;
				requestData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData();
			}
		});
	}

	@Override
	protected void initDatas() {
		getBundleData();
		requestData();
		mRecordInfoList = new ArrayList<RecordInfo>();
		mRecordListAdapter = new RecordListAdapter(this, mRecordInfoList, mBussType);
		mListView.setAdapter(mRecordListAdapter);
		mRecordListAdapter.notifyDataSetChanged();
	}

	/**
	 *<pre>
	 * 获取数据
	 *</pre>
	 */
	private void getBundleData() {
		// Offline types read their records from the local database in one query, so both pull
		// gestures are switched off; without extras every field stays null and the paged server
		// list is requested.
		if(getIntent().getExtras() != null) {
			mInstId = getIntent().getExtras().getString("extra_data1");
			mStandardId = getIntent().getExtras().getString("extra_data2");
			mBussType = getIntent().getStringExtra("extra_from");
			//离线
			if("quality_regular_local".equals(mBussType) || 
					"quality_free_local".equals(mBussType) || 
					"quality_record_local".equals(mBussType)) {
				mPullToRefreshListView.setPullRefreshEnabled(false);
				mPullToRefreshListView.setPullLoadEnabled(false);
			}
		}
	}

	/**
	 *<pre>
	 * 请求数据
	 *</pre>
	 */
	private void requestData() {
		showLoadingDialog();
		JSONObject requestData = new JSONObject();
		try {
			// Pages are fixed at 10 rows; the same body, with its paging fields, is also handed to
			// the local database queries.
			requestData.put("pageLength", "10");
			requestData.put("pageNo", mPageNo);
			// Business type "6" asks for environment records keyed by standardInstId only; every
			// other type sends instId plus standardId and goes to one of two database queries or
			// to the paged server list.
			if("6".equals(mBussType)) {
				requestData.put("standardInstId", mInstId);
				processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ENVIRONMENT_RECORD_LIST, requestData);
			}else {
				requestData.put("instId", mInstId);
				requestData.put("standardId", mStandardId);
				if("quality_regular_local".equals(mBussType) || 
						"quality_free_local".equals(mBussType)) {
					processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_RECORD_LIST_DB, requestData);
				}else if("quality_record_local".equals(mBussType)) {
					// Cached records replace the default title, and the count suffix added when
					// the reply arrives is appended to this text.
					mTitle = "缓存记录";
					mTitleTxt.setText(mTitle);
					processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_LOCAL_RECORDS_DB, requestData);
				}else {
					processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_RECORD_PAGE_LIST, requestData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The organ id is copied from this screen's own intent in every branch so the next screen
		// gets the same organisation id.
		Intent intent = new Intent(this, RecordDetailActivity.class);
		intent.putExtra("organ_id", getIntent().getStringExtra("organ_id"));
		if("quality_regular_local".equals(mBussType) || 
				"quality_free_local".equals(mBussType)) {
			// Local regular or free records are passed whole as Parcelable and opened without
			// asking for a result, so returning from them never refreshes this list.
			intent.putExtra("extra_data2", (Parcelable)mRecordInfoList.get(position));
			intent.putExtra("extra_from", mBussType);
			startActivity(intent);
		}else if("quality_record_local".equals(mBussType)){
			// Cached records open the scene screen instead, passing the record as Serializable
			// plus the score mode from this screen's intent, and a RESULT_OK from it reloads the
			// list.
			intent = new Intent(this, SceneRecordActivity.class);
			intent.putExtra("organ_id", getIntent().getStringExtra("organ_id"));
			intent.putExtra("extra_from", mBussType);
			intent.putExtra("score_mode", getIntent().getStringExtra("score_mode"));
			intent.putExtra("extra_data3", (Serializable)mRecordInfoList.get(position));
			startActivityForResult(intent, NEED_REFRESH);
		}else {
			// Server records pass only their recordId; a RESULT_OK from the detail screen reloads
			// the list.
			String recordId = mRecordInfoList.get(position).recordId;
			intent.putExtra("extra_data1", recordId);
			intent.putExtra("extra_from", mBussType);
			startActivityForResult(intent, NEED_REFRESH);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.LButton) {
			finish();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		if(mListView.getEmptyView() == null) {
			mListView.setEmptyView(findViewById(R.id.normal_empty));
		}
		// A first-page reply, whether from pull-down, the initial load or a local query, replaces
		// the list and ends both refresh indicators; later pages only end the pull-up indicator
		// and append.
		if(mPageNo == 1) {
			mRecordInfoList.clear();
			mPullToRefreshListView.onPullDownRefreshComplete();
			mPullToRefreshListView.onPullUpRefreshComplete();
		}else {
			mPullToRefreshListView.onPullUpRefreshComplete();
		}
		if(response.getResultCode() == 0) {
			if(request.getActionId() == TaskRequestSetting.QUERY_RECORD_PAGE_LIST || 
					request.getActionId() == TaskRequestSetting.ENVIRONMENT_RECORD_LIST) {
				if(response.getResultData() != null) {
					RecordListInfo recordListInfo = (RecordListInfo) response.getResultData();
					if(recordListInfo != null) {
						// The title shows totalCount rather than the number of rows loaded so far,
						// e.g. "(23)" with 10 rows on screen, and keeps its previous text when the
						// count is 0.
						if(recordListInfo.totalCount > 0) {
							mTitleTxt.setText(mTitle + "("+recordListInfo.totalCount+")");
						}
						if(recordListInfo.recordInfos != null && recordListInfo.recordInfos.size() > 0) {
							mRecordInfoList.addAll(recordListInfo.recordInfos);
							mRecordListAdapter.notifyDataSetChanged();
							mPageNo++;
						}
					}
				}
			}else if(request.getActionId() == TaskRequestSetting.QUERY_RECORD_LIST_DB 
			        || request.getActionId() == TaskRequestSetting.QUERY_LOCAL_RECORDS_DB) {
				if(response.getResultData() != null) {
					ArrayList<RecordInfo> list = (ArrayList<RecordInfo>)response.getResultData();
					// The IndexInfo passed in extra_data3, when present, is attached to every
					// record so that the adapter and the screens opened from a row receive it with
					// the record.
					IndexInfo indexInfo = getIntent().getParcelableExtra("extra_data3");
					if(indexInfo != null) {
						for(RecordInfo record : list) {
							record.indexInfo = indexInfo;
						}
					}
					if(list != null && list.size() >= 0) {
						// Local results come back as one unpaged list, so the title count is the
						// size of this list.
						mTitleTxt.setText(mTitle + "("+list.size()+")");
						mRecordInfoList.addAll(list);
						mRecordListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			if(requestCode == NEED_REFRESH) {
				// Starts a pull-down refresh after a short delay so the list is reloaded from the
				// first page.
				mPullToRefreshListView.doPullRefreshing(true, 150);
			}
			// Any RESULT_OK is passed on with its data, so a caller that started this screen for a
			// result, such as RegularScoreActitvity, receives the child's extras when this screen
			// finishes.
			if(data != null) {
				setResult(RESULT_OK, data);
			}else {
				setResult(RESULT_OK);
			}
		}
		
	}
}
