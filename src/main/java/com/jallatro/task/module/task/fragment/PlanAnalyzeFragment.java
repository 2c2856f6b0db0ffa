/*
 * Shows statistics for one plan, whose id comes in through newInstance and is read in initDatas.
 * It sends a single PLAN_INST request and fills four count fields, three rate fields and a round
 * progress bar from the returned PlanInfo. A non-zero result code only shows the server's
 * description.
 */
package com.jallatro.task.module.task.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.progress.RoundProgressBar;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.PlanInfo;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "计划分析信息", path = "/task/task/fragment/plan_analyze")
public class PlanAnalyzeFragment  extends BaseFragment{

	private String 		mPlanId;
	private RoundProgressBar mBar;
	/**
	 * @Title: newInstance 
	 * @Description: 创建实例
	 * @param planId 计划ID
	 * @return PlanAnalyzeFragment
	 */
	public static PlanAnalyzeFragment newInstance(String planId) {
		PlanAnalyzeFragment fragment = new PlanAnalyzeFragment();
		Bundle data = new Bundle();
		data.putString("extra_data1", planId);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	protected void visibleToRefreshData() {

	}

	@Override
	protected int bindLayoutId() {
		return R.layout.task_plan_analyze;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mBar = (RoundProgressBar) findViewById(R.id.bar);

        mBar.setDirection(0);

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void initDatas() {
		// The id is read here rather than in initViews, and the request follows at once.
		mPlanId = getArguments().getString("extra_data1");
		requestData();
	}

	private void requestData()
	{
		JSONObject data = new JSONObject();
		try {
			//计划分析列表
			data.put("planId", mPlanId);
			processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.PLAN_INST, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		if(response.getResultCode() == 0)
		{
			// Results for other actions, or with no data, are ignored.
			if(request.getActionId()== TaskRequestSetting.PLAN_INST && response.getResultData() != null)
			{
				// The three rate texts come from PlanInfo.getStatisticRate, given the completed,
				// on-time and passed counts in turn.
				PlanInfo info = (PlanInfo) response.getResultData();

					((TextView)findViewById(R.id.sum)).setText(Integer.toString(info.totalTaskCount));
					((TextView)findViewById(R.id.completed_count)).setText(Integer.toString(info.completeTaskCount));
					((TextView)findViewById(R.id.on_time_count)).setText(Integer.toString(info.onTimeTaskCount));
					((TextView)findViewById(R.id.pass_count)).setText(Integer.toString(info.passTaskCount));

					((TextView)findViewById(R.id.finish_rate)).setText(info.getStatisticRate(info.completeTaskCount));
					((TextView)findViewById(R.id.on_time_rate)).setText(info.getStatisticRate(info.onTimeTaskCount));
					((TextView)findViewById(R.id.pass_rate)).setText(info.getStatisticRate(info.passTaskCount));

				// A total of zero or less sets progress to 0, which avoids dividing by zero.
				if(info.totalTaskCount <=0)
				{
					mBar.setProgress(0);
				}
				else
				{
					// Integer division drops the fraction: for example, 7 completed of 9 gives 700
					// / 9 = 77.
					int i = info.completeTaskCount*100 / info.totalTaskCount;
					mBar.setProgress(i);
				}

			}
		}
		else
		{
			// The text fields keep whatever they showed before.
			show(response.getResultDesc());
		}
	}
}
