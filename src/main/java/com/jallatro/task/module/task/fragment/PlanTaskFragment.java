/*
 * Shows the tasks of one plan, loaded once with the planId from the arguments, with no paging or
 * pull-to-refresh. The reply adds rows to mTaskList, which the adapter reads directly. Tapping a
 * task opens a screen chosen by its bussType, and every branch starts it with request code 7000.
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
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.activity.EnvironManageActivity;
import com.jallatro.task.module.quality.activity.IndexListActivity;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.TaskDetailActivity;
import com.jallatro.task.module.task.adapter.TaskManifestAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 计划的任务列表
 *
 */
@Route(path = "/task/task/activity/plan_task", name = "计划的任务列表")
public class PlanTaskFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView mTaskListView;
	private ArrayList<TaskInfo> mTaskList;
	private TaskManifestAdapter mTaskAdapter;
	private String mPlanId;
	
	/**
	 * Stores the plan id under "extra_data1"; initDatas reads it back before sending the request.
	 */
	public static PlanTaskFragment newInstance(String planId){
		PlanTaskFragment fragment = new PlanTaskFragment();
		Bundle data = new Bundle();
		data.putString("extra_data1", planId);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	protected int bindLayoutId() {
		return R.layout.task_plan_task;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTaskListView = (ListView) findViewById(R.id.listview);
		mTaskListView.setBackgroundResource(R.color.common_bg);
		mTaskListView.setDivider(getResources().getDrawable(R.color.common_bg));
		mTaskListView.setDividerHeight(1);
		
		// The list and adapter are created here, so both exist before initDatas requests data and
		// before any reply arrives.
		mTaskList = new ArrayList<TaskInfo>();
		mTaskAdapter = new TaskManifestAdapter(getActivity(), mTaskList);
		mTaskListView.setAdapter(mTaskAdapter);
	}

	@Override
	protected void initEvents() {
		mTaskListView.setOnItemClickListener(this);
	}

	@Override
	protected void initDatas() {
		mPlanId = getArguments().getString("extra_data1");
		// The only load for this screen; nothing here reloads the list later.
		requestTaskList();
	}

	@Override
	protected void visibleToRefreshData() {}
	
	@Override
	public void onClick(View v) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TaskInfo task = mTaskList.get(position);
		// Type "4" passes the task id, community name and score mode, and type "6" passes the id
		// and community name. Any other type, including a null bussType, opens the detail screen
		// with the whole TaskInfo.
		if("4".equals(task.bussType)){
			Intent intent = new Intent(getActivity(), IndexListActivity.class);
			intent.putExtra("extra_data1", task.taskId);
			intent.putExtra("extra_from", task.communityName);
			intent.putExtra("score_mode", task.scoreMode);
			startActivityForResult(intent, 7000);
		}else if("6".equals(task.bussType)){//环境管理
			Intent intent = new Intent(getActivity(), EnvironManageActivity.class);
			intent.putExtra("extra_data1", task.taskId);
			intent.putExtra("extra_from", task.communityName);
			startActivityForResult(intent, 7000);
		}else{
			Intent in = new Intent(getActivity(), TaskDetailActivity.class);
			in.putExtra("extra_data1", task);
			startActivityForResult(in, 7000);
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// A non-zero result code only shows the server's description.
		if(response.getResultCode()==0){
			if(request.getActionId()==TaskRequestSetting.PLAN_TASK_LIST){
				if(response.getResultData()!=null){
					ArrayList<TaskInfo> tmp = (ArrayList<TaskInfo>) response.getResultData();
					// Rows are added without clearing first, which works because the list is
					// requested only once.
					mTaskList.addAll(tmp);
					mTaskAdapter.notifyDataSetChanged();
				}else{
					// The empty view is attached only when the reply carries no data at all. An
					// empty list attaches none.
					if(mTaskListView.getEmptyView()==null){
						mTaskListView.setEmptyView(findViewById(R.id.normal_empty));
					}
				}
			}
		}else{
			show(response.getResultDesc());
		}
	}
	
	/**
	 * 请求数据
	 */
	private void requestTaskList(){
		JSONObject requestData = new JSONObject();
		try {
			// A JSONException here is only printed, and the request is still sent.
			requestData.put("planId", mPlanId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.PLAN_TASK_LIST, requestData);
	}
}
