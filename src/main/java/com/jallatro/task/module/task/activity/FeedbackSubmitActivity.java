/*
 * Collects a remark and optional attachments and submits them either as plan or task feedback or
 * as the completion of a plan, task or task item. initViews reads the source, the target ID and an
 * optional item ID from the launching Intent, and sets the title and hint to match. Pressing
 * submit runs requestFeedback. When the attachment view holds files, they are uploaded first, and
 * the returned IDs come back through onProcessSuccessResult into a second requestFeedback call.
 * That call builds the JSON body and hands it to requestSubmit, and a successful submit reports
 * RESULT_OK and closes the screen.
 */
package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * <p>
 * Description:反馈提交页面<br>
 * </p>
 */
public class FeedbackSubmitActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * mSource picks the title, the hint and the endpoint: PLAN is plan feedback, COMPLETE_PLAN completes a
	 * plan, COMPLETE_TASK completes a task and COMPLETE_TASK_ITEM completes a task item. Any other value is treated as task
	 * feedback.
	 */
	private int mSource;// 来源 100代表计划反馈
	private String mId;// ID---计划或任务的ID
	/**
	 * Sent only when mSource is COMPLETE_TASK_ITEM, as itemId.
	 */
	private String mTaskItemId;
	private EditText mRemark;
	private FileFormView file;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_feedback_submit;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// getExtras() is dereferenced directly, so the launching Intent must carry extras.
		// extra_data3 is read for every source but is sent only for COMPLETE_TASK_ITEM.
		mSource = getIntent().getExtras().getInt("extra_data1");
		mId = getIntent().getExtras().getString("extra_data2");
		mTaskItemId = getIntent().getExtras().getString("extra_data3");
		mRemark = (EditText) findViewById(R.id.remark);
		file = (FileFormView) findViewById(R.id.file);
		// The attachment view gets the URL of the DOWNLOAD_FILE action, built with no request
		// data, as its image path.
		file.setImageRelativePath(new TaskRequestSetting(
				TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());
		if (mSource == TaskSource.PLAN) {
			((TextView) findViewById(R.id.title))
					.setText(R.string.task_feedback_plan);
			mRemark.setHint(R.string.task_feedback_hint_plan);
		} else if (mSource == TaskSource.COMPLETE_TASK) {
			((TextView) findViewById(R.id.title))
					.setText(R.string.task_complete_task);
			mRemark.setHint(R.string.task_feedback_complete_task);
		} else if (mSource == TaskSource.COMPLETE_PLAN) {
			((TextView) findViewById(R.id.title))
					.setText(R.string.task_complete_plan);
			mRemark.setHint(R.string.task_feedback_complete_plan);
		} else if (mSource == TaskSource.COMPLETE_TASK_ITEM) {
			((TextView) findViewById(R.id.title))
					.setText(R.string.task_complete_task);
			mRemark.setHint(R.string.task_feedback_complete_task_item);
		} else {
			((TextView) findViewById(R.id.title))
					.setText(R.string.task_feedback_task);
			mRemark.setHint(R.string.task_feedback_hint_task);
		}
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		Button rbtn = (Button) findViewById(R.id.RButton);
		rbtn.setVisibility(View.VISIBLE);
		rbtn.setText(R.string.submit);
		rbtn.setOnClickListener(this);
		// The loading dialog is created here so that requestFeedback can show it and
		// onProcessSuccessResult can dismiss it later.
		createLoadingDialog(true, R.string.submiting);
	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {
			finish();
		} else if (i == R.id.RButton) {
			// null means no attachment has been uploaded yet, which lets requestFeedback start an
			// upload if files are attached.
			requestFeedback(null);
		}
	}

	/**
	 * Called twice when files are attached: first with null to trigger the upload, then with the
	 * server's file IDs. The remark is read again on each call. An empty remark only shows the
	 * hint as a message, so nothing is sent.
	 */
	private void requestFeedback(ArrayList<String> fileIds) {
		String remark = mRemark.getText().toString();
		if (TextUtils.isEmpty(remark)) {
			show(mRemark.getHint());
		} else {
			JSONObject requestData = new JSONObject();
			try {
				ArrayList<String> filePaths = file.getRequestData();
				// 有附件且尚未上传时先上传附件
				if (filePaths.size() > 0 && fileIds == null) {
					showLoadingDialog();
					processNetAction(TaskProcessor.getInstance(),
							TaskRequestSetting.MULTIPART_FILE_UPLOAD, filePaths);
				} else {
					// An empty or null list leaves fileIds out of the body. For IDs ["a", "b",
					// "c"] the loop appends a comma after every entry but the last, giving
					// "a,b,c".
					if (fileIds != null && fileIds.size() > 0) {
						StringBuilder stb = new StringBuilder();
						for (int i = 0; i < fileIds.size(); i++) {
							stb.append(fileIds.get(i));
							if (i < fileIds.size() - 1) {
								stb.append(",");
							}
						}
						requestData.put("fileIds", stb.toString());
					}
					requestSubmit(remark, requestData);
					// The dialog is shown after the request is queued, and onProcessSuccessResult
					// dismisses it on any success callback.
					showLoadingDialog();
				}
			} catch (JSONException e) {
				// A JSONException is only printed: no request goes out and the user sees no
				// message.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Source PLAN and the default case use the same PLAN_TASK_FEEDBACK action and differ only in
	 * refType, "1" or "2".
	 */
	private void requestSubmit(String remark, JSONObject requestData)
			throws JSONException {
		requestData.put("fdContent", remark);
		if (mSource == TaskSource.PLAN) {
			requestData.put("refType", "1");
			requestData.put("refId", mId);
			processNetAction(TaskProcessor.getInstance(),
					TaskRequestSetting.PLAN_TASK_FEEDBACK, requestData);
		} else if (mSource == TaskSource.COMPLETE_TASK) {
			requestData.put("taskId", mId);
			processNetAction(TaskProcessor.getInstance(),
					TaskRequestSetting.COMPLETE_TASK, requestData);
		} else if (mSource == TaskSource.COMPLETE_PLAN) {
			requestData.put("planId", mId);
			processNetAction(TaskProcessor.getInstance(),
					TaskRequestSetting.COMPLETE_PLAN, requestData);
		} else if (mSource == TaskSource.COMPLETE_TASK_ITEM) {
			requestData.put("taskId", mId);
			requestData.put("itemId", mTaskItemId);
			processNetAction(TaskProcessor.getInstance(),
					TaskRequestSetting.TASK_ITEM_COMPLETE, requestData);
		} else {
			requestData.put("refType", "2");
			requestData.put("refId", mId);
			processNetAction(TaskProcessor.getInstance(),
					TaskRequestSetting.PLAN_TASK_FEEDBACK, requestData);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Results with request code 39321, or with null data, are not forwarded to the
			// attachment view; every other result goes to file.callBackFromActivityResult.
			if (39321 != requestCode) {
				file.callBackFromActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// Result code 0 counts as success. Any other code shows the server description and leaves
		// the screen open, so the user can press submit again.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == TaskRequestSetting.PLAN_TASK_FEEDBACK
					|| request.getActionId() == TaskRequestSetting.COMPLETE_TASK
					|| request.getActionId() == TaskRequestSetting.COMPLETE_PLAN
					|| request.getActionId() == TaskRequestSetting.TASK_ITEM_COMPLETE) {
				show(response.getResultDesc());
				setResult(RESULT_OK);
				finish();
			} else if (request.getActionId() == TaskRequestSetting.MULTIPART_FILE_UPLOAD) {
				// The upload result is taken as the list of file IDs, and an upload with null
				// result data does nothing further, so the feedback is not sent. A non-empty list
				// re-enters requestFeedback, which then skips the upload because fileIds is
				// non-null.
				if (response.getResultData() != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> fileIds = (ArrayList<String>) response
							.getResultData();
					if (fileIds != null && fileIds.size() > 0) {
						requestFeedback(fileIds);
					} else {
						show("附件上传不成功");
					}
				}
			}
		} else {
			show(response.getResultDesc());
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
	}

}
