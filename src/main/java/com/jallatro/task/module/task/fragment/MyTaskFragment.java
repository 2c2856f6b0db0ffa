/*
 * Shows one category of the user's tasks as groups in a pull-to-refresh expandable list, loaded
 * page by page through TaskProcessor. The source int from the arguments decides which request
 * requestData sends. A pull-down resets mPageNo to 1, while a pull-up asks for the current
 * mPageNo. onProcessSuccessResult clears the list on page 1, joins a group split across two pages,
 * advances the page and expands every group. filterTask and searchTask let the host change the
 * status filter or the keyword, and tapping a task opens a screen whose RESULT_OK reloads the
 * list.
 */
package com.jallatro.task.module.task.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshExpandableListView;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.activity.EnvironManageActivity;
import com.jallatro.task.module.quality.activity.IndexListActivity;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.TaskDetailActivity;
import com.jallatro.task.module.task.adapter.TaskListAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskGroup;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

public class MyTaskFragment extends BaseFragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{
    ExpandableListView						  mListView;

    PullToRefreshExpandableListView			  mPullToRefreshExpand;

    TaskListAdapter                 		  mTaskAdapter;

    /**
     * The adapter holds this same instance, so it must only be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<TaskGroup>					  mTaskGroupList;

    /**
     * Next page to request, starting at 1. When a response arrives while this is 1, the list is
     * replaced instead of appended to.
     */
    int                                       mPageNo                = 1;

    /**
     * TASK_CREATE, TASK_CHARGE, TASK_COOPER and TASK_CHECK select a myTaskType for GET_TASK_LIST. TASK_SEARCH_MINE uses GET_MY_TASK. Any other
     * value sends nothing.
     */
    int                                       mTaskSource            = TaskSource.TASK_CREATE;

    /**
     * Both status values go into GET_TASK_LIST requests only; requestSearch leaves them out, so
     * they do not narrow searches.
     */
    private String                              mExeStatus           = "1,6"; // 执行状态
    private String                              mStatusCd            = "";   // 任务状态

    /**
     * Sent as taskName by requestSearch; it stays empty until searchTask sets it.
     */
    private String                              keyText              = "";

    /**
     * The source is stored under "extra_data1" and read back in initViews; without it,
     * Bundle.getInt gives 0.
     */
    public static MyTaskFragment newInstance(int source)
    {
        MyTaskFragment fragment = new MyTaskFragment();
        Bundle data = new Bundle();
        data.putInt("extra_data1", source);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.common_refresh_expand;
    }

    @SuppressLint("InflateParams")
	@Override
    protected void initViews(Bundle savedInstanceState)
    {
        mPullToRefreshExpand = (PullToRefreshExpandableListView) findViewById(R.id.refresh_listview);
        mPullToRefreshExpand.setPullRefreshEnabled(true);
        mPullToRefreshExpand.setPullLoadEnabled(true);
        mListView = mPullToRefreshExpand.getRefreshableView();
        mListView.setBackgroundResource(R.color.common_bg);
        mListView.setGroupIndicator(null);
        mListView.setDivider(getResources().getDrawable(R.color.common_line2));
        mListView.setDividerHeight(1);
        mListView.setChildDivider(getResources().getDrawable(R.color.common_line2));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setCacheColorHint(getResources().getColor(R.color.transparent));

        // initDatas and requestData read this value to choose what to load.
        mTaskSource = getArguments().getInt("extra_data1");

    }

    @Override
    protected void initEvents()
    {
        mListView.setOnItemClickListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);
        mPullToRefreshExpand.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
            {
                // Starting again at page 1 makes the success handler clear the list before adding
                // the new groups.
                mPageNo = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
            {
                // mPageNo was already advanced by the last non-empty response, so this asks for
                // the following page.
                requestData();
            }
        });
    }

    @Override
    protected void initDatas()
    {
        mTaskGroupList = new ArrayList<TaskGroup>();
        // The adapter is built over mTaskGroupList itself, so later in-place changes to that list
        // reach the view.
        mListView.setAdapter(mTaskAdapter = new TaskListAdapter(getActivity(),mTaskGroupList));
        // Source TASK_SEARCH_MINE does not load on start; its data comes through searchTask.
        if(mTaskSource != TaskSource.TASK_SEARCH_MINE){
        	mPullToRefreshExpand.doPullRefreshing(true, 50);
        }
    }

    @Override
    protected void visibleToRefreshData()
    {
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The views may not exist yet; when they do, both indicators are closed so neither is left
        // running after the fragment stops.
        if (mPullToRefreshExpand != null)
        {
            mPullToRefreshExpand.onPullUpRefreshComplete();
            mPullToRefreshExpand.onPullDownRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Positions are checked against the current data, so a tap on a position the list no
        // longer has does nothing.
        if(mTaskGroupList != null &&
                mTaskGroupList.size() > groupPosition && mTaskGroupList.get(groupPosition).taskList != null &&
                mTaskGroupList.get(groupPosition).taskList.size() > childPosition)
        {
            TaskInfo task = mTaskGroupList.get(groupPosition).taskList.get(childPosition);

            // bussType "4" and "6" open the two quality screens with the task id and community
            // name; any other value passes the whole TaskInfo to TaskDetailActivity. All three use
            // request code 7000.
            if("4".equals(task.bussType)){
                Intent intent = new Intent(getActivity(), IndexListActivity.class);
                intent.putExtra("extra_data1", task.taskId);
                intent.putExtra("extra_from", task.communityName);
                intent.putExtra("score_mode", task.scoreMode);
                startActivityForResult(intent, 7000);

            }else if("6".equals(task.bussType)){

                Intent intent = new Intent(getActivity(), EnvironManageActivity.class);
                intent.putExtra("extra_data1", task.taskId);
                intent.putExtra("extra_from", task.communityName);
                startActivityForResult(intent, 7000);

            }
            else{
                Intent in = new Intent(getActivity(), TaskDetailActivity.class);
                in.putExtra("extra_data1", task);
                startActivityForResult(in, 7000);
            }

        }
        // Returning false leaves the child click marked as not consumed.
        return false;
    }

	@Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {

        // Returning true consumes group taps, so a tap never collapses a group; together with
        // expandGroup after each load, every group stays open.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any launched screen scrolls to the
        // top and starts a pull-down reload.
        if(resultCode == Activity.RESULT_OK)
        {
        	mListView.setSelectionAfterHeaderView();
            mPullToRefreshExpand.doPullRefreshing(true, 50);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        // The dialog and both indicators are closed for any action before the result code is
        // checked.
        dismissLoadingDialog();
        mPullToRefreshExpand.onPullDownRefreshComplete();
        mPullToRefreshExpand.onPullUpRefreshComplete();
        if (response.getResultCode() == 0)
        {
            if (request.getActionId() == TaskRequestSetting.GET_TASK_LIST || request.getActionId() == TaskRequestSetting.GET_MY_TASK || request.getActionId() == TaskRequestSetting.SEARCH_TASK)
            {
            	if(mPageNo == 1){
            		mTaskGroupList.clear();
            	}
                ArrayList<TaskGroup> tmp = (ArrayList<TaskGroup>) response.getResultData();
                if (tmp != null && tmp.size() > 0)
                {
                	// A page can begin with the group that ended the last page. For example, if
                	// the list ends with key "A" holding 15 tasks and the next page returns [A
                	// with 3, B with 5], A grows to 18 tasks and B is appended as a new group.
                	if(mTaskGroupList.size() > 0 
                			&& tmp.get(0).key.equals(mTaskGroupList.get(mTaskGroupList.size() - 1).key)){
                		mTaskGroupList.get(mTaskGroupList.size() - 1).taskList.addAll(tmp.get(0).taskList);
                		if(tmp.size() > 1){
                			mTaskGroupList.addAll(tmp.subList(1, tmp.size()));
                		}
                	}
                	else{
                		mTaskGroupList.addAll(tmp);
                	}

                    if (mPageNo == 1){
                    	mListView.setSelectionAfterHeaderView();
                    }
                    // The page only advances when groups came back, so after an empty page the
                    // next pull-up asks for the same page again.
                    mPageNo++;
                }
                // The empty view is attached on the first response and then left as it is.
                if (mListView.getEmptyView() == null)
                    mListView.setEmptyView(findViewById(R.id.normal_empty));
                mTaskAdapter.notifyDataSetChanged();

                // Every group is expanded again, including earlier ones, because groups appended
                // here start out collapsed.
                for (int i = 0; i < mTaskGroupList.size(); i++)
                    mListView.expandGroup(i);
            }
        }
        else
        {
            // With a non-zero result code the list and mPageNo stay as they were, and only the
            // server's description is shown.
            show(response.getResultDesc());
            if (mListView.getEmptyView() == null)
                mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        super.onProcessFailResult(request, response);
        mPullToRefreshExpand.onPullDownRefreshComplete();
        mPullToRefreshExpand.onPullUpRefreshComplete();
        if (request.getActionId() == TaskRequestSetting.GET_TASK_LIST || request.getActionId() == TaskRequestSetting.GET_MY_TASK || request.getActionId() == TaskRequestSetting.SEARCH_TASK)
        {
            if (mListView.getEmptyView() == null)
                mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
    }

    public void refreshData()
    {
        // With no network, or before the views exist, nothing is requested; the stored filter
        // values are still used by the next load.
        if (NetworkUtils.isAvailableInternet() && mPullToRefreshExpand != null)
        {
            mPullToRefreshExpand.doPullRefreshing(false, 50);
        }
    }

    private void requestData()
    {

        JSONObject requestData = new JSONObject();
        try
        {
            // Page number and size are sent as strings, and the page size is fixed at 15.
            requestData.put("pageNo", Integer.toString(mPageNo));
            requestData.put("pageLength", Integer.toString(15));
            requestData.put("exeStatus", mExeStatus);
            requestData.put("statusCd", mStatusCd);
            if(mTaskSource == TaskSource.TASK_CREATE)
            {
                requestData.put("myTaskType", "CREATE_BY_ME");
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_TASK_LIST, requestData);
            }
            else if(mTaskSource == TaskSource.TASK_CHARGE)
            {
                requestData.put("myTaskType", "CHARGE_BY_ME");
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_TASK_LIST, requestData);
            }
            else if(mTaskSource == TaskSource.TASK_COOPER)
            {
                requestData.put("myTaskType", "COOPERATION_BY_ME");
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_TASK_LIST, requestData);
            }
            else if(mTaskSource == TaskSource.TASK_CHECK)
            {
                requestData.put("myTaskType", "CHECK_BY_ME");
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_TASK_LIST, requestData);
            }
            //自下而上，我的任务
            else if(mTaskSource == TaskSource.TASK_SEARCH_MINE)
            {
            	// A pull on the search source repeats the last keyword from keyText, at the
            	// current mPageNo.
            	requestSearch(TaskRequestSetting.GET_MY_TASK);
            }
            else
            {
            	// An unrecognised source sends nothing, so both indicators are closed here to stop
            	// them.
            	mPullToRefreshExpand.onPullDownRefreshComplete();
        		mPullToRefreshExpand.onPullUpRefreshComplete();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
    
	
	/**
	 * Stores the keyword and restarts at page 1. Only source TASK_SEARCH_MINE sends a search. The loading
	 * dialog is shown in every case.
	 */
	public void searchTask(String keyword)
	{
		keyText = keyword;
		mPageNo = 1;
		if (mTaskSource == TaskSource.TASK_SEARCH_MINE) 
		{
			requestSearch(TaskRequestSetting.GET_MY_TASK);
		}
		
		// The dialog is dismissed in onProcessSuccessResult.
		createLoadingDialog(true, R.string.loading);
		showLoadingDialog();
	}
    
    /**
     * Sends only the page number, the keyword and the page size of 15 for the given action; the
     * result comes back through onProcessSuccessResult like a list load.
     */
    private void requestSearch(int action)
    {
    	JSONObject requestData = new JSONObject();
		try {

			requestData.put("pageNo", Integer.toString(mPageNo));
			requestData.put("taskName", keyText);
			requestData.put("pageLength", Integer.toString(15));
			processNetAction(TaskProcessor.getInstance(), action,
					requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void filterTask(String exeStatus,String statusCd)
    {
    	// If both values are unchanged, nothing is reloaded. The parent sends the same filter to
    	// every page, so only pages holding different values refresh.
    	if(mExeStatus.equals(exeStatus) && mStatusCd.equals(statusCd)){
    		return;
    	}
    	
    	mExeStatus = exeStatus;
		mStatusCd = statusCd;
		refreshData();
    }
}
