/*
 * Shows one plan in three tabbed pages built by PlanBasicFragment, PlanTaskFragment and
 * PlanAnalyzeFragment, all keyed by the plan ID, with a title-bar button that opens
 * FeedbackListActivity. The plan arrives in extra_data1 as either a bare ID or a full PlanInfo.
 * Without it, only a message is shown, and the pager and feedback button stay unset. canSubFB is
 * filled in from outside through setCanSubFB and forwarded when feedback is opened.
 */
package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.task.R;
import com.jallatro.task.module.task.fragment.PlanAnalyzeFragment;
import com.jallatro.task.module.task.fragment.PlanBasicFragment;
import com.jallatro.task.module.task.fragment.PlanTaskFragment;
import com.jallatro.task.module.task.model.PlanInfo;

import java.util.ArrayList;
import java.util.List;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * <p>
 * Description: 计划详情页面<br>
 * </p>
 */
@Route(path = "/task/task/activity/plan_detail", name = "计划详情")
public class PlanDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private PagerSlidingTabStrip tabs;
	private ViewPager mViewPager;
	private List<Fragment> mFragmentsList = new ArrayList<Fragment>();
	private String mPlanId;
	private Button feedback;
	private PlanInfo mPlan;
	private String canSubFB = "";

	@Override
	protected int bindLayoutId() {
		return R.layout.task_plan_detail;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.title))
				.setText(R.string.task_plan_detail);
		Object extraData1 = getIntent().getExtras().get("extra_data1");
		if (extraData1 != null) {
			// With a bare ID only planId is filled in, so PlanBasicFragment receives whatever a
			// new PlanInfo holds for expDate and bussType. A full PlanInfo passes its own values
			// through.
			if (extraData1 instanceof String) {
				mPlan = new PlanInfo();
				mPlan.planId = (String) extraData1;
			} else if (extraData1 instanceof PlanInfo) {
				mPlan = (PlanInfo) extraData1;
			}
			mPlanId = mPlan.planId;
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			feedback = (Button) findViewById(R.id.RButton);
			feedback.setText(R.string.task_button_feedback);
			feedback.setVisibility(View.VISIBLE);
			mViewPager = (ViewPager) findViewById(R.id.viewPager);
			mFragmentsList.add(PlanBasicFragment.newInstance(mPlanId,
					mPlan.expDate, mPlan.bussType));
			mFragmentsList.add(PlanTaskFragment.newInstance(mPlanId));
			mFragmentsList.add(PlanAnalyzeFragment.newInstance(mPlanId));
			FragmentManager fm = getSupportFragmentManager();
			MyPagerAdapter adapter = new MyPagerAdapter(fm);
			mViewPager.setAdapter(adapter);
			// 绑定
			tabs.setViewPager(mViewPager);
			mViewPager.setCurrentItem(0);
			adapter.notifyDataSetChanged();
		} else {
			show("暂时不能查看此计划详情");
		}
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		// feedback is null when extra_data1 was missing, because initViews then skips the button
		// setup.
		if (feedback != null) {
			feedback.setOnClickListener(this);
		}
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
			Intent intent = new Intent(this, FeedbackListActivity.class);
			// PLAN tells the feedback screens that this is plan feedback. canSubFB is forwarded as
			// extra_data3.
			intent.putExtra("extra_data1", TaskSource.PLAN);
			intent.putExtra("extra_data2", mPlanId);
			intent.putExtra("extra_data3", canSubFB);
			startActivity(intent);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * getCount returns this array's length, so it must list the same three pages, in the same
		 * order, as mFragmentsList.
		 */
		private final String[] TITLES = getResources().getStringArray(
				R.array.task_tab_plan_detail);

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentsList.get(position);
		}
	}

	/**
	 * canSubFB starts empty. The value last set here is what the feedback button forwards, since
	 * the extra is read at click time.
	 */
	public void setCanSubFB(String s) {
		canSubFB = s;
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {

	}
}
