/*
 * Shows the plans that can be linked to one task, lets the user tick several, and sends the ticked
 * plan ids to link them. Pull-down and searchPlan reset mPageNo to 1 before requestData, and the
 * success handler clears mList when mPageNo is 1. After a non-empty page the handler advances
 * mPageNo, so pull-up asks for the next page. The row adapter shares mList and reads each row's
 * isChecked, which onItemClick toggles. On submit, onClick joins the ticked ids and
 * requestRelatePlan sends them; when that request succeeds the host activity closes.
 */
package com.jallatro.task.module.task.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.PlanInfo;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
@Route(path = "/task/task/activity/relate", name = "关联计划")
public class RelateFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	PullToRefreshListView mPullToRefreshListView;
	ListView mListView;
	/**
	 * Next page to request. It starts at 1, and only a non-empty successful page advances it.
	 */
	int mPageNo = 1;
	
	/**
	 * Filled in initViews from the arguments that newInstance stores.
	 */
	private String mTaskId;
	private String mGroupId;
	
	/**
	 * The same list instance is handed to the adapter, so changes to it show once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<IdValueInfo> mList;
	MultiChoiceAdapter mAdapter;
	/**
	 * Sent as the planTitle filter. It is empty until searchPlan sets it.
	 */
	private String keyText = "";
	
	/**
	 * Stores the task's taskId and groupId under the keys that initViews reads back, so the task
	 * must not be null.
	 */
	public static RelateFragment newInstance(TaskInfo task) {
		RelateFragment fragment = new RelateFragment();
		Bundle data = new Bundle();
		data.putString("extra_data1", task.taskId);
		data.putString("extra_data2", task.groupId);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	protected int bindLayoutId() {
		return R.layout.task_relate_plan;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mListView.setBackgroundResource(R.color.common_bg);
		mListView.setDivider(getResources().getDrawable(R.color.common_bg));
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.drawable.listview_selector);
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		
		// These keys must match the ones written in newInstance.
		mTaskId = getArguments().getString("extra_data1");
		mGroupId = getArguments().getString("extra_data2");
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 makes the success handler clear the old rows before it adds
				// new ones.
				mPageNo = 1;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No reset here, so this asks for the page number the last successful load already
				// advanced to.
				requestData();
			}
		});
	}

	@Override
	protected void initDatas() {
		mList = new ArrayList<>();
		mAdapter = new MultiChoiceAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
			
		createLoadingDialog(true, R.string.loading);
		mPullToRefreshListView.doPullRefreshing(true, 50);
	}
	
	@Override
	protected void visibleToRefreshData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mList != null && mList.size() > position) {
			// The tick lives in the model rather than the row view, so recycled rows redraw it
			// correctly through convert.
			mList.get(position).isChecked = !mList.get(position).isChecked;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// A result code of 0 counts as success. Any other code ends both refresh states and shows
		// the server's description.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == TaskRequestSetting.QUERY_RELATE_PLAN) {
				// Page 1 means a fresh load or a new search, so earlier rows and their ticks are
				// dropped.
				if (mPageNo == 1) {
					mList.clear();
					mPullToRefreshListView.onPullDownRefreshComplete();
				} else {
					mPullToRefreshListView.onPullUpRefreshComplete();
				}
				
				// This unchecked cast is why the class suppresses unchecked warnings.
				ArrayList<PlanInfo> tmp = (ArrayList<PlanInfo>) response.getResultData();
				if (tmp != null && tmp.size() > 0) {
					for (int i = 0; i < tmp.size(); i++) {
						PlanInfo info = tmp.get(i);
						// Only id and title are kept, and isChecked starts false.
						mList.add(new IdValueInfo(info.planId, info.planTitle));
					}
					mAdapter.notifyDataSetChanged();
					
					if (mPageNo == 1) {
						mListView.setSelectionAfterHeaderView();
					}
					// After pages 1 and 2 load, mPageNo is 3. If page 3 comes back empty it stays
					// 3, so the next pull-up asks for page 3 again.
					mPageNo++;
					
				}else{
					// This still notifies, so a list just cleared for page 1 redraws as empty. The
					// empty view is attached only once.
					mAdapter.notifyDataSetChanged();
					if (mListView.getEmptyView() == null) {
						mListView.setEmptyView(findViewById(R.id.normal_empty));
					}
				}
			} else if (request.getActionId() == TaskRequestSetting.RELATE_PLAN) {
				show(response.getResultDesc());
				getActivity().finish();
			}
		}else{
			// Both refresh states are ended because this branch does not check which pull started
			// the request.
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
		// Only a failed list query shows the empty view. A failed link request does not.
		if (request.getActionId() == TaskRequestSetting.QUERY_RELATE_PLAN) {
			if (mListView.getEmptyView() == null) {
				mListView.setEmptyView(findViewById(R.id.normal_empty));
			}
		}
	}
	
	private void requestData() {   
		JSONObject requestData = new JSONObject();
		try {
			// Page numbers are sent as strings, 15 rows per page.
			requestData.put("pageNo", Integer.toString(mPageNo));
			requestData.put("planTitle", keyText);
			requestData.put("taskId", mTaskId);
			requestData.put("pageLength", Integer.toString(15));
			requestData.put("groupId", mGroupId);
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_RELATE_PLAN, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Starting a new search resets paging, so the results replace the current list instead of
	 * adding to it.
	 */
	public void searchPlan(String keyword) {
		keyText = keyword;
		mPageNo = 1;
		requestData();
	}
	
	class MultiChoiceAdapter extends CommonAdapter<IdValueInfo> {	
		
		public MultiChoiceAdapter(Context context, List<IdValueInfo> objItems) {
			super(context, objItems, R.layout.view_multi_item);
		}
	
		@Override
		public void convert(ViewHolder helper, IdValueInfo item, int position) {
			
			helper.setText(R.id.name, item.name);
			CheckBox checked = (CheckBox) helper.getView(R.id.checked);
			// Set on every bind, both ticked and unticked, because a recycled view may still hold
			// the previous row's state.
			checked.setChecked(item.isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			int cou = 0;
			StringBuilder ids = new StringBuilder();
			// With ids a and b ticked, the builder holds "a,b," and the trim below turns it into
			// "a,b".
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isChecked) {
					cou++;
					ids.append(mList.get(i).id + ",");
				}
			}
			
			// A count above zero means the builder is not empty, so cutting off the last character
			// is always valid here.
			if (cou > 0) {
				// drop the trailing comma
				String resultId = ids.toString().substring(0, ids.toString().length() - 1);
				requestRelatePlan(resultId);
			} else {
				show("未选择计划");
			}
		}
	}
	
	private void requestRelatePlan(String ids) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("taskId", mTaskId);
			requestData.put("planIds", ids);
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.RELATE_PLAN, requestData);
			// Shown after the request is dispatched. The success handler dismisses it.
			showLoadingDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
}
