/*
 * Pages through the community's visit history, ten records per page, and opens a record's detail
 * screen. A pull-down resets pageNo to 1 and replaces the list, while a pull-up advances pageNo
 * and appends. isLoadMore and pageNo are shared between the refresh listener and the response
 * handlers. A pull-up that gets no list, a nonzero code or a failure steps pageNo back, so the
 * same page is asked for next time.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitorHistoryActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private VisitorHistoryAdapter mVisitorHistoryAdapter;
	/**
	 * Shared by reference with the adapter and changed in place.
	 */
	private List<VisitorHistoryItemInfo> mVisitorHistoryList = new ArrayList<VisitorHistoryItemInfo>();
	/**
	 * Set by the listener before each request and read by the handlers, both to choose replace or
	 * append and to decide whether to roll pageNo back.
	 */
	private boolean isLoadMore = false;
	@Override
	protected int bindLayoutId() {
		return R.layout.common_page_with_refresh_lv;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.title)).setText(R.string.visitor_history_title);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		// Pull-up loading is on and scroll-triggered loading is off, so further pages load only
		// from an explicit pull-up.
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mVisitorHistoryAdapter = new VisitorHistoryAdapter(this, mVisitorHistoryList, false);
		mListView.setAdapter(mVisitorHistoryAdapter);
		mListView.setDivider(this.findDrawable(R.color.common_line2));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mVisitorHistoryAdapter.notifyDataSetChanged();
		mListView.setCacheColorHint(findColor(R.color.transparent));
	}
	
	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
	}

	@Override
	protected void initDatas() {
		mPullToRefreshListView.doPullRefreshing(false, 300);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.LButton){
			finish();
		}
	}

	private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isLoadMore = false;
			pageNo=1;
			requestHistory();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isLoadMore = true;
			// Advanced before the request and undone by the handlers if the page does not arrive;
			// for example, with page 3 shown a pull-up asks for 4, and a failure returns pageNo to
			// 3.
			pageNo++;
			requestHistory();
		}
	};
	
	private void requestHistory() {
		HashMap<String, String> requsetData = new HashMap<String, String>();
		requsetData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
		// Page size is fixed at ten.
		requsetData.put("pageLength", "10");
		requsetData.put("pageNo", Integer.toString(pageNo));
		processNetAction(VisitorProcessor.getInstance(), VisitorSetting.VISITOR_HISTORY_LIST, requsetData);
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		if (response.getResultCode() == 0) {
			if (request.getActionId() == VisitorSetting.VISITOR_HISTORY_LIST) {
				Object obj = response.getResultData();
				if (obj != null && obj instanceof List<?>) {
					List<VisitorHistoryItemInfo> infoList = (List<VisitorHistoryItemInfo>) obj;
					// A pull-down replaces the list and a pull-up appends. An empty list still
					// counts as a page, so pageNo stays advanced.
					if(!isLoadMore){
						mVisitorHistoryList.clear();
					}
					mVisitorHistoryList.addAll(infoList);
					mVisitorHistoryAdapter.notifyDataSetChanged();
				}else{
					// The response held no list, so the advanced page number is undone.
					if(isLoadMore){
						pageNo--;
					}
				}
				// The placeholder is attached only after the first zero-code history response, so
				// it does not flash during the first load.
				if(mListView.getEmptyView() == null){
					mListView.setEmptyView(findViewById(R.id.normal_empty));
				}
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
			}
		}else{
			// A nonzero result code stops the indicators; the list is left as it is and a pull up
			// steps pageNo back.
			if(isLoadMore && request.getActionId() == VisitorSetting.VISITOR_HISTORY_LIST){
				pageNo--;
			}
			mPullToRefreshListView.onPullDownRefreshComplete();
			mPullToRefreshListView.onPullUpRefreshComplete();
		}
	}
	
	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
		// Only history requests touch paging; reporting the failure is left to the superclass.
		if(request.getActionId() == VisitorSetting.VISITOR_HISTORY_LIST){
			if(isLoadMore){
				pageNo--;
			}
			mPullToRefreshListView.onPullDownRefreshComplete();
			mPullToRefreshListView.onPullUpRefreshComplete();
		}
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the tag on the row's visitor_name view and is passed whole to
			// the detail screen.
			Object obj = view.findViewById(R.id.visitor_name).getTag();
			if (obj != null && obj instanceof VisitorHistoryItemInfo) {
				VisitorHistoryItemInfo info = (VisitorHistoryItemInfo) obj;
				
				Intent mIntent = new Intent(VisitorHistoryActivity.this,VisitorDetailActivity.class);
				mIntent.putExtra(VisitorDetailActivity.VISITOR_ITEM, info);
				startActivity(mIntent);
			}
		}
	};
	/**
	 * One-based number of the last page requested; a pull-down resets it to 1.
	 */
	private int pageNo=1;
}
