/*
 * Hosts four MyTaskFragment pages in a tabbed ViewPager, each built with a fixed TaskSource, and
 * owns the status filter shared by them. The filter popup gets its choices from the
 * QUERY_TASK_TYPE response. Confirming a filter stores the two values and passes them to every
 * child page through filterTask. When the host is MyTaskActivity, each page change also tells the
 * activity the position and passes the filter again; children whose values already match do not
 * reload.
 */
package com.jallatro.task.module.task.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.MyTaskActivity;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.view.TaskFilterWindowV2;

import java.util.ArrayList;
import java.util.List;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

@Route(name = "我的任务列表", path = "/task/task/fragment/my_task")
public class MyTaskParentFragment extends BaseFragment implements View.OnClickListener {
	private PagerSlidingTabStrip mPageTabs;
	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Tab position i gets the source at index i, and onClick maps positions in the same order. The
	 * array needs an entry for every title the adapter returns.
	 */
	private int[] mfragmentSource = new int[]{TaskSource.TASK_CREATE, TaskSource.TASK_CHARGE, TaskSource.TASK_COOPER, TaskSource.TASK_CHECK};
    private TaskFilterWindowV2 mFilterWindow;

    private String                              mExeStatus           = "1,6"; // 执行状态
    private String                              mStatusCd            = "";   // 任务状态

	@Override
	protected int bindLayoutId() {
		return R.layout.task_my_task_parent_fragment;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mPageTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		FragmentManager fm = getChildFragmentManager();
		mPagerAdapter = new MyPagerAdapter(fm);
		mViewPager.setAdapter(mPagerAdapter);
		mPageTabs.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		mPagerAdapter.notifyDataSetChanged();

        // Index 0 of the confirmed ids becomes the execution status and index 1 the task status,
        // so the window must return at least two entries.
        mFilterWindow = new TaskFilterWindowV2(getContext(), new TaskFilterWindowV2.OnConfirmListener() {
            @Override
            public void onConfirm(ArrayList<String> ids) {
                mExeStatus = ids.get(0);
                mStatusCd = ids.get(1);
                updateFragments();
            }
        }, TaskSource.TASK);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.filter_iv).setOnClickListener(this);

		// The page listener is only added when the host activity is MyTaskActivity.
		if (getActivity() instanceof MyTaskActivity) {
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					sendMessageToActivity(position);
                    updateFragments();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

    private void updateFragments() {
        // Covers the child pages the pager has created so far. Each is cast to MyTaskFragment, so
        // the child manager must hold only that type.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null && fragments.size() > 0)
        {
            for(int i = 0; i < fragments.size(); i++)
            {
                MyTaskFragment f = (MyTaskFragment) fragments.get(i);
                f.filterTask(mExeStatus,mStatusCd);
            }
        }
    }

	@Override
	protected void initDatas() {
        // Sends no request body; the response fills the filter window's choices.
        processNetAction(TaskProcessor.getInstance(),TaskRequestSetting.QUERY_TASK_TYPE,null);
	}
	
    @Override
    protected void visibleToRefreshData()
    {
    }

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Read when the adapter is built in initViews, while the fragment is attached; its length
		 * sets the number of tabs.
		 */
		private final String[] TITLES = getResources().getStringArray(R.array.task_tab_my_task);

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
			// The pager calls this only for positions that do not have a fragment yet, so each
			// page is created once with its source.
			return MyTaskFragment.newInstance(mfragmentSource[position]);
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.filter_iv) {
            int category;
            // Maps the current page to its source in the same order as mfragmentSource, falling
            // back to TASK_CREATE for any other position.
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    category = TaskSource.TASK_CREATE;
                    break;
                case 1:
                    category = TaskSource.TASK_CHARGE;
                    break;
                case 2:
                    category = TaskSource.TASK_COOPER;
                    break;
                case 3:
                    category = TaskSource.TASK_CHECK;
                    break;
                default:
                    category = TaskSource.TASK_CREATE;
                    break;
            }

            if (mFilterWindow != null) {
                mFilterWindow.showWindow(findViewById(R.id.anchor), category);
            }
		}
	}

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The result code is not checked; any non-null data for this action is handed to the
        // filter window.
        if(request.getActionId() == TaskRequestSetting.QUERY_TASK_TYPE && response.getResultData() != null)
        {
            mFilterWindow.updateFilter((ArrayList)response.getResultData());
        }
    }
}
