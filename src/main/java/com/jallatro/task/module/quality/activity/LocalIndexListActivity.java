/*
 * Shows the locally stored inspection indexes of one task in two tabs, unscored and scored, and
 * lets the user filter them, pick several and submit them. initDatas starts a local database
 * query, and onProcessSuccessResult fills both lists and the two level-selector windows from the
 * returned map. The right title button turns on choosing mode; submit gathers the selected instIds
 * of the current tab and queries the records to upload, which a SubmitProgressDialog then sends.
 * When that dialog closes, scoreMode "3" first posts rank data one item at a time. Otherwise the
 * indexes are synced straight away. Either way the sync ends with a fresh database query.
 */
package com.jallatro.task.module.quality.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.popup.listener.OnDismissListener;
import com.framework.lib.util.NetworkUtils;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.common.view.levelselector.popwindow.BaseLevelSelectorWindow;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.IndexAdapter;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.model.IndexListInfo;
import com.jallatro.task.module.quality.model.InspectTaskInfo;
import com.jallatro.task.module.quality.model.LocalFileBean;
import com.jallatro.task.module.quality.provider.LocalRecordData;
import com.jallatro.task.module.quality.provider.TaskIndexsDbAdapter;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.TaskFilterInfo;
import com.jallatro.task.module.task.view.IndexFilterWindow;
import com.jallatro.task.module.task.view.SubmitProgressDialog;
import com.jallatro.task.module.task.view.TaskFilterWindowV1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

public class LocalIndexListActivity extends IndexListActivity {
	/**
	 * Created anew for each batch of records and closed whenever choosing mode ends.
	 */
	private SubmitProgressDialog mProgressDialog;
	private ArrayList<LocalRecordData> mNeedSubmitRecords;
	/**
	 * Rank payloads posted one after another; the index sent as each request's other data points
	 * into this list.
	 */
	private ArrayList<JSONObject> mRanksIndexDatas;

	/**
	 * While true, item taps toggle selection instead of reaching the superclass handler.
	 */
	private boolean isChoosing = false;
	/**
	 * Indexed by ViewPager position: 0 holds the unscored adapter, 1 the scored one, so the add
	 * order in initEvents must match the tab order.
	 */
	private ArrayList<IndexAdapter> mAdapters;
	/**
	 * Photo rate from the intent; when empty, the rate row stays hidden and the sync request
	 * carries no task entry.
	 */
	private String mPhotoRate;
	private ArrayList<IndexInfo> mUncheckedList,mCheckedList;


	@Override
	protected void initEvents() {
		super.initEvents();
		findViewById(R.id.filter).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.count)).setText(R.string.task_quality_grade_title);
		rBtn.setText("提交结果");
		rBtn.setOnClickListener(this);
		rBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.all).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// Both lists are filled by one local query, so paging and pull-to-refresh are turned off.
		noAssessPlv.setPullLoadEnabled(false);
		noAssessPlv.setPullRefreshEnabled(false);
		assessedPlv.setPullLoadEnabled(false);
		assessedPlv.setPullRefreshEnabled(false);
		mAdapters= new ArrayList<>();
		mAdapters.add(mNoAssessAdapter);
		mAdapters.add(mAssessedAdapter);
	}

	@Override
	protected void initDatas() {
		// With no task id nothing is queried and the lists stay empty.
		if (mTaskId != null) {
			mPhotoRate = getIntent().getStringExtra("extra_data4");
			createLoadingDialog(true, R.string.loading);
			showLoadingDialog();
			processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_INDEXS_BY_TASKID_DB, mTaskId);
		}
	}

	@Override
	protected void initFilterWindows() {
		// One listener is shared by both windows, so closing either resets both tab arrows.
		OnDismissListener listener = new OnDismissListener() {
			@Override
			public void onDismiss() {
				tabs.setTabArrow(0,R.drawable.icon_subnav_popup_g1);
				tabs.setTabArrow(1,R.drawable.icon_subnav_popup_g1);
			}
		};
		// Windows are built only once and kept on later calls.
		if (screenLWindow == null) {
			screenLWindow = new IndexFilterWindow(this,true);
			screenLWindow.onDismissListener(listener);
		}
		if (screenRWindow == null) {
			screenRWindow = new IndexFilterWindow(this,true);
			screenRWindow.onDismissListener(listener);
		}
		// The left window filters the unscored list and the right window the scored list.
		screenLWindow.setOnConfirmListener(new BaseLevelSelectorWindow.OnConfirmListener() {
			
			@Override
			public void onConfirm(FileBean fileBean) {
				handleLocalFilter(fileBean,mNoAssessList,mNoAssessAdapter);
			}
		});
		screenRWindow.setOnConfirmListener(new BaseLevelSelectorWindow.OnConfirmListener() {
			
			@Override
			public void onConfirm(FileBean fileBean) {
				handleLocalFilter(fileBean,mAssessedList,mAssessedAdapter);
			}
		});
		
		//筛选
		ArrayList<TaskFilterInfo> data = new ArrayList<TaskFilterInfo>();
		// A single filter group whose option ids are "" for all, "1" for photographed and "0" for
		// not photographed, with the first option checked by default.
		TaskFilterInfo info = new TaskFilterInfo();
		info.filters = new ArrayList<>();
		info.titleName = "是否拍照";
		info.filters.add(new IdValueInfo("", "全部"));
		info.filters.add(new IdValueInfo("1", "已拍照"));
		info.filters.add(new IdValueInfo("0", "未拍照"));
		info.filters.get(0).isChecked = true;
		data.add(info);
		filterWindow = new TaskFilterWindowV1(this, data, false, new TaskFilterWindowV1.OnConfirmListener() {
			@Override
			public void onConfirm(ArrayList<String> ids) {
				// The id of the only group is kept in mIsTaskPhoto, and both tabs are rebuilt from
				// their full lists, so any level filter shown before is replaced.
				mIsTaskPhoto = ids.get(0);
				handleLocalFilter(mNoAssessList,mNoAssessAdapter);
				handleLocalFilter(mAssessedList,mAssessedAdapter);
			}
		});
		
	}
	
	/**
	 * A null bean changes nothing. An isAll bean shows the whole list. A LocalFileBean with ids
	 * keeps the matching items. Any other bean only refreshes the tab text.
	 */
	private void handleLocalFilter(FileBean fileBean,IndexListInfo indexList,IndexAdapter adapter) {
		if (fileBean != null) {
				if (fileBean.isAll) {
					indexList.totalCount = indexList.indexInfos.size();
					adapter.updateData(indexList.indexInfos);
					
					} else if (fileBean instanceof LocalFileBean) {
					String instIds = ((LocalFileBean) fileBean).instIds;
					if (!TextUtils.isEmpty(((LocalFileBean) fileBean).instIds)) {
							ArrayList<String> ids = new ArrayList<>();
							ArrayList<IndexInfo> infos = new ArrayList<>();
							// The id string is split on commas only when one is present; otherwise
							// it is used whole as one id.
							if (instIds.contains(",")) {
								String[] idsArray = instIds.split(",");
								for (String s : idsArray) {
									ids.add(s);
								}
							}else {
								ids.add(instIds);
							}
							// Results keep list order, not id order. Example: ids [a, b] over
							// items [a, c, b, d] picks a, then b, and stops before d because two
							// items match two ids.
							for (IndexInfo info : indexList.indexInfos) {
								for (int i = 0; i < ids.size(); i++) {
									if (ids.get(i).equals(info.instId)) {
										infos.add(info);
									}
								}
								// An item whose instId appears twice in ids is added twice, which
								// can reach this count early.
								if (infos.size() == ids.size()) {
									break;
								}
							}
						// The tab count follows the filtered size; the photo filter below leaves
						// totalCount as it is.
						indexList.totalCount = infos.size();
						adapter.updateData(infos);
					}
				}
				tabs.updateTabText();
			}
		}

	private void handleLocalFilter(IndexListInfo indexList, IndexAdapter adapter) {
		ArrayList<IndexInfo> infos = new ArrayList<>();
		// Only "1" and "0" filter by isTakePhoto; any other value, including "" for all, shows the
		// full list.
		if ("1".equals(mIsTaskPhoto) || "0".equals(mIsTaskPhoto)) {
			for( IndexInfo info :indexList.indexInfos){
				if (mIsTaskPhoto.equals(info.isTakePhoto)) {
					infos.add(info);
				}
			}
			adapter.updateData(infos);
		}else{
			adapter.updateData(indexList.indexInfos);}
		tabs.updateTabText();
	}

	@Override
	protected void onTabChange(int position) {
		//切换时退出编辑状态
		handleEditUi(false);
	}

	@Override
	protected void onItemClick1(int position) {
		// The bounds check guards against a position beyond the adapter's current, possibly
		// filtered, data.
		if (isChoosing && mNoAssessAdapter.getDatas() != null && mNoAssessAdapter.getDatas().size() > position) {
			mNoAssessAdapter.getDatas().get(position).isSelected = !mNoAssessAdapter.getDatas().get(position).isSelected;
			mNoAssessAdapter.notifyDataSetChanged();
		} else {
			super.onItemClick1(position);
		}
	}

	@Override
	protected void onItemClick2(int position) {
		if (isChoosing && mAssessedAdapter.getDatas() != null && mAssessedAdapter.getDatas().size() > position) {
			mAssessedAdapter.getDatas().get(position).isSelected = !mAssessedAdapter.getDatas().get(position).isSelected;
			mAssessedAdapter.notifyDataSetChanged();
		} else {
			super.onItemClick2(position);
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// The right title button enters choosing mode rather than submitting directly.
		if (i == R.id.RButton) {
			handleEditUi(true);
		} else if (i == R.id.LButton) {
			finish();
		} else if (i == R.id.cancel) {
			handleEditUi(false);
		} else if (i == R.id.all) {
			// Select all marks every item of the tab's full list, including rows hidden by a
			// filter, and does nothing outside choosing mode.
			if (isChoosing) {
				int current = mViewPager.getCurrentItem();
				if (0 == current) {
					for (IndexInfo indexInfo : indexs.get(current).indexInfos) {
						indexInfo.isSelected = true;
					}
				}else if(1==current){
					for (IndexInfo indexInfo : indexs.get(current).indexInfos) {
						indexInfo.isSelected = true;
					}
				}
				// Passing isChoosing keeps the selection boxes visible while the adapter redraws.
				mAdapters.get(current).notifyDataSetChanged(isChoosing);
			}
		} else if (i == R.id.submit) {
			requestBatchCheck();
		} else if (i == R.id.filter) {
			if (filterWindow != null){
				filterWindow.showWindow(R.id.title_bar);
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Success results are dispatched by action id; any nonzero result code goes to the else
		// branch below.
		if (response.getResultCode() == 0) {
			if (TaskRequestSetting.QUERY_INDEXS_BY_TASKID_DB == request.getActionId()) {
				dismissLoadingDialog();
				if (response.getResultData() != null && response.getResultData() instanceof HashMap) {
					// The map holds uncheckedList, uncheckednode, checkedList and checkednode.
					final HashMap<String, Object> map = (HashMap<String, Object>) response.getResultData();
					//未评分
					mUncheckedList = (ArrayList<IndexInfo>) map.get("uncheckedList");
					// Each list is cleared and refilled in place, so a missing or empty result
					// leaves the tab empty instead of stale.
					mNoAssessList.indexInfos.clear();
					if (mUncheckedList != null && mUncheckedList.size() > 0) {
						mNoAssessList.indexInfos.addAll(mUncheckedList);
					}
					ListView lv1 = noAssessPlv.getRefreshableView();
					// The empty view is set only on the first load.
					if(lv1.getEmptyView()==null) {
						lv1.setEmptyView(viewList.get(0).findViewById(R.id.normal_empty));
					}
					mNoAssessList.totalCount = mNoAssessList.indexInfos.size();
					mNoAssessAdapter.notifyDataSetChanged();
					
					FileBean uncheckednode = (FileBean) map.get("uncheckednode");
					// The node trees feed the level-selector windows used for filtering.
					screenLWindow.requestData(uncheckednode);
					
					//已评分
					mCheckedList = (ArrayList<IndexInfo>) map.get("checkedList");
					mAssessedList.indexInfos.clear();
					if (mCheckedList != null && mCheckedList.size() > 0) {
						mAssessedList.indexInfos.addAll(mCheckedList);
					}
					ListView lv2 = assessedPlv.getRefreshableView();
					if(lv2.getEmptyView()==null) {
						lv2.setEmptyView(viewList.get(1).findViewById(R.id.normal_empty));
					}
					mAssessedList.totalCount = mAssessedList.indexInfos.size();
					mAssessedAdapter.notifyDataSetChanged();
					
					final FileBean checkedNode = (FileBean) map.get("checkednode");
					screenRWindow.requestData(checkedNode);
					
					tabs.updateTabText();
					updatePhotoRateText();
				}
			} else if (TaskRequestSetting.QUERY_NEED_RANK_LOCAL_INDEXS_DB == request.getActionId()) {
				ArrayList<JSONObject> datas = (ArrayList<JSONObject>) response.getResultData();
				if (datas != null) {
					mRanksIndexDatas = datas;
					showLoadingDialog();
					// The chain starts with item 0 and passes 0 as other data so the next step
					// knows its position.
					processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SUBMIT_CHECK_SCORE, mRanksIndexDatas
							.get(0), 0);
				}
			} else if (TaskRequestSetting.SUBMIT_CHECK_SCORE == request.getActionId()) {
				// Each success posts the next item. Example: with three items, indexes 0, 1 and 2
				// are posted, and the success for 2 ends the chain. A failed post ends in the else
				// branch and stops the chain.
				int index = (Integer) request.getOtherData();
				if (mRanksIndexDatas != null && index < mRanksIndexDatas.size() - 1) {
					processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SUBMIT_CHECK_SCORE, mRanksIndexDatas
							.get(index + 1), index + 1);
				} else {
					dismissLoadingDialog();
					requestSyncIndexs();
					show(response.getResultDesc());
				}
			} else if (TaskRequestSetting.QUERY_NEED_SUBMIT_LOCAL_RECORDS_DB == request.getActionId()) {
				dismissLoadingDialog();
				// Stored before the network check, though without a connection only the message is
				// shown.
				mNeedSubmitRecords = (ArrayList<LocalRecordData>) response.getResultData();
				if (!NetworkUtils.isAvailableInternet(this)) {
					show("客户端无有效网络连接");
				} else {
					// Any earlier dialog is closed before a new one is created.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
					// With no records to upload nothing more happens after the loading dialog
					// closes.
					if (mNeedSubmitRecords != null && mNeedSubmitRecords.size() > 0) {
						mProgressDialog = new SubmitProgressDialog(this, mNeedSubmitRecords);
						mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								handleEditUi(false);
								// The request data reused here is the list of selected instIds
								// from requestBatchCheck.
								if ("3".equals(scoreMode)) {
									HashMap<String, Object> map = new HashMap<>();
									map.put("taskId", mTaskId);
									map.put("instIds", request.getRequestData());
									processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_NEED_RANK_LOCAL_INDEXS_DB,
											map);
								} else {
									requestSyncIndexs();
								}
							}
						});
						mProgressDialog.show();
					}
				}
			} else if (TaskRequestSetting.SYNC_INDEXS_BY_TASKID == request.getActionId()) {
				// A finished sync reloads both tabs from the database.
				dismissLoadingDialog();
				processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_INDEXS_BY_TASKID_DB, mTaskId);
			}
		} else {
			dismissLoadingDialog();
			if (TaskRequestSetting.QUERY_NEED_SUBMIT_LOCAL_RECORDS_DB == request.getActionId()) {
				// In scoreMode "3" a failed record query still goes on to the rank query and
				// leaves choosing mode.
				if ("3".equals(scoreMode)) {	
					HashMap<String, Object> map = new HashMap<>();
					map.put("taskId", mTaskId);
					map.put("instIds", request.getRequestData());
					processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_NEED_RANK_LOCAL_INDEXS_DB, map);
					handleEditUi(false);
					} else {
						show(response.getResultDesc());
					}
			}else {
				show(response.getResultDesc());
			}
		}
	}

	private void updatePhotoRateText() {
		if (!TextUtils.isEmpty(mPhotoRate)) {
			findViewById(R.id.photo_rate_ll).setVisibility(View.VISIBLE);
			// The current rate is read from the database each time, so it reflects the latest
			// stored photo flags.
			String nowRate = "当前比率：" + TaskIndexsDbAdapter.getInstance().getNowRateByTaskId(mTaskId) + "%";
			((TextView) findViewById(R.id.photo_rate)).setText("预设拍照率：" + mPhotoRate + "%");
			((TextView) findViewById(R.id.current_rate)).setText(nowRate);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			// Returning from an item screen stores that item's photo flag for the rate, then
			// reloads the lists.
			case TaskConstUtil.REFRESH_DATA: {
				showLoadingDialog();
				if (data != null) {
					boolean hasPhoto = data.getBooleanExtra("extra_data1", false);
					String instId = data.getStringExtra("extra_data2");
					TaskIndexsDbAdapter.getInstance().updateIndexNowRateByTaskId(instId, hasPhoto, mTaskId);
				}
				processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_INDEXS_BY_TASKID_DB, mTaskId);
				// Runs at once on the just-updated database and runs again when the reload result
				// arrives.
				updatePhotoRateText();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the sync and submit bars only in choosing mode; leaving it clears the current tab's
	 * selections and closes any upload dialog.
	 */
	private void handleEditUi(boolean flag) {
		isChoosing = flag;
		findViewById(R.id.sync_rl).setVisibility(isChoosing ? View.VISIBLE : View.GONE);
		findViewById(R.id.submit).setVisibility(isChoosing ? View.VISIBLE : View.GONE);
		int current = mViewPager.getCurrentItem();
		if (!isChoosing) {
			// Only the current tab is cleared; selections on the other tab remain.
			for (IndexInfo indexInfo : indexs.get(current).indexInfos) {
				indexInfo.isSelected = false;
			}
		}
		mAdapters.get(current).notifyDataSetChanged(isChoosing);
		if (!isChoosing) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 获取预提交数据
	 */
	protected void requestBatchCheck() {
		// Only rows the current adapter shows and marks selected are sent, so selected rows hidden
		// by a filter are left out.
		ArrayList<String> instIds = new ArrayList<String>();
		int current = mViewPager.getCurrentItem();
		for (IndexInfo info : mAdapters.get(current).getDatas()) {
			if (info.isSelected) {
				instIds.add(info.instId);
			}
		}
		// With nothing selected a prompt is shown and no query starts.
		if (instIds.size() > 0) {
			processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_NEED_SUBMIT_LOCAL_RECORDS_DB, instIds);
		} else {
			show("请选择需要提交的指标");
		}
	}

	/**
	 * 同步本地指标
	 */
	private void requestSyncIndexs() {
		JSONObject requestData = new JSONObject();
		try {
			showLoadingDialog();
			// The taskIds key carries only this one task id.
			requestData.put("taskIds", mTaskId);
			ArrayList<InspectTaskInfo> ts = new ArrayList<>();
			// The task list gets an entry only when a photo rate is known; otherwise an empty list
			// is sent.
			if(!TextUtils.isEmpty(mPhotoRate)){
				InspectTaskInfo t = new InspectTaskInfo();
				t.taskId = mTaskId;
				t.photoRate = mPhotoRate;
				ts.add(t);
			}
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SYNC_INDEXS_BY_TASKID, requestData,ts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
