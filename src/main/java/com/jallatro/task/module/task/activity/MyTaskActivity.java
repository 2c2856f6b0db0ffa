/*
 * Hosts the my-task list fragment, obtained from the router by path, under a title taken from
 * extra_data2 or from the default my-task string.
 */
package com.jallatro.task.module.task.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FragmentUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.task.R;

/**
 * <p>
 * Description: 我的任务Activity<br>
 * </p>
 */
@Route(path = "/task/task/activity/my_task", name = "我的任务列表")
public class MyTaskActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	@Override
	protected int bindLayoutId() {
		return R.layout.task_my_task_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		TextView titleTv = (TextView) findViewById(R.id.title);
		// getExtras() is dereferenced directly, so the Intent must carry extras even when no title
		// is given.
		String titleName = getIntent().getExtras().getString(
				"extra_data2");
		if (TextUtils.isEmpty(titleName)) {
			titleTv.setText(R.string.task_my_task);
		} else {
			titleTv.setText(titleName);
		}

		// Only on a fresh start: after recreation the FragmentManager restores the fragment it
		// already holds, and adding another would put a second copy in content_fl.
		if (savedInstanceState == null) {
			BaseFragment fragment = (BaseFragment) ARouter.getInstance()
					.build("/task/task/fragment/my_task").navigation();
			FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.content_fl);
		}
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LButton) {
			finish();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {

	}

}
