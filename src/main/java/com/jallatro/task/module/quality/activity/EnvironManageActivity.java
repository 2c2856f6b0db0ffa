/*
 * Shows the work objects of one task in a pull-to-refresh list that can be filtered by object
 * type. initDatas reads the task id, binds an adapter to the shared mWorkObjList, starts a pull
 * refresh and asks for the type options and the task privileges. All replies come back through
 * onProcessSuccessResult and are told apart by action id. The type reply builds the chooser, whose
 * callback stores the chosen id and reloads the list. The privilege reply sets canInspect, which
 * decides whether tapping an item opens the scoring screen. A RESULT_OK from the detail or scoring
 * screen reruns initDatas and passes RESULT_OK to the caller.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.WorkObjectAdapter;
import com.jallatro.task.module.quality.model.WorkObjectInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.TaskDetailActivity;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.TaskInfo;
import com.jallatro.task.module.task.view.SingleChooseWindow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

public class EnvironManageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private PullToRefreshListView	mPullToRefreshListView;
	private ListView	mListView;
	private WorkObjectAdapter 	mWkObjAdapter;
	private ArrayList<WorkObjectInfo> mWorkObjList;
	private SingleChooseWindow chooseWindow;	//选择Window
	private TextView mWorkType;	//工作对象类型
	/**
	 * Starts empty, so the first load and any pull refresh before a type is picked send an empty
	 * workObjectType. After a pick, later pull refreshes keep that filter.
	 */
	private String mWorkTypeId = "";
	private String  mTaskId;
	private String mCommunityName;
	/**
	 * Only the privilege reply changes this, and it only ever sets it to true. Until that reply
	 * arrives, item taps do nothing.
	 */
	protected boolean canInspect = false;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_environ_manage;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The same value is used as the screen title and is passed on to the scoring screen as
		// "extra_from".
		mCommunityName = getIntent().getStringExtra("extra_from");
		
		mWorkType = (TextView)findViewById(R.id.pop);
		mWorkType.setText("环境任务-全部");
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.refresh_listview);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(getResources().getDrawable(R.color.common_bg));//设置分割线的颜色
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		
		createLoadingDialog(true, R.string.loading);
		
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(mCommunityName);
		Button rBtn = (Button)findViewById(R.id.RButton);
		rBtn.setText(R.string.task_task_detail);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);
}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.layout).setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestWorkObject(mWorkTypeId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initDatas() {
		mTaskId = getIntent().getStringExtra("extra_data1");
		mWorkObjList = new ArrayList<WorkObjectInfo>();
		mListView.setAdapter(mWkObjAdapter = new WorkObjectAdapter(this,mWorkObjList));
		// No direct call to requestWorkObject is made here, so the first list load goes through
		// the refresh listener set in initEvents with the current mWorkTypeId.
		mPullToRefreshListView.doPullRefreshing(true, 50);
		requestWorkObjectType();
		requestTaskPrivilege();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {
			finish();
		} else if (i == R.id.layout) {
			// The chooser exists only after a type reply with non-null data, so tapping the filter
			// before that does nothing.
			if(chooseWindow != null) {
				chooseWindow.showViewBottom(findViewById(R.id.line));
			}
		} else if (i == R.id.RButton) {//任务详情
			Intent in = new Intent(this, TaskDetailActivity.class);

			TaskInfo info = new TaskInfo();
			info.taskId = mTaskId;
			// The detail screen gets a TaskInfo with only taskId and bussType set. The same "6" is
			// sent as extra_data3 when an item is opened for scoring.
			info.bussType = "6";
			
			in.putExtra("extra_data1", info);
			startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(TaskConstUtil.REFRESH_DATA == requestCode && RESULT_OK == resultCode){
			// Rerunning initDatas rebuilds the list and adapter, refreshes the list, builds a new
			// chooser and asks for privileges again. mWorkTypeId is not reset, so the reload keeps
			// the chosen filter.
			initDatas();
			setResult(RESULT_OK);
		}
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Runs first for every reply, whether it succeeded or failed.
		dismissLoadingDialog();
		if(response.getResultCode() == 0){
			if(request.getActionId() == TaskRequestSetting.QUERY_WORK_OBJECT) {
				mPullToRefreshListView.onPullDownRefreshComplete();
				dismissLoadingDialog();
				ArrayList<WorkObjectInfo> tmp = (ArrayList<WorkObjectInfo>)response.getResultData();
				// The list is replaced by the reply. A null or empty reply clears it.
				mWorkObjList.clear();
				if(tmp != null && tmp.size()>0) {
					mWorkObjList.addAll(tmp);
				}
				mWkObjAdapter.notifyDataSetChanged();
				
				// The empty-state view is attached only after the first list reply, so it does not
				// show while the first load is still pending.
				if(mListView.getEmptyView() == null){
					mListView.setEmptyView(findViewById(R.id.normal_empty));
				}
			}else if(request.getActionId() == TaskRequestSetting.QUERY_WORK_OBJECT_TYPE) {
				if(response.getResultData() != null){
					final ArrayList<IdValueInfo> datas = (ArrayList<IdValueInfo>)response.getResultData();
					// Each type reply replaces any earlier chooser.
					chooseWindow = new SingleChooseWindow(EnvironManageActivity.this, datas);
					chooseWindow.setCallBackListener(new SingleChooseWindow.CallBackListener() {
						@Override
						public void callBack(IdValueInfo info) {
							mWorkType.setText("环境任务-"+info.name);
							// Stored so that later pull refreshes use the same filter. For
							// example, choosing an entry with id "2" sends workObjectType "2" on
							// this call and on each refresh after it.
							mWorkTypeId = info.id;
							showLoadingDialog();
							requestWorkObject(info.id);
						}
					});
				}
			}
			else if(request.getActionId() == TaskRequestSetting.ENV_TASK_PRIVILEGE) {
				String[] priCode = (String[])response.getResultData();
				// The scan stops at the first "T_1015". A reply without that code leaves
				// canInspect as it was.
				if (priCode.length > 0){
					for (String code : priCode) {
						if ("T_1015".equals(code)) { 
							canInspect = true;
							break;
						}
					}
				}
			}
			
			
		}else{
			// On any failed reply, the refresh indicator is stopped and the server message shown.
			// The current list is kept.
			mPullToRefreshListView.onPullDownRefreshComplete();
			show(response.getResultDesc());
		}
	}
	
	private void requestWorkObject(String workObjectType){
		JSONObject requestData = new JSONObject();
		try {
		    requestData.put("taskId",mTaskId);
		    requestData.put("workObjectType", workObjectType);
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_WORK_OBJECT, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	private void requestWorkObjectType(){
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("taskId",mTaskId);
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_WORK_OBJECT_TYPE, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	private void requestTaskPrivilege(){
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("taskId",mTaskId);
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ENV_TASK_PRIVILEGE, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The size check skips a tap whose position is beyond the current list, for example after
		// a reload has shortened it.
		if ((canInspect)&&(mWorkObjList!=null && mWorkObjList.size()>position)){
			Intent in = new Intent(this, RegularScoreActitvity.class);
			in.putExtra("extra_data1",mWorkObjList.get(position).workObjectId);
			in.putExtra("extra_data2",mTaskId);
			in.putExtra("extra_data3","6");
			in.putExtra("extra_from", mCommunityName);
			// Uses the same request code REFRESH_DATA as the detail screen, so a RESULT_OK from either one
			// triggers the reload.
			startActivityForResult(in,TaskConstUtil.REFRESH_DATA);
		}
		
	}
}
