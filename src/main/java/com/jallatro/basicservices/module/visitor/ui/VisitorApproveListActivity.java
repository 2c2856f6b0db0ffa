/*
 * Lists pending visit approvals for the signed-in user's community and opens one for approval.
 * Every pull, up or down, refetches the whole list with the community and user ids, and each
 * success callback replaces the list contents. Tapping a row copies its fields into a VisitorInfo
 * and starts VisitorApproveActivity for a result, and any return from it reloads the list.
 */
package com.jallatro.basicservices.module.visitor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.visitor.action.VisitorSetting;
import com.jallatro.basicservices.module.visitor.adapter.VisitorHistoryAdapter;
import com.jallatro.basicservices.module.visitor.logic.VisitorProcessor;
import com.jallatro.basicservices.module.visitor.model.VisitorHistoryItemInfo;
import com.jallatro.basicservices.module.visitor.model.VisitorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitorApproveListActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private VisitorHistoryAdapter mAdapter;
	/**
	 * Shared by reference with the adapter and changed in place, so every change must be followed
	 * by notifyDataSetChanged.
	 */
	private List<VisitorHistoryItemInfo> mDatas = new ArrayList<VisitorHistoryItemInfo>();

	@Override
	protected int bindLayoutId() {
		return R.layout.common_page_with_refresh_lv;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.title)).setText(R.string.visitor_approve_title);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mAdapter = new VisitorHistoryAdapter(this, mDatas, true);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(this.findDrawable(R.color.common_line2));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mAdapter.notifyDataSetChanged();
		mListView.setCacheColorHint(findColor(R.color.transparent));
	}
	
	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
	}

	@Override
	protected void initDatas() {
		// Starts the first load as a refresh, which reaches requestApprove through
		// mOnRefreshListener.
		mPullToRefreshListView.doPullRefreshing(false, 300);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.LButton){
			finish();
		}
	}

	/**
	 * There is no paging: both directions send the same request, so a pull-up reloads the same
	 * full list.
	 */
	private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requestApprove();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			requestApprove();
		}
	};
	
	private void requestApprove() {
		HashMap<String, String> requsetData = new HashMap<String, String>();
		// Both ids come from the stored user preferences at the time of each request.
		requsetData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
		requsetData.put("userId", UserInfoPreferences.getInstance().getUserId());
		processNetAction(VisitorProcessor.getInstance(), VisitorSetting.VISITOR_APPROVE_LIST, requsetData);
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Both indicators are stopped, whichever direction started the request.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// Cleared before the result code is checked, so a nonzero code leaves the list empty after
		// the notify below.
		mDatas.clear();
		if (response.getResultCode() == 0) {
			if (request.getActionId() == VisitorSetting.VISITOR_APPROVE_LIST) {
				Object obj = response.getResultData();
				if (obj != null && obj instanceof List<?>) {
					List<VisitorHistoryItemInfo> infoList = (List<VisitorHistoryItemInfo>) obj;
					mDatas.addAll(infoList);
				}
				
				// The empty placeholder is attached only after the first zero-code list response,
				// so it does not show while the first load runs.
				if(mListView.getEmptyView() == null){
					mListView.setEmptyView(findViewById(R.id.normal_empty));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		// A failed request leaves the current list untouched; only the indicators are stopped.
		super.onProcessFailResult(request, response);
		
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row data is read from the tag on the row's visitor_name view, not from position; a
			// row without a VisitorHistoryItemInfo tag does nothing.
			Object obj = view.findViewById(R.id.visitor_name).getTag();
			if (obj != null && obj instanceof VisitorHistoryItemInfo) {
				VisitorHistoryItemInfo info = (VisitorHistoryItemInfo) obj;
				
				// Only the fields below are copied; the car fields are renamed, for example carNbr
				// goes to visitorCarCode.
				VisitorInfo v = new VisitorInfo();
				v.visitCheckId = info.visitCheckId;
				v.visitorName = info.visitorName; 
				v.visitorTel = info.visitorTel; 
				v.cardType = info.cardType; 
				v.cardNbr = info.cardNbr;
				v.visitorCarCode = info.carNbr; 
				v.vistCarBrand = info.carBrand; 
				v.vistCarColor = info.carColor;
				v.vistNote = info.vistNote; 
				v.vistDesc = info.vistDesc; 
				v.beginTime = info.beginTime; 
				v.endTime = info.endTime;
				v.createTime = info.createTime;
				
				Intent in = new Intent(VisitorApproveListActivity.this, VisitorApproveActivity.class);
				in.putExtra("extra_data1", v);
				// The check id is also passed on its own under "extra_data2".
				in.putExtra("extra_data2", info.visitCheckId);
				startActivityForResult(in, 123);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on every return, whatever the request or result code, so the list reflects any
		// approval or rejection made on that screen.
		super.onActivityResult(requestCode, resultCode, data);
		
		initDatas();
	}
}
