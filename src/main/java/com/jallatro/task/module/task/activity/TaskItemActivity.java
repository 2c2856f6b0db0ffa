/*
 * Shows a task's child items in two lists, pending and completed, loaded from the server by the
 * parent task's id. initViews reads the parent TaskInfo and the list views, and initEvents relies
 * on both. initEvents binds one adapter to each shared item list, and initDatas starts the first
 * load. onProcessSuccessResult refills both lists in place and toggles the section views. Adding
 * or editing goes to TaskItemEditActivity and completing goes to FeedbackSubmitActivity; coming
 * back reloads the list through onRestart or onActivityResult.
 */
package com.jallatro.task.module.task.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.module.order.ui.OrderInfoActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

public class TaskItemActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	 //未完成
	private NoScrollListView mProceedLv;
	//已完成
	private NoScrollListView mCompletedLv;
	//任务实体
	private TaskInfo mTask;
	//未完成Data
	private ArrayList<TaskInfo> mProceedItems;
	//已完成Data
	private ArrayList<TaskInfo> mCompletedItems;
	//未完成Adp
	private TaskItemAdapter mProceedAdp;
	//已完成Adp
	private TaskItemAdapter mCompletedAdp;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_task_item;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// extra_data1 must hold the parent TaskInfo; without any extras getExtras() returns null
		// and this line throws.
		mTask = (TaskInfo) getIntent().getExtras().get("extra_data1");
		((TextView) findViewById(R.id.title)).setText(R.string.task_task_child);
		mProceedLv = (NoScrollListView) findViewById(R.id.listview);
		mCompletedLv = (NoScrollListView) findViewById(R.id.listview2);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		// The adapters keep these same list objects, so later code clears and refills them in
		// place and calls notifyDataSetChanged instead of replacing them.
		mProceedItems = new ArrayList<TaskInfo>();
		mCompletedItems = new ArrayList<TaskInfo>();
		mProceedAdp = new TaskItemAdapter(this, mProceedItems, R.layout.view_task_child_item);
		mProceedLv.setAdapter(mProceedAdp);
		mCompletedAdp = new TaskItemAdapter(this, mCompletedItems, R.layout.view_task_child_item);
		mCompletedLv.setAdapter(mCompletedAdp);
		// canEditItem also decides, in the adapter, whether a row's check icon reacts to taps.
		if(mTask.canEditItem){
			findViewById(R.id.add_item).setOnClickListener(this);//添加任务事项
		}else{
			findViewById(R.id.add_item).setVisibility(View.GONE);
		}
		// Only the pending list gets an item listener, which is why onItemClick can index
		// mProceedItems by position.
		mProceedLv.setOnItemClickListener(this);//编辑任务事项
	}

	@Override
	protected void initDatas() {
		createLoadingDialog(true, R.string.loading);
		requestTaskItemList();//请求事项
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.LButton) {
			finish();
		} else if (id == R.id.add_item) {
			Intent in = new Intent(this, TaskItemEditActivity.class);
			in.putExtra("extra_data1", TaskItemEditActivity.ADD);
			in.putExtra("extra_data2", mTask);
			startActivity(in);
		} 
	}

	@Override
	protected void onRestart() {
		// The add and edit screens are started without a result, so returning from them lands
		// here. Both lists and the completed header are cleared first so old rows are not shown
		// while the reload runs.
		super.onRestart();
		findViewById(R.id.completed).setVisibility(View.GONE);//Gone已完成
		mProceedItems.clear();
		mCompletedItems.clear();
		mProceedAdp.notifyDataSetChanged();
		mCompletedAdp.notifyDataSetChanged();
		requestTaskItemList();//请求任务事项
	}

	//事项列表展示效果
	class TaskItemAdapter extends CommonAdapter<TaskInfo> implements View.OnClickListener {

		public TaskItemAdapter(Context context, List<TaskInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		/**
		 * Tags carry the row's TaskInfo, so the adapter's single onClick can tell which row's
		 * check icon or work-order link was tapped.
		 */
		@Override
		public void convert(ViewHolder helper, TaskInfo item, int position) {
			//事项名
			TextView name = (TextView)helper.getView(R.id.name);
			name.setText(item.taskName);
			//打勾
			ImageView checkBtn = (ImageView)helper.getView(R.id.checked);
			checkBtn.setTag(item);
			//工单
			TextView order = (TextView)helper.getView(R.id.order);
			order.setTag(item);
			order.setOnClickListener(this);
			// Status "1" is the completed case, with gray text and a checked icon. The work-order
			// link appears only if the parent task needs orders. When finishResult is "2" a score
			// like finishScore 5 shows as "-5", and the link reads view or submit depending on
			// whether orderId is set.
			if (item.statusCd.equals("1")) {
				name.setTextColor(TaskItemActivity.this.getResources().getColor(R.color.gray3));
				checkBtn.setImageResource(R.drawable.btn_list_check2_pre);
				if (mTask.needOrder) {//有工单
					order.setVisibility(View.VISIBLE);
					helper.getView(R.id.line).setVisibility(View.VISIBLE);
					TextView score = (TextView)helper.getView(R.id.score);
					if (item.finishResult.equals("2")) {
						score.setVisibility(View.VISIBLE);
						score.setText("-" + item.finishScore);
						if (!TextUtils.isEmpty(item.orderId)) {
							order.setText("查看工单");
						} else {
							order.setText("提交工单");
						}
					} else {
						score.setVisibility(View.GONE);
						order.setText("正常");
					}
				} else {//没有工单
					order.setVisibility(View.GONE);
					helper.getView(R.id.line).setVisibility(View.GONE);
				}
			} else {
				name.setTextColor(TaskItemActivity.this.getResources().getColor(R.color.gray1));
				checkBtn.setImageResource(R.drawable.btn_list_check2_nor);
				order.setVisibility(View.GONE);//未完成任务不许操作
				helper.getView(R.id.line).setVisibility(View.GONE);
			}
			// The listener is attached only for editable tasks; otherwise the icon has no listener
			// set here.
			if (mTask.canEditItem) {//可操作
				checkBtn.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.checked) {
				TaskInfo item = (TaskInfo) v.getTag();
				// Tapping a completed item only shows a toast. A pending item opens feedback with
				// source COMPLETE_TASK_ITEM plus the task and item ids.
				if (item.statusCd.equals("1")) {//已完成任务
					TaskItemActivity.this.show("任务已完成");
				} else {//未完成任务
					Intent in = new Intent(TaskItemActivity.this, FeedbackSubmitActivity.class);
					in.putExtra("extra_data1", TaskSource.COMPLETE_TASK_ITEM);
					in.putExtra("extra_data2", item.taskId);
					in.putExtra("extra_data3", item.itemId);
					// Request code REFRESH_DATA must match the check in onActivityResult, so a successful
					// feedback reloads the list.
					startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
				}
			} else if (id == R.id.order) {
				TaskInfo item = (TaskInfo) v.getTag();
				// The order link acts only for finishResult "2". Without an orderId it asks the
				// user to update. With one it opens OrderInfoActivity with the order id, a label,
				// the task's communityId and two fixed int extras.
				if (item.finishResult.equals("2")) {//需整改
					if (TextUtils.isEmpty(item.orderId)) {//没有工单id
						TaskItemActivity.this.show("请更新版本提交整改工单");
					} else {//有工单id
						Intent in = new Intent(TaskItemActivity.this, OrderInfoActivity.class);
						in.putExtra("extra_data1", item.orderId);
						in.putExtra("extra_data2", "品质巡检");
						in.putExtra("extra_data3", 0);
						in.putExtra("extra_data4", mTask.communityId);
						in.putExtra("extra_data5", 1);
						TaskItemActivity.this.startActivity(in);
					}
				}
			}
		}
	}


	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();//消除Dialog提示
		// A non-zero result code, or null data, shows the empty view. A successful response for
		// any other action id is ignored.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == TaskRequestSetting.TASK_DETAIL_CHILDREN) {//任务事项列表
				if (response.getResultData() != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, ArrayList<TaskInfo>> resultData = (HashMap<String, ArrayList<TaskInfo>>) response.getResultData();
					if (mProceedItems.size() > 0) {
						mProceedItems.clear();
					}
					if (mCompletedItems.size() > 0) {
						mCompletedItems.clear();
					}
					ArrayList<TaskInfo> tmp = resultData.get("proceedItems");
					mProceedItems.addAll(tmp);
					ArrayList<TaskInfo> tmp2 = resultData.get("completedItems");
					mCompletedItems.addAll(tmp2);
					mProceedAdp.notifyDataSetChanged();
					mCompletedAdp.notifyDataSetChanged();
					// The shadow shows only when pending items exist, and the completed header
					// only when completed items exist.
					if (mProceedItems.size() > 0) {//有未完成
						findViewById(R.id.shadow).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.shadow).setVisibility(View.GONE);
					}
					if (mCompletedItems.size() > 0) {//有完成
						findViewById(R.id.completed).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.completed).setVisibility(View.GONE);
					}
					findViewById(R.id.normal_empty).setVisibility(View.GONE);//隐藏空视图
				} else {
					findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
				}
			} 
		} else {
			findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TaskInfo info = mProceedItems.get(position);//点击未完成事项
		// Items that already have a work order cannot be edited. Others open the edit screen in
		// EDIT mode only if the parent task allows editing.
		if (TextUtils.isEmpty(info.orderId)) {//没有工单id
			if (mTask.canEditItem) {
				Intent in = new Intent(this, TaskItemEditActivity.class);
				in.putExtra("extra_data1", TaskItemEditActivity.EDIT);
				in.putExtra("extra_data2", info);
				startActivity(in);
			} else {
				show("当前任务事项只能查看");
			}
		} else {//有工单id
			show("已有整改工单不可编辑");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the feedback screen reloads the list; a cancelled feedback leaves
		// it as it is.
		if (requestCode == TaskConstUtil.REFRESH_DATA && resultCode == Activity.RESULT_OK) {//完成后刷新页面返回
			requestTaskItemList(); //请求任务事项
		}
		
	}
	
	//请求任务事项列表
	private void requestTaskItemList() {
		// Only taskId is sent; the reply comes back in onProcessSuccessResult under
		// TASK_DETAIL_CHILDREN.
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("taskId", mTask.taskId);
		showLoadingDialog();
		processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_DETAIL_CHILDREN, requestData);
	}
	
	//完成事项
	@SuppressWarnings("unused")
	private void requestCompleteItem(TaskInfo info) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("taskId", info.taskId);
			requestData.put("itemId", info.itemId);
			showLoadingDialog();
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_ITEM_COMPLETE, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
