/*
 * A popup window anchored at the bottom of the screen, with two pager pages. The first is a filter
 * page that lists groups of selectable options, and the second is a search page with a paged
 * pull-to-refresh list of plans or tasks. The source given to the constructor decides, for the
 * whole life of the window, whether the search uses plans or tasks: it picks the hint, backing
 * list, adapter, request and tap target. updateFilter must supply the groups before the filter
 * page shows any rows, and confirm hands the listener one comma-joined id string per group, in
 * group order. showWindow(anchor, category) must run before any search, since it creates the
 * result adapter and sets the category that both requests and taps read; mPageNo is shared by
 * requestSearch and the result handler to step through pages.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.activity.EnvironManageActivity;
import com.jallatro.task.module.quality.activity.IndexListActivity;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.MyPlanActivity;
import com.jallatro.task.module.task.activity.PlanDetailActivity;
import com.jallatro.task.module.task.activity.TaskDetailActivity;
import com.jallatro.task.module.task.adapter.PlanListAdapter;
import com.jallatro.task.module.task.adapter.TaskAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.PlanInfo;
import com.jallatro.task.module.task.model.TaskFilterInfo;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

public class TaskFilterWindowV2 extends BaseNetPopupWindowV2 implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ViewPager        mViewPager;
    private PagerSlidingTabStrip mPageTabs;
    /**
     * Holds the pages in pager order, filter page at index 0 and search page at index 1, and
     * WindowPageAdapter.instantiateItem reads from it.
     */
    protected ArrayList<View> viewList;
    private View             mFilterView;
    private View             mSearchView;
    private   ListView                    mFilterLv;  
    private EditText    mSearchEt;
    private ImageView mSearchBtn;
    /**
     * One adapter per filter group, in the same order as mFilterInfos, so index i in both lists
     * refers to the same group; each GridView carries that index as its tag.
     */
    private ArrayList<ItemAdapter>  mAdapters;
    private   ArrayList<TaskFilterInfo>          mFilterInfos;
    private PullToRefreshListView mPullToRefreshListView;
	private ListView mDataLv;
    /**
     * Only one of mTaskList and mPlanList is created in initViews, chosen by mSource; the other
     * stays null.
     */
    private ArrayList<TaskInfo> mTaskList;
    private ArrayList<PlanInfo> mPlanList;
    private TaskAdapter mTaskAdapter;
    private PlanListAdapter mPlanAdapter;
    private OnConfirmListener    mListener;
    private int mCategory;
    private int mSource;
    /**
     * The next page to request; it is set back to 1 for a new search or a pull-down, and advanced
     * by one after each non-empty page arrives.
     */
    private int mPageNo;
    public interface OnConfirmListener
    {
        /**
         * Receives one entry per filter group, each a comma-joined string of the checked ids, or
         * an empty string when none is checked.
         */
        void onConfirm(ArrayList<String> ids);
    }

    public TaskFilterWindowV2(Context context, OnConfirmListener listener, int source)
    {
        // mListener may be null; onClick checks for null before calling it. Both fields are set
        // before init() runs, and initViews reads mSource.
        super(context);
        mListener = listener;
        mSource = source;
        init();
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();
        // Places the window at the bottom with its background aligned to the top.
        gravity(Gravity.BOTTOM);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
    }

    @Override
    protected int bindAnimationOrRes()
    {
        return 0;
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.view_task_filter_window_v2;
    }

    /**
     * 页面初始化设置
     */
    @Override
    protected void initViews()
    {
        mPageTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        WindowPageAdapter pageAdapter = new WindowPageAdapter();
        mViewPager.setAdapter(pageAdapter);
        mPageTabs.setViewPager(mViewPager);
        // Both pages are added to viewList here, after the pager adapter is attached, so viewList
        // must be filled before the pager asks for its pages.
        viewList = new ArrayList<>();
        mFilterView = LayoutInflater.from(getContext()).inflate(R.layout.view_task_window_filter_page, null);
        viewList.add(mFilterView);
        mFilterLv = (ListView) mFilterView.findViewById(R.id.filter_lv);
        mFilterView.findViewById(R.id.reset).setOnClickListener(this);
        // A tap on the filter page's root layout closes the window, just like cancel on the search
        // page.
        mFilterView.findViewById(R.id.root_ll).setOnClickListener(this);
        mFilterView.findViewById(R.id.confirm).setOnClickListener(this);
        mSearchView = LayoutInflater.from(getContext()).inflate(R.layout.view_task_window_search_page, null);
        viewList.add(mSearchView);
        mSearchEt = (EditText) mSearchView.findViewById(R.id.search_et);
        mSearchBtn = (ImageView) mSearchView.findViewById(R.id.search_btn);
        mSearchView.findViewById(R.id.cancel).setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) mSearchView.findViewById(R.id.refresh_listview);
        // Pull-down restarts from page 1 and pull-up requests the next page; both listeners are
        // set in initEvents.
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setPullLoadEnabled(true);
        mDataLv = mPullToRefreshListView.getRefreshableView();
        mDataLv.setBackgroundResource(R.color.common_bg);
        // The divider is one pixel high and drawn in the list background color.
        mDataLv.setDivider(findDrawable(R.color.common_bg));
        mDataLv.setDividerHeight(1);
        mDataLv.setVerticalScrollBarEnabled(false);
        mDataLv.setSelector(R.drawable.listview_selector);
        mDataLv.setCacheColorHint(findColor(R.color.transparent));
        // 来源为 PLAN 时搜索计划, 否则搜索任务
        if(TaskSource.PLAN==mSource){
        	mPlanList = new ArrayList<>();
            mSearchEt.setHint(R.string.task_search_my_plan);
        }else{
        	mTaskList = new ArrayList<>();
            mSearchEt.setHint(R.string.task_search_my_task);
        }
        
        // The dialog is created once here; only the search button shows it, not the pull gestures.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents()
    {
        mSearchBtn.setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down sets the page back to 1 so the result handler clears the old rows; a
                // pull-up keeps mPageNo, which already points past the last non-empty page.
                mPageNo=1;
                requestSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestSearch();
            }});
        mDataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The plan adapter exists only for source PLAN, so this branch must match the one
				// used when the adapters were created.
				if(TaskSource.PLAN==mSource){
					// Uses mPlanAdapter, which showWindow creates, so a tap assumes showWindow has
					// already run.
					PlanInfo planInfo = mPlanAdapter.getItem(position);
					Intent in = new Intent(getContext(),PlanDetailActivity.class);
					in.putExtra("extra_data1", planInfo);
					in.putExtra("extra_data2", mCategory);
					// Category PLAN_SEARCH opens the detail without expecting a result. Other categories
					// open it for result code REFRESH_DATA only when the host is MyPlanActivity; otherwise
					// the tap does nothing.
					if(mCategory==TaskSource.PLAN_SEARCH){
						getContext().startActivity(in);
					}else if(getContext() instanceof MyPlanActivity){
						((MyPlanActivity)getContext()).startActivityForResult(in,TaskConstUtil.REFRESH_DATA);
					}
				}else{
					TaskInfo task = mTaskAdapter.getItem(position);
					// bussType "4" opens IndexListActivity with the task id, community name and
					// score mode. "6" opens EnvironManageActivity without the score mode. Any
					// other value opens TaskDetailActivity with the whole task object.
					if("4".equals(task.bussType)){
						Intent in = new Intent(getContext(), IndexListActivity.class);
				        in.putExtra("extra_data1", task.taskId);
				        in.putExtra("extra_from", task.communityName);
				        in.putExtra("score_mode", task.scoreMode);//评分计算方式
                        getContext().startActivity(in);
					}else if("6".equals(task.bussType)){
						Intent in = new Intent(getContext(), EnvironManageActivity.class);
				        in.putExtra("extra_data1", task.taskId);
				        in.putExtra("extra_from", task.communityName);
                        getContext().startActivity(in);
					}else{
				        Intent in = new Intent(getContext(), TaskDetailActivity.class);
				        in.putExtra("extra_data1", task);
                        getContext().startActivity(in);
					}
				}
			}
		});
    }

    @Override
    protected void initDatas()
    {
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.reset)
        {
                // Resets every group; mAdapters and mFilterInfos share indexes because
                // updateFilter builds them together.
                if (mAdapters != null && mAdapters.size() > 0)
                {
                    for (int i=0; i<mAdapters.size(); i++)
                    {
                        // The group with this title uses resetTaskFilter, which checks each option
                        // whose id is "1" or "6"; all other groups go back to their first option
                        // only.
                        if ("执行结果".equals(mFilterInfos.get(i).titleName))
                        {
                            mAdapters.get(i).resetTaskFilter();
                        }
                        else
                        {
                            mAdapters.get(i).reset();
                        }
                    }
                }
        }
        else if (viewId == R.id.cancel)
        {
                dismiss();
        }
        else if (viewId == R.id.root_ll)
        {
                dismiss();
        }
        else if (viewId == R.id.search_btn)
        {
            	// A new search always starts at page 1 and shows the loading dialog, which the
            	// success handler dismisses.
            	mPageNo=1;
            	showLoadingDialog();
            	requestSearch();
        }
        else if (viewId == R.id.confirm)
        {
                // With no groups loaded the listener is not called, but the window is still
                // dismissed. Example: group A with ids 2 and 5 checked and group B with id 3
                // checked give ["2,5", "3"].
                if (mAdapters != null && mAdapters.size() > 0)
                {
                    ArrayList<String> ids = new ArrayList<>();
                    for (ItemAdapter adapter : mAdapters)
                    {
                        ids.add(adapter.getSelected());
                    }
                    
                    if (mListener != null)
                    {
                        mListener.onConfirm(ids);
                    }
                }
                dismiss();
        }
    }
    private void requestSearch(){
        // Builds the request from the current mPageNo, 15 rows per page and the search text.
        // Example: the text "abc" in category TASK_CHARGE on a first search sends pageNo=1,
        // pageLength=15, noGroup=1, taskName=abc and myTaskType=CHARGE_BY_ME as GET_MY_TASK.
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("pageNo", Integer.toString(mPageNo));
        requestData.put("pageLength", Integer.toString(15));
    	if(TaskSource.PLAN==mSource){
    		requestData.put("planTitle", mSearchEt.getText().toString());
    		// Only categories PLAN_CREATE, PLAN_CHARGE, PLAN_COOPER and PLAN_CHECK add a plan type. Any other category searches
    		// by title alone.
    		switch (mCategory)
            {
                case TaskSource.PLAN_CREATE:
                    requestData.put("myPlanType","CREATE_BY_ME");
                    break;
                case TaskSource.PLAN_CHARGE:
                    requestData.put("myPlanType","CHARGE_BY_ME");
                    break;
                case TaskSource.PLAN_COOPER:
                    requestData.put("myPlanType","COOPERATION_BY_ME");
                    break;
                case TaskSource.PLAN_CHECK:
                    requestData.put("myPlanType","CHECK_BY_ME");
                    break;
                default:
                    break;
            }
    		
    		processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_MY_PLAN, new JSONObject(requestData));
    	}else{
    		// noGroup is sent only with task searches, never with plan searches.
    		requestData.put("noGroup", "1");
            requestData.put("taskName", mSearchEt.getText().toString());
            // Only categories TASK_CREATE, TASK_CHARGE, TASK_COOPER and TASK_CHECK add a task type. Any other category searches
            // by name alone.
            switch (mCategory)
            {
            	case TaskSource.TASK_CREATE:
                    requestData.put("myTaskType","CREATE_BY_ME");
        			break;
                case TaskSource.TASK_CHARGE:
                    requestData.put("myTaskType","CHARGE_BY_ME");
                    break;
                case TaskSource.TASK_COOPER:
                    requestData.put("myTaskType","COOPERATION_BY_ME");
                    break;
                case TaskSource.TASK_CHECK:
                    requestData.put("myTaskType","CHECK_BY_ME");
                    break;
                default:
        			break;
            }
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_MY_TASK, new JSONObject(requestData));
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tag is the group index set in FilterAdapter.convert, so it tells which group's
        // GridView was tapped.
        int filterPosition = (int) parent.getTag();
        TaskFilterInfo filterInfo = mFilterInfos.get(filterPosition);

        // Tapping the first option in any group resets that group so that only the first option is
        // checked.
        if (position == 0)
        {
            mAdapters.get(filterPosition).reset();
            return;
        }

        // The group with this title is multi-select: the first option is cleared and the tapped
        // option toggled. Toggling can leave nothing checked, and getSelected then returns "".
        if ("执行结果".equals(filterInfo.titleName))
        {
            filterInfo.filters.get(0).isChecked = false;

            IdValueInfo info = filterInfo.filters.get(position);
            info.isChecked = !info.isChecked;

            mAdapters.get(filterPosition).notifyDataSetChanged();
        }
        else
        {
            // Every other group is single-select. Example: tapping position 2 of four options
            // clears all four, then checks only index 2.
            for (IdValueInfo iv : filterInfo.filters)
            {
                iv.isChecked = false;
            }
            filterInfo.filters.get(position).isChecked = true;
            mAdapters.get(filterPosition).notifyDataSetChanged();
        }
    }

    public void updateFilter(ArrayList<TaskFilterInfo> datas)
    {
        // A null or empty list is ignored, so the previous groups and adapters stay in place.
        if (datas != null && datas.size() > 0)
        {
            mFilterInfos = datas;
            mAdapters = new ArrayList<>();
            for (TaskFilterInfo info : mFilterInfos)
            {
                // Each group's adapter is built from that group's filters, so checks made through
                // the adapter change the same IdValueInfo objects that onItemClick reads.
                mAdapters.add(new ItemAdapter(getContext(), info.filters));
            }

            FilterAdapter filterAdapter = new FilterAdapter(getContext(), mFilterInfos);
            mFilterLv.setAdapter(filterAdapter);
        }
    }

    class FilterAdapter extends CommonAdapter<TaskFilterInfo>
    {

        public FilterAdapter(Context context, @Nullable List<TaskFilterInfo> data)
        {
            super(context, data, R.layout.view_task_filter_item);
        }

        @Override
        protected void convert(ViewHolder helper, TaskFilterInfo item, int position)
        {
            helper.setText(R.id.title, item.titleName);
            GridView gv = (GridView) helper.getView(R.id.gridview);
            // Binds this row's GridView to the group adapter at the same index and tags it with
            // that index for onItemClick.
            gv.setAdapter(mAdapters.get(position));
            gv.setOnItemClickListener(TaskFilterWindowV2.this);
            gv.setTag(position);
            // Hides the separator line under the last group only.
            helper.getView(R.id.line).setVisibility(position == mFilterInfos.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    class ItemAdapter extends CommonAdapter<IdValueInfo>
    {

        public ItemAdapter(Context context, List<IdValueInfo> mDatas)
        {
            super(context, mDatas, R.layout.view_task_type_item);
        }

        @Override
        public void convert(ViewHolder helper, IdValueInfo item, int position)
        {
            TextView name = helper.getView(R.id.name);
            name.setText(item.name);
            // A checked option gets the theme color and outlined background; an unchecked one gets
            // gray1 and the filled background.
            name.setTextColor(item.isChecked ? findColor(R.color.theme) : findColor(R.color.gray1));
            name.setBackgroundDrawable(item.isChecked ? findDrawable(R.drawable.b1_stroke_c4_oval) : findDrawable(R.drawable.bg3_fill_c4_oval));
        }

        /**获得选中的 ids, 以逗号分隔
         */
        public String getSelected()
        {
            StringBuilder stb = new StringBuilder();
            for (IdValueInfo info : getDatas())
            {
                if (info.isChecked)
                {
                    stb.append(info.id).append(",");
                }
            }
            // Drops the trailing comma; checked ids 2 and 5 give "2,5", and no checked ids give
            // "".
            return stb.length() > 0 ? stb.substring(0, stb.length() - 1) : "";
        }

        /**重置为默认选项, 即每组的第一个选项
         */
        public void reset()
        {
            for (int i=0; i<getDatas().size(); i++)
            {
                // Example with four options: index 0 becomes checked and indexes 1 to 3 unchecked.
                getDatas().get(i).isChecked = i == 0;
            }
            notifyDataSetChanged();
        }

        public void resetTaskFilter(){
            for (int i=0; i<getDatas().size(); i++)
            {
                IdValueInfo info = getDatas().get(i);
                info.isChecked = info.id.equals("1") || info.id.equals("6");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 筛选页与搜索页的适配器
     */
    class WindowPageAdapter extends PagerAdapter
    {
        @Override
        public CharSequence getPageTitle(int position)
        {
            // Position 0 is the filter page title and every other position the search page title.
            return position == 0 ? "筛选" : "搜索";
        }

        @Override
        public int getCount()
        {
            // Fixed at two to match the two views in viewList.
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }

    public void showWindow(View anchorView,int category){
    	// The window is shown first, then the category is stored and a fresh adapter is made
    	// around the same backing list. Rows from an earlier search stay until the next page-1
    	// result clears them.
    	showWindow(anchorView);
    	mCategory = category;
    	if(TaskSource.PLAN==mSource){
        	mSearchEt.setHint(R.string.task_search_my_plan);
        	mPlanAdapter = new PlanListAdapter(getContext(), mPlanList,mCategory);
            mDataLv.setAdapter(mPlanAdapter);
        }else{
        	mSearchEt.setHint(R.string.task_search_my_task);
        	mTaskAdapter = new TaskAdapter(getContext(), mTaskList);
        	mDataLv.setAdapter(mTaskAdapter);
        }
    }
    
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
    	// Both refresh indicators are stopped and the dialog closed before anything else, whatever
    	// action returned.
    	mPullToRefreshListView.onPullDownRefreshComplete();
    	mPullToRefreshListView.onPullUpRefreshComplete();
        dismissLoadingDialog();
        // A result code of 0 counts as success; any other code is handled in the else branch
        // below.
        if(response.getResultCode() == 0){
        	if(request.getActionId() == TaskRequestSetting.GET_PLAN_LIST||
        			request.getActionId() == TaskRequestSetting.GET_MY_PLAN||
        			request.getActionId() == TaskRequestSetting.SEARCH_PLAN){
        		// Page 1 replaces the list and later pages append to it. Example: page 1 returns
        		// 15 plans, so the list holds 15 and mPageNo becomes 2; a pull-up that returns
        		// none leaves both unchanged.
        		if(mPageNo==1){
        			mPlanList.clear();;
                }
                ArrayList<PlanInfo> tmp = (ArrayList<PlanInfo>) response.getResultData();
              
                if(tmp!=null&&tmp.size()>0){
                	mPlanList.addAll(tmp);
                    if(mPageNo==1)
                    	mDataLv.setSelectionAfterHeaderView();
                    mPageNo++;
                }else if(mDataLv.getEmptyView()==null){
                	mDataLv.setEmptyView(findViewById(R.id.normal_empty));
                }
                mPlanAdapter.notifyDataSetChanged();
        	}else if(request.getActionId() == TaskRequestSetting.SEARCH_TASK||
        			request.getActionId() == TaskRequestSetting.GET_MY_TASK){
        		if(mPageNo==1){
        			mTaskList.clear();;
        			mPullToRefreshListView.onPullDownRefreshComplete();
                }else{
                	mPullToRefreshListView.onPullUpRefreshComplete();
                }
                ArrayList<TaskInfo> tmp = (ArrayList<TaskInfo>) response.getResultData();
                if(tmp!=null&&tmp.size()>0){
                	mTaskList.addAll(tmp);
                    if(mPageNo==1)
                    	mDataLv.setSelectionAfterHeaderView();
                    mPageNo++;
                }
                // For tasks, the empty view is attached whether or not rows arrived; ListView
                // shows it only while the adapter is empty.
                if(mDataLv.getEmptyView()==null){
                	mDataLv.setEmptyView(findViewById(R.id.normal_empty));
                }
                mTaskAdapter.notifyDataSetChanged();
        	}
        }else{
        	// A non-zero result code shows the server's description and makes sure the empty view
        	// is attached.
        	show(response.getResultDesc());
        	if(mDataLv.getEmptyView()==null){
        		mDataLv.setEmptyView(findViewById(R.id.normal_empty));
        	}
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        // After the base class handles the failure, both refresh indicators are stopped; the empty
        // view is attached only for the two search actions.
        super.onProcessFailResult(request, response);
        mPullToRefreshListView.onPullDownRefreshComplete();
    	mPullToRefreshListView.onPullUpRefreshComplete();
        if (request.getActionId() == TaskRequestSetting.GET_MY_TASK ||
            request.getActionId() == TaskRequestSetting.GET_MY_PLAN)
        {
            if (mDataLv.getEmptyView() == null)
            {
            	mDataLv.setEmptyView(findViewById(R.id.normal_empty));
            }
        }
    }
}
