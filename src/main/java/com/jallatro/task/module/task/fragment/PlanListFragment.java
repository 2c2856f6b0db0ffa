/*
 * Shows a pageable list of plans whose query depends on the source passed in the arguments: the
 * four role sources query one list action with a role filter, and the two search sources query by
 * title. A pull-down resets mPageNo to 1 and reloads, and a pull-up asks for the next page.
 * onProcessSuccessResult clears the rows on page 1, appends each non-empty page and advances
 * mPageNo. mExeStatus and mStatusCd, changed by filterPlan, go into role queries, while searchPlan
 * stores the keyword and category that requestSearch sends. Tapping a row opens its plan detail
 * screen.
 */
package com.jallatro.task.module.task.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.PlanDetailActivity;
import com.jallatro.task.module.task.adapter.PlanListAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.PlanInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * 
 * 计划列表
 *
 */
@Route(path = "/task/task/fragment/plan_list", name = "计划列表")
public class PlanListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Next page to request, counted from 1. It only advances after a page comes back non-empty, so
	 * after an empty page the next pull-up asks for the same page again.
	 */
	private int mPageNo = 1;// 页码
	private PlanListAdapter mPlanAdapter;
	/**
	 * Backing list shared with mPlanAdapter; it is cleared and filled in place, so the adapter
	 * only needs notifyDataSetChanged.
	 */
	private ArrayList<PlanInfo> mPlanList;
	/**
	 * Set from the "extra_data1" argument. PLAN_CREATE, PLAN_CHARGE, PLAN_COOPER and PLAN_CHECK query GET_PLAN_LIST with a
	 * myPlanType. PLAN_SEARCH_MINE uses GET_MY_PLAN and PLAN_SEARCH uses SEARCH_PLAN. For any other value, requestData
	 * only ends the refresh indicators.
	 */
	private int mPlanSource = TaskSource.PLAN_CREATE;
	/**
	 * Status filter sent as exeStatus on role queries; filterPlan replaces it.
	 */
	private String mExeStatus = "1,6";
	/**
	 * Sent as statusCd together with mExeStatus; it stays empty until filterPlan sets it.
	 */
	private String mStatusCd = "";

	/**
	 * Stores the source under "extra_data1", which initViews reads back into mPlanSource.
	 */
	public static PlanListFragment newInstance(int source){
		PlanListFragment fragment = new PlanListFragment();
		Bundle data = new Bundle();
		data.putInt("extra_data1", source);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	protected int bindLayoutId() {
		return R.layout.common_refresh_list;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		// 下拉刷新和上拉加载
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(true);
		// 获取内部的ListView进行设置
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setBackgroundResource(R.color.common_bg);
		mListView.setDivider(getResources().getDrawable(R.color.common_bg));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		// Read here because initDatas passes it to the adapter and uses it to decide whether to
		// load on open.
		mPlanSource = getArguments().getInt("extra_data1");
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the success handler drop the old rows before adding the
				// fresh first page.
				mPageNo = 1;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the current mPageNo, which already points one past the last non-empty page
				// loaded.
				requestData();
			}
		});
	}

	@Override
	protected void initDatas() {
		mPlanList = new ArrayList<PlanInfo>();
		// Uses mListView and mPlanSource, so initViews must have run first.
		mPlanAdapter = new PlanListAdapter(getActivity(), mPlanList, mPlanSource);
		mListView.setAdapter(mPlanAdapter);
		// Source PLAN_SEARCH_MINE does not load on open; its list fills only once searchPlan is called.
		if(mPlanSource!=TaskSource.PLAN_SEARCH_MINE){
			mPullToRefreshListView.doPullRefreshing(true, 50);
		}
	}

	@Override
	protected void visibleToRefreshData() {}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position beyond the current rows is ignored.
		if(mPlanList!=null&&mPlanList.size()>position){
			Intent in = new Intent(getActivity(), PlanDetailActivity.class);
			in.putExtra("extra_data1", mPlanList.get(position));
			in.putExtra("extra_data2", mPlanSource);
	
			// Source PLAN_SEARCH opens the detail screen without a result. Every other source uses request
			// code REFRESH_DATA, so returning reloads the list.
			if(mPlanSource==TaskSource.PLAN_SEARCH){
				startActivity(in);
			}else{
				startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TaskConstUtil.REFRESH_DATA:
			// Any return on REFRESH_DATA reloads, whatever the result code. The list scrolls to the top
			// first so the reloaded first page is shown from its start.
			mListView.setSelectionAfterHeaderView();
			mPullToRefreshListView.doPullRefreshing(true, 50);
			break;
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Closes the dialog opened by searchPlan. Both refresh indicators end on every reply,
		// whatever the action.
		dismissLoadingDialog();
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// Result code 0 counts as success. Any other code shows the server's description and only
		// attaches the empty view.
		if(response.getResultCode()==0){
			if(request.getActionId()==TaskRequestSetting.GET_PLAN_LIST||request.getActionId()==TaskRequestSetting.GET_MY_PLAN
					||request.getActionId()==TaskRequestSetting.SEARCH_PLAN){
				// On page 1 the old rows are dropped even when the new page is empty, so a search
				// with no matches shows the empty view.
				if(mPageNo==1){
					mPlanList.clear();
				}
				ArrayList<PlanInfo> tmp = (ArrayList<PlanInfo>) response.getResultData();
				if(tmp!=null&&tmp.size()>0){
					mPlanList.addAll(tmp);
					if(mPageNo==1){
						// Scrolls back to the top only for a fresh first page, so appending later
						// pages keeps the current scroll position.
						mListView.setSelectionAfterHeaderView();
					}
					// Example: when page 1 returns 15 plans, mPageNo becomes 2 and the next
					// pull-up sends pageNo "2".
					mPageNo++;
				}
				// The empty view is attached after the first reply, so it does not appear while
				// the first load is still running.
				if(mListView.getEmptyView()==null){
					mListView.setEmptyView(findViewById(R.id.normal_empty));
				}
				mPlanAdapter.notifyDataSetChanged();
			}else if(request.getActionId()==TaskRequestSetting.PLAN_TOP){
				show(response.getResultDesc());
			}
		}else{
			show(response.getResultDesc());
			if(mListView.getEmptyView()==null){
				mListView.setEmptyView(findViewById(R.id.normal_empty));
			}
		}
	}
	
	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		// The parent handles the failure first. Both indicators are then ended so the list does
		// not stay in its loading state.
		super.onProcessFailResult(request, response);
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if(request.getActionId()==TaskRequestSetting.GET_PLAN_LIST||request.getActionId()==TaskRequestSetting.GET_MY_PLAN
				||request.getActionId()==TaskRequestSetting.SEARCH_PLAN){
			if(mListView.getEmptyView()==null){
				mListView.setEmptyView(findViewById(R.id.normal_empty));
			}
		}
	}
	
	public void refreshData(){
		// The null check covers calls made before initViews has created the view.
		if(NetworkUtils.isAvailableInternet()&&mPullToRefreshListView!=null){
			mPullToRefreshListView.doPullRefreshing(false, 50);
		}
	}
	
	/**
	 * 请求数据
	 */
	private void requestData(){
		// Numbers go as strings, and the page size is 15 for every source.
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("pageNo", Integer.toString(mPageNo));
			requestData.put("pageLength", Integer.toString(15));
			requestData.put("exeStatus", mExeStatus);
			requestData.put("statusCd", mStatusCd);
			if(mPlanSource==TaskSource.PLAN_CREATE){
				requestData.put("myPlanType", "CREATE_BY_ME");
				super.processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_PLAN_LIST, requestData);
			}else if(mPlanSource==TaskSource.PLAN_CHARGE){
				requestData.put("myPlanType", "CHARGE_BY_ME");
				super.processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_PLAN_LIST, requestData);
			}else if(mPlanSource==TaskSource.PLAN_COOPER){
				requestData.put("myPlanType", "COOPERATION_BY_ME");
				super.processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_PLAN_LIST, requestData);
			}else if(mPlanSource==TaskSource.PLAN_CHECK){
				requestData.put("myPlanType", "CHECK_BY_ME");
				super.processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_PLAN_LIST, requestData);
			}else if(mPlanSource==TaskSource.PLAN_SEARCH_MINE){
				requestSearch(TaskRequestSetting.GET_MY_PLAN);
			}else if(mPlanSource==TaskSource.PLAN_SEARCH){
				requestSearch(TaskRequestSetting.SEARCH_PLAN);
			}else{
				// No request is sent for an unknown source, so the indicators are ended here
				// instead of by a reply.
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keyword and role category saved by searchPlan; later pull-ups reuse them to fetch further
	 * search pages.
	 */
	private String keyText = "";
	private int searchCategory = 0;
	
	/**
	 * 搜索计划
	 * 
	 * @param keyText 关键字
	 */
	public void searchPlan(String keyText, int searchCategory) {
		// mPageNo goes back to 1 so the reply replaces the current rows instead of adding to them.
		this.keyText = keyText;
		this.mPageNo = 1;
		this.searchCategory = searchCategory;
		if(mPlanSource==TaskSource.PLAN_SEARCH_MINE){
			requestSearch(TaskRequestSetting.GET_MY_PLAN);
		}else if(mPlanSource==TaskSource.PLAN_SEARCH){
			requestSearch(TaskRequestSetting.SEARCH_PLAN);
		}
		// The dialog is dismissed in onProcessSuccessResult.
		createLoadingDialog(true, R.string.loading);
		showLoadingDialog();
	}
	
	/**
	 * 请求数据
	 */
	private void requestSearch(int action){
		// Unlike requestData, this body carries planTitle and no exeStatus or statusCd, so
		// filterPlan's filters do not narrow searches.
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("pageNo", Integer.toString(mPageNo));
			requestData.put("planTitle", keyText);
			// 0 sends no myPlanType, so the search is not narrowed by role. Values other than PLAN_CREATE,
			// PLAN_CHARGE, PLAN_COOPER or PLAN_CHECK also add nothing.
			if(searchCategory!=0){
				switch (searchCategory) {
				case TaskSource.PLAN_CREATE:
					requestData.put("myPlanType", "CREATE_BY_ME");
					break;
				case TaskSource.PLAN_CHARGE:
					requestData.put("myPlanType", "CHARGE_BY_ME");
					break;
				case TaskSource.PLAN_COOPER:
					requestData.put("myPlanType", "COOPERATION_BY_ME");
					break;
				case TaskSource.PLAN_CHECK:
					requestData.put("myPlanType", "CHECK_BY_ME");
					break;
				}
			}
			requestData.put("pageLength", Integer.toString(15));
			super.processNetAction(TaskProcessor.getInstance(), action, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 置顶
	 * 
	 */
	private void requestPlanTop(PlanInfo info) {
		// 请求数据
		HashMap<String, String> requestData = new HashMap<String, String>();
		// The plan's planId is sent under the key "taskId".
		requestData.put("taskId", info.planId);
		// Flips the pin state: 0 sends "1" and 1 sends "0". Any other isTop value sends no isTop
		// entry.
		if(info.isTop==0){
			requestData.put("isTop", "1");
		}else if(info.isTop==1){
			requestData.put("isTop", "0");
		}
		super.processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.PLAN_TOP, requestData);
	}

	/**
	 * 计划筛选
	 * 
	 */
	public void filterPlan(String exeStatus, String statusCd) {
		// Calls repeating the current exeStatus and statusCd, or made while offline, do not trigger a reload.
		if((!mExeStatus.equals(exeStatus)||!mStatusCd.equals(statusCd))&&NetworkUtils.isAvailableInternet()){
			// The filters are stored before refreshData so that the reload it starts sends them.
			this.mExeStatus = exeStatus;
			this.mStatusCd = statusCd;
			refreshData();
		}
	}
}
