/*
 * Shows the user's plans in four tabbed PlanListFragment pages, one per TaskSource plan category,
 * and filters all of them together. The filter window's groups are loaded by QUERY_TASK_TYPE in
 * initDatas. Confirming a choice stores the execution status and plan status in mExeStatus and
 * mStatusCd, and updateFragments pushes both values into every page. Switching pages also calls
 * updateFragments, so the page coming into view carries the current filter.
 */
package com.jallatro.task.module.task.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.fragment.PlanListFragment;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskFilterInfo;
import com.jallatro.task.module.task.view.TaskFilterWindowV2;

import java.util.ArrayList;
import java.util.List;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * <p>
 * Description: 我的计划页面<br>
 * </p>
 */
@Route(path = "/task/task/activity/my_plan", name = "我的计划列表")
public class MyPlanActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private PagerSlidingTabStrip mTabs;
	private ViewPager mViewPager;
	private TaskFilterWindowV2 mFilterWindow;
	private List<PlanListFragment> mFragmentsList = new ArrayList<PlanListFragment>();
	/**
	 * Starts as "1,6" and is sent to the pages unchanged until the filter window is confirmed;
	 * mStatusCd starts empty.
	 */
	private String mExeStatus = "1,6";// 执行状态
	private String mStatusCd = "";// 计划状态

	@Override
	protected int bindLayoutId() {
		return R.layout.task_my_plan_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		TextView titleTv = (TextView) findViewById(R.id.title);
		String titleName = getIntent().getExtras().getString(
				"extra_data2");
		// An empty or missing extra_data2 falls back to the default my-plan title.
		if (TextUtils.isEmpty(titleName)) {
			titleTv.setText(R.string.task_my_plan);
		} else {
			titleTv.setText(titleName);
		}

		// This order must match the tab titles in task_tab_my_plan and the index-to-category
		// switch in onClick.
		mFragmentsList.add(PlanListFragment.newInstance(TaskSource.PLAN_CREATE));
		mFragmentsList.add(PlanListFragment.newInstance(TaskSource.PLAN_CHARGE));
		mFragmentsList.add(PlanListFragment.newInstance(TaskSource.PLAN_COOPER));
		mFragmentsList.add(PlanListFragment.newInstance(TaskSource.PLAN_CHECK));
		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm);
		mViewPager.setAdapter(adapter);
		// 绑定
		mTabs.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		adapter.notifyDataSetChanged();

		mFilterWindow = new TaskFilterWindowV2(this,
				new TaskFilterWindowV2.OnConfirmListener() {

					@Override
					public void onConfirm(ArrayList<String> ids) {
						// The window reports selections by position: index 0 is the execution
						// status and index 1 the plan status.
						mExeStatus = ids.get(0);
						mStatusCd = ids.get(1);
						updateFragments();
					}
				}, TaskSource.PLAN);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.filter_iv).setOnClickListener(this);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reapplies the stored filter to all four pages, not only the selected one.
				updateFragments();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initDatas() {
		processNetAction(TaskProcessor.getInstance(),
				TaskRequestSetting.QUERY_TASK_TYPE, null);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.LButton) {
			finish();
		} else if (i == R.id.filter_iv) {
			int currentItem = mViewPager.getCurrentItem();
			int category;
			// Maps the visible page to its category so the window shows filters for that tab. An
			// index outside 0 to 3 falls back to PLAN_CREATE.
			switch (currentItem) {
			case 0:
				category = TaskSource.PLAN_CREATE;
				break;
			case 1:
				category = TaskSource.PLAN_CHARGE;
				break;
			case 2:
				category = TaskSource.PLAN_COOPER;
				break;
			case 3:
				category = TaskSource.PLAN_CHECK;
				break;
			default:
				category = TaskSource.PLAN_CREATE;
				break;
			}
			if (mFilterWindow != null) {
				mFilterWindow.showWindow(findViewById(R.id.title_bar), category);
			}
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * getCount returns this array's length, so its length must equal the four fragments held
		 * in mFragmentsList.
		 */
		private final String[] TITLES = getResources().getStringArray(
				R.array.task_tab_my_plan);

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

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem may return a fragment the FragmentManager already holds, such
			// as one restored after recreation, instead of calling getItem. Storing it back keeps
			// mFragmentsList pointing at the fragments actually on screen, which updateFragments
			// relies on.
			Object item = super.instantiateItem(container, position);
			mFragmentsList.set(position, (PlanListFragment) item);
			return item;
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		if (request.getActionId() == TaskRequestSetting.QUERY_TASK_TYPE) {
			if (response.getResultData() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<TaskFilterInfo> data = (ArrayList<TaskFilterInfo>) response
						.getResultData();
				// The second filter group from the server is relabelled 计划状态 (plan status) before
				// the window shows it, so the response must hold at least two groups.
				data.get(1).titleName = "计划状态";
				mFilterWindow.updateFilter(data);
			}
		}
	}

	private void updateFragments() {
		for (int i = 0; i < mFragmentsList.size(); i++) {
			PlanListFragment f = mFragmentsList.get(i);
			f.filterPlan(mExeStatus, mStatusCd);
		}
	}
}
