/*
 * Lists tasks found by search, paged with pull-to-refresh. The source from the arguments picks the
 * action: TASK_SEARCH loads on open and pages through pulls, while TASK_SEARCH_MINE loads only
 * when searchTask runs. searchTask stores the keyword and role category, resets mPageNo to 1 and
 * sends the request. onProcessSuccessResult clears the rows on page 1, appends each non-empty page
 * and advances mPageNo. Tapping a task opens a screen chosen by its bussType, and returning from
 * it does not reload the list.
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
import com.jallatro.task.module.quality.activity.EnvironManageActivity;
import com.jallatro.task.module.quality.activity.IndexListActivity;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.TaskDetailActivity;
import com.jallatro.task.module.task.adapter.TaskAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * 
 * 任务单列表 - 查询任务
 *
 */
@Route(path = "/task/task/activity/query_task", name = "查询任务")
public class QueryTaskFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Next page to request, counted from 1. It only grows after a non-empty page, so after an
	 * empty page the next pull-up asks for the same page again.
	 */
	private int mPageNo = 1;// 页码
	private TaskAdapter mTaskAdapter;
	/**
	 * Shared with mTaskAdapter and changed in place, then announced with notifyDataSetChanged.
	 */
	private ArrayList<TaskInfo> mTaskList;
	/**
	 * Set from the "extra_data1" argument. Pulls load data only for TASK_SEARCH, through SEARCH_TASK. TASK_SEARCH_MINE
	 * is filled only by searchTask through GET_MY_TASK and is not loaded on open. Pulls on any
	 * other source only end the refresh indicators.
	 */
	private int mTaskSource = TaskSource.TASK_CREATE;

	/**
	 * Stores the source under "extra_data1" for initViews to read.
	 */
	public static QueryTaskFragment newInstance(int source){
		QueryTaskFragment fragment = new QueryTaskFragment();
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
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		// Read here because initDatas uses it to decide whether to load on open.
		mTaskSource = getArguments().getInt("extra_data1");
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to page 1 so the reply replaces the rows instead of adding to them.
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
		mTaskList = new ArrayList<TaskInfo>();
		mTaskAdapter = new TaskAdapter(getActivity(), mTaskList);
		mListView.setAdapter(mTaskAdapter);
		// Skipped for TASK_SEARCH_MINE, which waits for searchTask.
		if(mTaskSource!=TaskSource.TASK_SEARCH_MINE){
			mPullToRefreshListView.doPullRefreshing(true, 50);
		}
	}

	@Override
	protected void visibleToRefreshData() {}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position beyond the current rows is ignored.
		if(mTaskList!=null&&mTaskList.size()>position){
			TaskInfo task = mTaskList.get(position);
			// Type "4" passes the id, community name and score mode, and type "6" passes the id
			// and community name. Any other type, including a null bussType, gets the whole
			// TaskInfo. Every screen starts without a request code, so nothing reloads on return.
			if("4".equals(task.bussType)){
				Intent in = new Intent(getActivity(), IndexListActivity.class);
				in.putExtra("extra_data1", task.taskId);
				in.putExtra("extra_from", task.communityName);
				in.putExtra("score_mode", task.scoreMode);
				startActivity(in);
			}else if("6".equals(task.bussType)){//环境管理
				Intent in = new Intent(getActivity(), EnvironManageActivity.class);
				in.putExtra("extra_data1", task.taskId);
				in.putExtra("extra_from", task.communityName);
				startActivity(in);
			}else{
				Intent in = new Intent(getActivity(), TaskDetailActivity.class);
				in.putExtra("extra_data1", task);
				startActivity(in);
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Closes the dialog shown by searchTask.
		dismissLoadingDialog();
		if(response.getResultCode()==0){
			if(request.getActionId()==TaskRequestSetting.SEARCH_TASK||request.getActionId()==TaskRequestSetting.GET_MY_TASK){
				// Page 1 ends the pull-down indicator and drops the old rows even if the new page
				// is empty. Later pages end the pull-up indicator instead.
				if(mPageNo==1){
					mTaskList.clear();
					mPullToRefreshListView.onPullDownRefreshComplete();
				}else{
					mPullToRefreshListView.onPullUpRefreshComplete();
				}
				ArrayList<TaskInfo> tmp = (ArrayList<TaskInfo>) response.getResultData();
				if(tmp!=null&&tmp.size()>0){
					mTaskList.addAll(tmp);
					if(mPageNo==1){
						mListView.setSelectionAfterHeaderView();
					}
					// Example: a first page of 15 tasks moves mPageNo to 2, so the next pull-up
					// requests pageNo "2".
					mPageNo++;
				}
				// Attached after the first reply so the empty view does not show during the first
				// load.
				if(mListView.getEmptyView()==null){
					mListView.setEmptyView(findViewById(R.id.normal_empty));
				}
				mTaskAdapter.notifyDataSetChanged();				
			}else if(request.getActionId()==TaskRequestSetting.TASK_TOP){
				show(response.getResultDesc());
			}
		}else{
			// On a non-zero code both indicators end, the rows and mPageNo stay as they were, and
			// the server's description is shown.
			mPullToRefreshListView.onPullDownRefreshComplete();
			mPullToRefreshListView.onPullUpRefreshComplete();
			show(response.getResultDesc());
		}
	}
	
	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// Only a failed SEARCH_TASK attaches the empty view; other failures just end the
		// indicators.
		if(request.getActionId()==TaskRequestSetting.SEARCH_TASK){
			if(mListView.getEmptyView()==null){
				mListView.setEmptyView(findViewById(R.id.normal_empty));
			}
		}
	}
	
	public void refreshData(){
		// Does nothing while the network is unreachable.
		if (NetworkUtils.isAvailableInternet(getActivity())) {
			mPullToRefreshListView.doPullRefreshing(true, 50);
		}
	}
	
	/**
	 * 请求数据
	 */
	private void requestData(){
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("pageNo", Integer.toString(mPageNo));
			requestData.put("pageLength", Integer.toString(15));
			// Only source TASK_SEARCH pages through pull gestures. For TASK_SEARCH_MINE, a pull ends the indicators and
			// sends no request.
			if(mTaskSource==TaskSource.TASK_SEARCH){
				// requestSearch builds its own body from mPageNo, keyText and searchCategory.
				requestSearch(TaskRequestSetting.SEARCH_TASK);
			}else{
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keyword and role category kept by searchTask; later pull-ups on TASK_SEARCH reuse them to
	 * fetch further pages.
	 */
	private String keyText = "";
	private int searchCategory = 0;
	
	/**
	 * 搜索任务
	 * 
	 * @param keyText 关键字
	 */
	public void searchTask(String keyText, int searchCategory) {
		this.keyText = keyText;
		// Reset so the reply replaces the current rows.
		this.mPageNo = 1;
		this.searchCategory = searchCategory;
		if(mTaskSource==TaskSource.TASK_SEARCH){
			requestSearch(TaskRequestSetting.SEARCH_TASK);
		}else if(mTaskSource==TaskSource.TASK_SEARCH_MINE){
			requestSearch(TaskRequestSetting.GET_MY_TASK);
		}
		// The dialog is dismissed in onProcessSuccessResult.
		createLoadingDialog(true, R.string.loading);
		showLoadingDialog();
	}
	
	/**
	 * 请求数据
	 */
	private void requestSearch(int action){
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("pageNo", Integer.toString(mPageNo));
			requestData.put("taskName", keyText);
			// noGroup goes as the number 1, while the page fields go as strings.
			requestData.put("noGroup", 1);
			// 0 sends no myTaskType, so the search is not narrowed by role. Task roles use TASK_CREATE,
			// TASK_CHARGE, TASK_COOPER and TASK_CHECK; other values add nothing.
			if(searchCategory!=0){
				switch (searchCategory) {
				case TaskSource.TASK_CREATE:
					requestData.put("myTaskType", "CREATE_BY_ME");
					break;
				case TaskSource.TASK_CHARGE:
					requestData.put("myTaskType", "CHARGE_BY_ME");
					break;
				case TaskSource.TASK_COOPER:
					requestData.put("myTaskType", "COOPERATION_BY_ME");
					break;
				case TaskSource.TASK_CHECK:
					requestData.put("myTaskType", "CHECK_BY_ME");
					break;
				}
			}
			// The page size is 15, the same as in requestData.
			requestData.put("pageLength", Integer.toString(15));
			super.processNetAction(TaskProcessor.getInstance(), action, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
