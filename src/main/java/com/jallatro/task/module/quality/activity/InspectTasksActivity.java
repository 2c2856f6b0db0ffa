/*
 * Lists the quality inspection tasks for offline work. When the network is available, a pull
 * refresh fetches the tasks from the server. Once that fetch succeeds, or fails, the list is read
 * back through the local database query, and a successful fetch also requests problem types, scene
 * record settings and rule config. The batch-sync button switches to a selection mode. Submitting
 * syncs the chosen tasks' indexes and, for each distinct community, its templates and rank rules,
 * and each template reply fans out into sub-template requests. isChooseSync decides whether
 * tapping a row toggles its selection or opens the cached task.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.InspectTaskAdapter;
import com.jallatro.task.module.quality.model.InspectTaskInfo;
import com.jallatro.task.module.quality.provider.TaskIndexsDbAdapter;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name="离线检查品质任务",path="/task/quality/activity/inspect_tasks")
public class InspectTasksActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private InspectTaskAdapter mTaskAdapter;
    private ArrayList<InspectTaskInfo> mTasks;
    /**
     * True while in batch-sync selection mode; handleEditUi keeps it in step with the sync bar's
     * visibility.
     */
    private boolean isChooseSync = false;
    
	@Override
	protected int bindLayoutId() {
		return R.layout.task_inspect_task;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.title)).setText("品质任务");
		((TextView)findViewById(R.id.count)).setText("品质任务");		
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.refresh_listview);
        // Only pull-down refresh is used, so onPullUpToRefresh is left empty.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(ContextCompat.getDrawable(InspectTasksActivity.this, R.color.common_bg));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
        mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        createLoadingDialog(true, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.all).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		Button rbtn = (Button)findViewById(R.id.RButton);
		rbtn.setVisibility(View.VISIBLE);
		rbtn.setText("批量同步");
		rbtn.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sends an empty JSON body; the reply is handled by the QUERY_INSPECT_TASKS
                // branches.
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_INSPECT_TASKS, "{}");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
	}

	@Override
	protected void initDatas() {
		mTasks = new ArrayList<InspectTaskInfo>();
        mTaskAdapter = new InspectTaskAdapter(InspectTasksActivity.this, mTasks);
        mListView.setAdapter(mTaskAdapter);
        
        // Online, the list is filled through a refresh; offline, it goes straight to the local
        // query.
        if(NetworkUtils.isAvailableInternet(InspectTasksActivity.this)){
        	mPullToRefreshListView.doPullRefreshing(true, 300);
        }else{
        	requestLocalInspectTasks();
        }        
	}
	private void requestLocalInspectTasks() {
		// A local action with no request data; its result arrives in the QUERY_INSPECT_TASKS_DB
		// branch.
		processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_INSPECT_TASKS_DB, null);
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.LButton) {
			finish();
		} else if (viewId == R.id.cancel) {
			handleEditUi(false);
		} else if (viewId == R.id.all) {
			// Marks every task, whether or not it is already cached.
			for (InspectTaskInfo task : mTasks) {
				task.isSelected = true;
			}
			mTaskAdapter.notifyDataSetChanged();
		} else if (viewId == R.id.submit) {
			requestSyncIndexs();
		} else if (viewId == R.id.RButton) {
			handleEditUi(true);
		}
	}
	 /**
	  * Turning the mode off also clears every selection, so a later batch does not reuse earlier
	  * choices.
	  */
	 private void handleEditUi(boolean flag){
	    	isChooseSync = flag;
	    	findViewById(R.id.sync_rl).setVisibility(isChooseSync ? View.VISIBLE : View.GONE);
	    	findViewById(R.id.submit).setVisibility(isChooseSync ? View.VISIBLE : View.GONE);
	    	if(!isChooseSync){
	    		for (InspectTaskInfo task : mTasks) {
	    			task.isSelected = false;
				}
	    	} 
	    	mTaskAdapter.notifyDataSetChanged(isChooseSync);
     }
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Result code 0 means success; any other code takes the else branch below.
		if(response.getResultCode() == 0) {
			if(TaskRequestSetting.QUERY_INSPECT_TASKS == request.getActionId()) {
				// Even after a server fetch, the list shown is always read back through the local
				// query.
				requestLocalInspectTasks();
				requestProblemType();
				requestSceneRecordConfig("RECTIFY_DIFFICULTY");
				requestSceneRecordConfig("RISK_LEVEL");
				requestTaskRule();
			} else if(TaskRequestSetting.QUERY_INSPECT_TASKS_DB == request.getActionId()) {
				mPullToRefreshListView.onPullDownRefreshComplete();
				ArrayList<InspectTaskInfo> taskList = (ArrayList<InspectTaskInfo>)response.getResultData();

	            // A null or empty result keeps whatever tasks were already listed.
	            if (taskList != null && taskList.size() > 0) {
	                mTasks.clear();
	                mTasks.addAll(taskList);
	                mTaskAdapter.notifyDataSetChanged();
	            }            

	            // 如果数据为空
	            if (mListView.getEmptyView() == null) {
	                mListView.setEmptyView(findViewById(R.id.normal_empty));
	            }
			}else if(TaskRequestSetting.SYNC_INDEXS_BY_TASKID == request.getActionId()) {
				dismissLoadingDialog();
				show("同步成功");
				handleEditUi(false);
				for (InspectTaskInfo task : mTasks) {					
					// Each task's cached flag is re-read from the local index store so that rows
					// just synced show as cached.
					task.hasCached = TaskIndexsDbAdapter.getInstance().isExist(task.taskId);
				}				
				mTaskAdapter.notifyDataSetChanged();
			}else if(TaskRequestSetting.QUERY_TEMPLATE_INST ==  request.getActionId()){				
				ArrayList<String> tInstIds = (ArrayList<String>)response.getResultData();
				if(tInstIds!=null && tInstIds.size()>0){
					// The community id is taken from the original template request, so each
					// sub-template request belongs to the same community; empty ids are skipped.
					String organId = ((JSONObject)request.getRequestData()).optString("organId");
					for (String id : tInstIds) {
						if(!TextUtils.isEmpty(id)){
			                requestSaveSubTemplate(organId, id);
			        	}
					}					
				}
				
			}
		}else{
			// On an error code the refresh indicator is stopped and the message is shown. A failed
			// task query still falls back to the local list, and a failed sync dismisses its
			// dialog.
			mPullToRefreshListView.onPullDownRefreshComplete();
			show(response.getResultDesc());
			if(TaskRequestSetting.QUERY_INSPECT_TASKS == request.getActionId()) {
				requestLocalInspectTasks();
			} else if(TaskRequestSetting.SYNC_INDEXS_BY_TASKID == request.getActionId()) {
				dismissLoadingDialog();
			}
		}
		
	}
	 private void requestSceneRecordConfig(String columnName) {
	    	HashMap<String, String> requestData = new HashMap<>();
	    	requestData.put("columnName", columnName);
	    	// The table name is fixed; only the column changes between the two config requests.
	    	requestData.put("tableName", "task_classific_record");
	    	processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SCENE_RECORD_CONFIG, requestData,columnName);
	    }
	 /**
	     * 获取问题类型
	     */
	    private void requestProblemType() {
	        JSONObject requestData = new JSONObject();
	        processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SAVA_PROBLEM_TYPE, requestData);
	    }
    /**
     * 获取登录配置考核规则
     */
    private void requestTaskRule() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("ruleType", "1");
            requestData.put("groupId", UserInfoPreferences.getInstance().getJobCommunityId());
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_RULE_CONFIG, requestData);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
    	 super.onProcessFailResult(request, response);
    	 // A failed task fetch, like an error code, still loads the local list so offline tasks
    	 // remain visible.
    	 mPullToRefreshListView.onPullDownRefreshComplete();
    	 if(TaskRequestSetting.QUERY_INSPECT_TASKS == request.getActionId()) {
    		 requestLocalInspectTasks();
    	 }
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a position beyond the current list.
		if(mTasks!=null && mTasks.size()>position){
			InspectTaskInfo info = mTasks.get(position);
			if(isChooseSync){
				info.isSelected=!info.isSelected;
				mTaskAdapter.notifyDataSetChanged();
			}else{				
				// Tasks not yet in the local index store cannot be opened and ask the user to sync
				// first.
				if(TaskIndexsDbAdapter.getInstance().isExist(info.taskId)){
					Intent intent = new Intent( InspectTasksActivity.this,LocalIndexListActivity.class);
	            	intent.putExtra("extra_data1", info.taskId);
	            	intent.putExtra("extra_data2", true);
	            	intent.putExtra("extra_from", info.communityName);
	            	intent.putExtra("extra_data4", info.photoRate);
	            	intent.putExtra("score_mode", info.scoreMode);
	            	startActivity(intent);
				}else{
					show("未缓存该任务，请先同步");
				}				
			}			
		}       
	}
	 /**
    	 * 同步选中任务的检查项，并获取相关楼盘的模板和排名规则
    	 */
    	private void requestSyncIndexs() {
    		// Selected ids are joined with commas and the trailing comma is removed; for example,
    		// tasks A and B build "A,B," and send "A,B".
    		StringBuilder taskIdStb = new StringBuilder();
    		ArrayList<String> communityIds = new ArrayList<>();
    		ArrayList<InspectTaskInfo> choosedNeedPhoteTasks = new ArrayList<>();
    		for (InspectTaskInfo task : mTasks) {
				if(task.isSelected){
					taskIdStb.append(task.taskId).append(",");
					// Tasks with a non-empty photoRate are collected and passed along with the
					// sync request.
					if(!TextUtils.isEmpty(task.photoRate)){
						choosedNeedPhoteTasks.add(task);
					}
					if(!communityIds.contains(task.communityId)){
						communityIds.add(task.communityId);
					}
				}
			}
    		 // The length check skips the request when nothing is selected; a lone empty id, which
    		 // leaves just ",", is skipped as well.
    		 if(taskIdStb.length()>1){
     			String taskIds = taskIdStb.substring(0, taskIdStb.length()-1);
     			JSONObject requestData = new JSONObject();    			
                try {
                	showLoadingDialog();
                	requestData.put("taskIds", taskIds);
                	processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SYNC_INDEXS_BY_TASKID, requestData,choosedNeedPhoteTasks);
                } catch (JSONException e) {
                	e.printStackTrace();
                }
     			
     		}
    		// Communities are de-duplicated above, so each one's template and rank rules are
    		// requested once per submit.
    		if(communityIds.size()>0){
    			for (String organId : communityIds) {
                    requestSaveTemplate(organId);
                    requestSaveRankList(organId);
				}
    		}
    		
    		
    	}
    private void requestSaveTemplate(String organId){
  	    		HashMap<String, String> requestData = new HashMap<>();
	          	requestData.put("organId", organId);
	          	// The reply comes back in the QUERY_TEMPLATE_INST branch, which starts one
	          	// requestSaveSubTemplate per returned instance id.
	          	processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_TEMPLATE_INST, new JSONObject(requestData),true);
        }
    private void requestSaveSubTemplate(String organId,String templateInstId){
	    		HashMap<String, String> requestData = new HashMap<>();
	        	requestData.put("organId", organId);
	        	requestData.put("templateInstId", templateInstId);
	        	processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_BUSI_TYPE, new JSONObject(requestData),true);
     }
    /**
     * 获取排名规则并保存到本地
     */
   private void requestSaveRankList(String organId) {
	   HashMap<String, String> requestData = new HashMap<>();
       requestData.put("groupId", organId );
       // The community id is sent under the key groupId.
       processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_TASK_RANK_RULE, new JSONObject(requestData));
  }

   
    /**
     * 获取可以开通的工单列表
     */
  private void requestOrderServices() {
      HashMap<String, String> requestData = new HashMap<>();
      requestData.put("templateDifId", "110001");
      processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SERVICE_LIST, new JSONObject(requestData).toString());
  }
}
