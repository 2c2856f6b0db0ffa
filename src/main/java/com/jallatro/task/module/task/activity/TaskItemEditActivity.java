/*
 * One screen adds or edits a single task item, chosen by comparing the int extra with EDIT. In add
 * mode extra_data2 is the parent task, and its taskId is sent with the new name. In edit mode
 * extra_data2 is the item itself: its itemId identifies it, and a delete button appears. Save
 * disables itself while a request is pending. Success of add, edit or delete shows the server's
 * message and finishes, so TaskItemActivity reloads in onRestart.
 */
package com.jallatro.task.module.task.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** 新增任务事项 / 编辑任务事项 */
public class TaskItemEditActivity extends BaseActivity implements View.OnClickListener {
	
	//新增or编辑
	public static int EDIT = 500;
	/**
	 * These are compared with extra_data1 in initViews; any other value, ADD included, opens add
	 * mode.
	 */
	public static int ADD = 600;
	
	//任务名
	private EditText taskName;
	//新增任务事项/编辑任务事项
	private Button save;
	//删除任务事项
	private Button rBtn;
	//任务实体
	private TaskInfo mTask;
	//是否编辑
	private boolean isEdit;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_edit_task_item;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// getInt returns 0 when the key is absent, which also selects add mode.
		int type = getIntent().getExtras().getInt("extra_data1");
		mTask = (TaskInfo) getIntent().getExtras().get("extra_data2");
		isEdit = type == EDIT;
		rBtn = (Button)findViewById(R.id.RButton);
		taskName = (EditText)findViewById(R.id.task_item);//任务名
		if (isEdit) {
			((TextView) findViewById(R.id.title)).setText(R.string.task_edit_task_child);
			rBtn.setText(R.string.delete);
			rBtn.setVisibility(View.VISIBLE);
			taskName.setText(mTask.taskName);
			// Moves the cursor to the end of the existing name; in edit mode mTask.taskName must
			// not be null.
			taskName.setSelection(mTask.taskName.length());//光标移到末尾
			taskName.setHint(R.string.task_edit_task_child);
		} else {
			((TextView) findViewById(R.id.title)).setText(R.string.task_add_task_child);
			taskName.setHint(R.string.task_add_task_child);
		}
		// The loading dialog is created once here so the request methods and delete confirmation
		// can show it later.
		createLoadingDialog(true, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.RButton).setOnClickListener(this);
		save = (Button)findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.LButton) {//返回
			finish();
		} else if (id == R.id.RButton) {//删除任务事项
			// Delete is sent only from the confirm button; cancelling or dismissing sends nothing.
			new JallatroAlertDialog.Builder(this)
			.content(findString(R.string.task_delete_task_tip))
			.lbtn(findString(R.string.cancel)).rbtn(findString(R.string.ok))
			.isCancelable(true).listener(new OnDailogListener() {
				@Override
				public void onPositiveButton() {
					showLoadingDialog();
					requsetDelete();//请求action
				}

				@Override
				public void onNegativeButton() {

				}
			}).build().show();
		} else if (id == R.id.save) {//保存
			// isDoubleRequest guards against repeated taps. An empty name only shows a toast,
			// while a valid one disables save before the request so it cannot be sent twice.
			if (!isDoubleRequest()) {
				String name = taskName.getText().toString();
				if (TextUtils.isEmpty(name)) {
					show("请输入任务事项");
				} else {
					save.setEnabled(false);
					if (isEdit) {
						requsetEdit(name);
					} else {
						requsetAdd(name);
					}
				}
			}
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// On a non-zero code only add and edit re-enable save; a failed delete just shows the
		// server's reason.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == TaskRequestSetting.TASK_ITEM_ADD) {//新增任务事项
				show(response.getResultDesc());
				finish();
			} else if (request.getActionId() == TaskRequestSetting.TASK_ITEM_EDIT) {//编辑任务事项
				show(response.getResultDesc());
				finish();
			} else if (request.getActionId() == TaskRequestSetting.TASK_ITEM_DELETE) {//删除任务事项
				show(response.getResultDesc());
				finish();
			}
		} else {
			if (request.getActionId() == TaskRequestSetting.TASK_ITEM_ADD || request.getActionId() == TaskRequestSetting.TASK_ITEM_EDIT) {//新增/编辑失败
				save.setEnabled(true);
			}
			show(response.getResultDesc());//失败原因
		}
	}
	
	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
		// After the base handling, a transport failure re-enables save for any action, so the user
		// can retry.
		save.setEnabled(true);
	}
	
	//新增任务事项
	private void requsetAdd(String name) {
		JSONObject requestData = new JSONObject();
		try {
			showLoadingDialog();
			// Add keys by taskId because mTask is the parent task here, while edit and delete use
			// the itemId of the item being edited.
			requestData.put("taskId", mTask.taskId);//任务ID
			requestData.put("itemName", name);//任务名
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_ITEM_ADD, requestData);//点击保存触发的action
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//编辑任务事项
	private void requsetEdit(String name) {
		JSONObject requestData = new JSONObject();
		try {
			showLoadingDialog();
			requestData.put("itemId", mTask.itemId);//事项ID
			requestData.put("itemName", name);//事项名
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_ITEM_EDIT, requestData);//编辑事项
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//删除任务事项
	private void requsetDelete() {
		JSONObject requestData = new JSONObject();
		try {
			showLoadingDialog();
			requestData.put("itemId", mTask.itemId);//事项ID
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_ITEM_DELETE, requestData);//删除事项
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
