/*
 * Loads a summary of one task's inspection results, lets the user name the report and write an
 * overview, and then submits it. initDatas requests the summary only when a task id was passed in.
 * The reply fills the count fields and shows the standard subjective section only for score modes
 * "1" or "3". Tapping generate submits the name and overview. A successful submit opens
 * ReportDetailActivity. When that screen returns RESULT_OK, this one closes and passes RESULT_OK
 * back to its caller.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.CheckReportInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

public class GenerateReportActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView project;// 排查项目
	private TextView indexCount;// 巡检点数
	private TextView normal;// 正常点位
	private TextView abnormal;// 异常点位
	private TextView order;// 关联任务单
	private TextView subScore;// 主观分值
	private TextView subIndexNum;// 标准主观条目总数
	private TextView subNormalNum;// 标准主观条目正常数
	private TextView subExceptionNum;// 标准主观条目异常数
	private TextView recordNum;// 记录主观条目总数
	private TextView recordNormalNum;// 记录主观条目正常数
	private TextView recordExceptionNum;// 记录主观条目异常数
	private EditText summarize;// 综述
	private String mTaskId;
	private EditText reportName;
	/**
	 * Read from the intent and only forwarded to the report detail screen. Whether the standard
	 * section is shown depends on the scoreMode in the server reply, not on this field.
	 */
	private String mScoreMode;

	@Override
	protected int bindLayoutId() {
		return R.layout.task_generate_report;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.task_generate_report);

		project = (TextView) findViewById(R.id.project);
		indexCount = (TextView) findViewById(R.id.index_count);
		normal = (TextView) findViewById(R.id.normal);
		abnormal = (TextView) findViewById(R.id.abnormal);
		order = (TextView) findViewById(R.id.order);
		subScore = (TextView) findViewById(R.id.sub_score);
		summarize = (EditText) findViewById(R.id.remark);
		reportName = (EditText) findViewById(R.id.report_name);
		subIndexNum = (TextView) findViewById(R.id.standard_count);
		subNormalNum = (TextView) findViewById(R.id.normal_standard);
		subExceptionNum = (TextView) findViewById(R.id.abnormal_standard);
		recordNum = (TextView) findViewById(R.id.record);
		recordNormalNum = (TextView) findViewById(R.id.normal_record);
		recordExceptionNum = (TextView) findViewById(R.id.abnormal_record);
		createLoadingDialog(false, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.generate).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		mTaskId = getIntent().getStringExtra("extra_data1");
		mScoreMode = getIntent().getStringExtra("score_mode");
		// If the task id is null or empty, no request is made and the fields keep their layout
		// defaults.
		if (!TextUtils.isEmpty(mTaskId)) {
			requestReportData();
		} else {
			show("暂无信息");
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {
			finish();
		} else if (i == R.id.generate) {//生成报告
			submitCheckRemark();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(TaskConstUtil.REFRESH_DATA == requestCode && RESULT_OK == resultCode){
			setResult(RESULT_OK);
			// Closes this screen once the report detail screen reports success, so RESULT_OK is
			// passed back one screen at a time.
			finish();
		}
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Dismisses the loading dialog for both the summary reply and the submit reply.
		dismissLoadingDialog();
		if (response.getResultCode() == 0) {
			if (request.getActionId() == TaskRequestSetting.GENERATE_REPORT_DETAIL) {
				// If the payload is missing or not a CheckReportInfo, every field is left as it
				// was.
				if (response.getResultData() != null
						&& response.getResultData() instanceof CheckReportInfo) {
					CheckReportInfo info = (CheckReportInfo) response.getResultData();
					// 评分模式为1或3时才显示标准主观条目
					if("1".equals(info.scoreMode)||"3".equals(info.scoreMode)){
						findViewById(R.id.standard_ll).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.standard_ll).setVisibility(View.GONE);
					}
					project.setText(info.communityName);
					// The count fields take ints, for example indexNum 12 is shown as "12".
					// subScore is a double, so 90 is shown as "90.0".
					indexCount.setText(Integer.toString(info.indexNum));
					normal.setText(Integer.toString(info.normalNum));
					abnormal.setText(Integer.toString(info.exceptionNum));
					subIndexNum.setText(Integer.toString(info.subIndexNum));
					subNormalNum.setText(Integer.toString(info.subNormalNum));
					subExceptionNum.setText(Integer.toString(info.subExceptionNum));
					recordNum.setText(Integer.toString(info.recordNum));
					recordNormalNum.setText(Integer.toString(info.recordNormalNum));
					recordExceptionNum.setText(Integer.toString(info.recordExceptionNum));
					order.setText(info.orderNum);
					subScore.setText(Double.toString(info.subScore));
					// This pre-fills the name from the server. The user may edit it before
					// submitting, and the submitted name is read from this field again.
					reportName.setText(info.reportName);
				}
			}else if(request.getActionId() == TaskRequestSetting.SUBMIT_REPORT_DATA){
				show(response.getResultDesc());
				// After a successful submit this screen stays open underneath the report detail
				// screen.
				Intent intent = new Intent(this, ReportDetailActivity.class);
				// The report id comes from the intent that opened this screen, not from the submit
				// reply.
				String indexReportId = getIntent().getStringExtra("extra_data2");
				intent.putExtra("extra_data1", indexReportId);
				intent.putExtra("extra_data2", mTaskId);
				intent.putExtra("score_mode", mScoreMode);
				startActivityForResult(intent,TaskConstUtil.REFRESH_DATA);
			}
		
		} else {
			show(response.getResultDesc());
		}
	}

	private void requestReportData() {
		JSONObject requestData = new JSONObject();
		try {
			showLoadingDialog();
			requestData.put("taskId", mTaskId);
			processNetAction(TaskProcessor.getInstance(),
					TaskRequestSetting.GENERATE_REPORT_DETAIL, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void submitCheckRemark() {
		String name = reportName.getText().toString();
		// TextUtils.isEmpty only checks for null or zero length, so a name made only of spaces is
		// still submitted.
		if (TextUtils.isEmpty(name)) {
			show("请输入报告名称");
		} else {
			JSONObject requestData = new JSONObject();
			try {
				showLoadingDialog();
				requestData.put("taskId", mTaskId);
				// The overview is sent even when it is empty. Only the report name is required.
				requestData.put("checkSummarize", summarize.getText());
				requestData.put("reportName", name);
				processNetAction(TaskProcessor.getInstance(),
						TaskRequestSetting.SUBMIT_REPORT_DATA, requestData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
