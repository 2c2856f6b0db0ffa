/*
 * Shows a task's quality indexes in two paged tabs, unchecked and checked, and sends the user on
 * to scoring screens and to report viewing or generation. Each tab has its own IndexListInfo
 * holding its filters, page number and loaded items. The request methods send that state, and
 * onProcessSuccessResult merges each reply back into it, moving to the next page only when a page
 * returned items. Filter popups, pull-to-refresh and returns from launched screens all reset or
 * reuse pageNo and call the same request methods. Report state (isReport, indexReportId,
 * totalCount) comes only from unchecked-list replies and drives the button labels and goToReport.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.popup.listener.OnDismissListener;
import com.framework.lib.util.NetworkUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.common.view.levelselector.popwindow.BaseLevelSelectorWindow;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.base.view.tab.PagerSlidingTabStrip;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.IndexAdapter;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.model.IndexListInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.TaskDetailActivity;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.TaskFilterInfo;
import com.jallatro.task.module.task.view.IndexFilterWindow;
import com.jallatro.task.module.task.view.TaskFilterWindowV1;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

/**
 * 指标列表 且打分
 */
public class IndexListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the score mode extra; each one picks which scoring screen an item tap opens, and
     * an empty or missing mode is handled the same as SCORE_MODE_CUSTOM.
     */
    public static final String SCORE_MODE_RANK = "3";
    public static final String SCORE_MODE_CUSTOM = "2";
    public static final String SCORE_MODE_REGULAR = "1";
    /**
     * Extra keys this screen puts on the intents it launches; ORGAN_ID carries the tapped index's
     * communityId.
     */
    public static final String SCORE_MODE = "score_mode";
    public static final String ORGAN_ID = "organ_id";
    public static final String IS_REPORT = "is_report";
    protected TextView lookReport;

    /**
     * Holds exactly two list states in tab order, unchecked at 0 and checked at 1;
     * ListPagerAdapter reads page count and titles from it.
     */
    protected ArrayList<IndexListInfo> indexs;

    /**
     * Besides the unchecked page's filters and paging, this object carries the report state
     * (isReport, indexReportId, totalCount) that goToReport, onTabChange and onItemClick2 read,
     * even while the checked tab is showing.
     */
    protected IndexListInfo mNoAssessList;
    protected IndexListInfo mAssessedList;

    protected IndexFilterWindow screenLWindow;
    /**
     * Each popup loads its options only on its first opening; these flags are cleared after that
     * first load.
     */
    private boolean mIsLWFirstShow = true;

    protected IndexFilterWindow screenRWindow;
    private boolean mIsRWFirstShow = true;

    protected PullToRefreshListView noAssessPlv;
    protected PullToRefreshListView assessedPlv;

    protected PagerSlidingTabStrip tabs;
    protected ViewPager mViewPager;
    /**
     * Page views in the same order as indexs; ListPagerAdapter hands out these prebuilt views
     * instead of inflating new ones.
     */
    protected ArrayList<View> viewList;

    protected IndexAdapter mNoAssessAdapter;
    protected IndexAdapter mAssessedAdapter;
    protected String mTaskId;
    /**
     * Photo filter id chosen in filterWindow, "" meaning all. It is sent with both list requests,
     * set by filterWindow's confirm and cleared by goToReport.
     */
    protected String mIsTaskPhoto = "";
    protected Button rBtn;

    /**
     * Inflated once in initViews, added beside the unchecked list in initViewPager and set as that
     * list's empty view after its first reply; it also holds the lookReport link.
     */
    protected  View indexEmptyView;

    private String communityName;
    /**
     * Item taps open scoring screens only while this is true; it starts from the intent extra and
     * can be switched on by the privilege reply.
     */
    protected boolean canInspect;

    /**
     * 过滤
     */
    protected TaskFilterWindowV1 filterWindow;
    protected String scoreMode;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_index_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Community name doubles as the screen title; when it is empty the fixed title is shown
        // instead.
        communityName = getIntent().getStringExtra("extra_from");
        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(communityName) ? "品质打分" : communityName);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        rBtn = (Button) findViewById(R.id.RButton);
        rBtn.setOnClickListener(this);
        rBtn.setVisibility(View.VISIBLE);
        // Hidden at start because the unchecked tab shows first; onTabChange shows it only on the
        // checked tab.
        findViewById(R.id.filter).setVisibility(View.GONE);
        indexEmptyView = LayoutInflater.from(this).inflate(R.layout.view_index_empty,null);
        lookReport = (TextView) indexEmptyView.findViewById(R.id.look_report);

        // These fields are read by the listeners only when they fire, so reading the extras after
        // building views and windows still leaves them set before any request or tap.
        initViewPager();
        initFilterWindows();
        mTaskId = getIntent().getStringExtra("extra_data1");
        canInspect=getIntent().getBooleanExtra("extra_data2",false);
        scoreMode = getIntent().getStringExtra(SCORE_MODE);
    }

    /**
     * Builds the two tab popups (left for unchecked, right for checked) and the photo filter
     * window, and wires each confirm to reset paging and reload the matching list.
     */
    protected void initFilterWindows() {
        // One listener is shared by both popups, so dismissing either resets both tab arrows to
        // the closed icon.
        OnDismissListener listener = new OnDismissListener() {

            @Override
            public void onDismiss() {
                tabs.setTabArrow(0, R.drawable.icon_subnav_popup_g1);
                tabs.setTabArrow(1, R.drawable.icon_subnav_popup_g1);
            }
        };

        // Null checks keep existing windows on a repeated call, while the confirm listeners below
        // are set again each time.
        if (screenLWindow == null) {
            screenLWindow = new IndexFilterWindow(this);
            screenLWindow.onDismissListener(listener);
        }

        if (screenRWindow == null) {
            screenRWindow = new IndexFilterWindow(this);
            screenRWindow.onDismissListener(listener);
        }

        screenLWindow.setOnConfirmListener(new BaseLevelSelectorWindow.OnConfirmListener() {

            @Override
            public void onConfirm(FileBean file) {
                if (file != null) {
                    // FILE_TYPE_FILE selects a classification and clears proId; any other type selects
                    // proId and clears classificId. Only one of the two filters is ever sent.
                    if (file.fileType == FileBean.FILE_TYPE_FILE) {
                        mNoAssessList.classificId = file.id;
                        mNoAssessList.proId = "";
                    } else {
                        mNoAssessList.proId = file.id;
                        mNoAssessList.classificId = "";
                        // A selected id of "-1" is sent as an empty proId, so the request carries
                        // no project filter at all.
                        if ("-1".equals(mNoAssessList.proId)) {
                            mNoAssessList.proId = "";
                        }
                    }
                    // Resetting to page 1 makes the reply clear the list rather than append to it.
                    mNoAssessList.pageNo = 1;
                    showLoadingDialog();
                    requestNoAssess();
                }
            }
        });

        screenRWindow.setOnConfirmListener(new BaseLevelSelectorWindow.OnConfirmListener() {

            @Override
            public void onConfirm(FileBean file) {
                // Same selection rules as the left popup, applied to the checked list's state.
                if (file != null) {
                    if (file.fileType == FileBean.FILE_TYPE_FILE) {
                        mAssessedList.classificId = file.id;
                        mAssessedList.proId = "";
                    } else {
                        mAssessedList.proId = file.id;
                        mAssessedList.classificId = "";
                        if ("-1".equals(mAssessedList.proId)) {
                            mAssessedList.proId = "";
                        }
                    }
                    mAssessedList.pageNo = 1;
                    showLoadingDialog();
                    requestAssessed();
                }
            }
        });

        // A single filter group, so ids.get(0) in the confirm below is this group's choice: "" for
        // all, "1" photographed, "0" not photographed.
        ArrayList<TaskFilterInfo> data = new ArrayList<>();
        TaskFilterInfo filter = new TaskFilterInfo();
        filter.filters = new ArrayList<>();
        filter.titleName = "是否拍照";
        filter.filters.add(new IdValueInfo("", "全部"));
        filter.filters.add(new IdValueInfo("1", "已拍照"));
        filter.filters.add(new IdValueInfo("0", "未拍照"));
        // The "all" option starts checked, matching mIsTaskPhoto's initial empty value.
        filter.filters.get(0).isChecked = true;
        data.add(filter);
        filterWindow = new TaskFilterWindowV1(this, data, false, new TaskFilterWindowV1.OnConfirmListener() {
            @Override
            public void onConfirm(ArrayList<String> ids) {
                // Only the checked list is reloaded here, though the new value also goes out with
                // every later unchecked request.
                mIsTaskPhoto = ids.get(0);
                mAssessedList.pageNo = 1;
                showLoadingDialog();
                requestAssessed();
            }
        });
    }

    /**
     * Builds both list states, their adapters and page views, then binds the ViewPager and tab
     * strip.
     */
    private void initViewPager() {
        indexs = new ArrayList<>();
        mNoAssessList = new IndexListInfo();
        mAssessedList = new IndexListInfo();
        indexs.add(mNoAssessList);
        indexs.add(mAssessedList);

        mNoAssessList.titlePrefix = "待检查";
        mAssessedList.titlePrefix = "已检查";

        // Each adapter is built on its list's indexInfos; the reply handler only clears and
        // appends to those same lists and then calls notifyDataSetChanged.
        mNoAssessAdapter = new IndexAdapter(this, mNoAssessList.indexInfos);
        mAssessedAdapter = new IndexAdapter(this, mAssessedList.indexInfos);

        viewList = new ArrayList<>();
        View noAssessView = LayoutInflater.from(this).inflate(R.layout.common_refresh_list, null);
        noAssessPlv = (PullToRefreshListView) noAssessView.findViewById(R.id.refresh_listview);
        View assessedView = LayoutInflater.from(this).inflate(R.layout.common_refresh_list, null);
        assessedPlv = (PullToRefreshListView) assessedView.findViewById(R.id.refresh_listview);
        // Enables pull-up loading, which requests the next page using the pageNo the previous
        // reply already advanced.
        noAssessPlv.setPullLoadEnabled(true);
        assessedPlv.setPullLoadEnabled(true);
        viewList.add(noAssessView);
        viewList.add(assessedView);

        ListView lv1 = noAssessPlv.getRefreshableView();
        // The empty view is added to the list's parent so it can sit in place of the list once it
        // is set as the empty view.
        ViewGroup viewGroup = (ViewGroup) lv1.getParent();
        viewGroup.addView(indexEmptyView);

        lv1.setDivider(getResources().getDrawable(R.color.common_bg));
        lv1.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
        lv1.setAdapter(mNoAssessAdapter);
        lv1.setVerticalScrollBarEnabled(false);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When canInspect is false, taps are ignored entirely.
                if (canInspect){
                    onItemClick1(position);
                }
            }
        });
        ListView lv2 = assessedPlv.getRefreshableView();
        lv2.setAdapter(mAssessedAdapter);
        lv2.setDivider(getResources().getDrawable(R.color.common_bg));
        lv2.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
        lv2.setVerticalScrollBarEnabled(false);
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canInspect){
                    onItemClick2(position);
                }
            }
        });
        // Tabs are bound after the adapter is set so they take their titles from getPageTitle.
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ListPagerAdapter pagerAdapter = new ListPagerAdapter(indexs);
        mViewPager.setAdapter(pagerAdapter);
        tabs.setViewPager(mViewPager);
    }

    /**
     * 待检查
     * @param position
     */
    protected void onItemClick1(int position) {
        if (mNoAssessAdapter.getDatas() != null && mNoAssessAdapter.getDatas().size() > position) {
            IndexInfo index = mNoAssessAdapter.getDatas().get(position);
            if (index.instState.equals("1")) {//未检查
                if (SCORE_MODE_REGULAR.equals(scoreMode)) {
                    Intent in = new Intent(this, RegularScoreActitvity.class);
                    in.putExtra("extra_data1", index);
                    in.putExtra("extra_data2", mTaskId);
                    in.putExtra("extra_data3", "4");
                    in.putExtra("extra_data4", getIntent().getStringExtra("extra_data4"));
                    in.putExtra("extra_from", communityName);
                    in.putExtra(SCORE_MODE, scoreMode);
                    in.putExtra(ORGAN_ID, index.communityId);
                    startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                } else if (SCORE_MODE_CUSTOM.equals(scoreMode) || TextUtils.isEmpty(scoreMode)) {
                    Intent in = new Intent(this, IndexDetailActivity.class);
                    in.putExtra("extra_data1", index);
                    in.putExtra(SCORE_MODE, scoreMode);
                    in.putExtra(ORGAN_ID, index.communityId);
                    startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                } else if (SCORE_MODE_RANK.equals(scoreMode)) { // 档次打分
                    Intent in = new Intent(this, RankScoreActivity.class);
                    in.putExtra("extra_data1", index);
                    in.putExtra("extra_data2", mTaskId);
                    in.putExtra(SCORE_MODE, scoreMode);
                    in.putExtra(ORGAN_ID, index.communityId);
                    startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                }
            }
        }
    }

    /**
     * 已检查
     * @param position
     */
    protected void onItemClick2(int position) {
        if (mAssessedAdapter.getDatas() != null && mAssessedAdapter.getDatas().size() > position) {
            if (mAssessedAdapter.getDatas().get(position).instState.equals("2")) {//已检查
                IndexInfo index = mAssessedAdapter.getDatas().get(position);
                if (SCORE_MODE_REGULAR.equals(scoreMode)) {//常规指标
                    Intent in = new Intent(this, RegularScoreActitvity.class);
                    in.putExtra("extra_data1", index);
                    in.putExtra("extra_data2", mTaskId);
                    in.putExtra("extra_data3", "4");
                    in.putExtra(IS_REPORT, "1".equals(mNoAssessList.isReport));
                    in.putExtra("extra_data4", getIntent().getStringExtra("extra_data4"));
                    in.putExtra("extra_from", communityName);
                    in.putExtra(SCORE_MODE, scoreMode);
                    in.putExtra(ORGAN_ID, index.communityId);
                    startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                } else if (SCORE_MODE_CUSTOM.equals(scoreMode) || TextUtils.isEmpty(scoreMode)) {//自定义指标
                    Intent in = new Intent(this, IndexDetailActivity.class);
                    in.putExtra("extra_data1", index);
                    in.putExtra(IS_REPORT, "1".equals(mNoAssessList.isReport));
                    in.putExtra(SCORE_MODE, scoreMode);
                    in.putExtra(ORGAN_ID, index.communityId);
                    startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                } else if (SCORE_MODE_RANK.equals(scoreMode)) {//档次
                    Intent in = new Intent(this, RankScoreActivity.class);
                    in.putExtra("extra_data1", index);
                    in.putExtra("extra_data2", mTaskId);
                    in.putExtra(SCORE_MODE, scoreMode);
                    in.putExtra(ORGAN_ID, index.communityId);
                    in.putExtra(IS_REPORT, "1".equals(mNoAssessList.isReport));
                    startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                }
            }
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.filter).setOnClickListener(this);
        lookReport.setOnClickListener(this);

        noAssessPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 1; pull-up keeps pageNo, which the last reply
                // already moved past the loaded page.
                mNoAssessList.pageNo = 1;
                requestNoAssess();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestNoAssess();
            }
        });

        assessedPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mAssessedList.pageNo = 1;
                requestAssessed();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestAssessed();
            }
        });

        // A tap on the current tab toggles its filter popup and switches its arrow icon. On a
        // popup's first opening its request parameters are set, with "1" for unchecked and "2" for
        // checked, and its options are loaded once.
        tabs.setListener(new PagerSlidingTabStrip.Listener() {

            @Override
            public void onListener(int position) {
                if (screenLWindow != null && position == 0) {
                    if (screenLWindow.isShowing()) {
                        screenLWindow.dismiss();
                        tabs.setTabArrow(position, R.drawable.icon_subnav_popup_g1);
                    } else {
                        screenLWindow.showAsDrop(findViewById(R.id.line));
                        tabs.setTabArrow(position, R.drawable.icon_subnav_popup_g2);
                        if (mIsLWFirstShow) {
                            screenLWindow.setRequestParam(mTaskId, "1");
                            screenLWindow.requestData(null);
                            mIsLWFirstShow = false;
                        }
                    }
                } else if (screenRWindow != null && position == 1) {
                    if (screenRWindow.isShowing()) {
                        screenRWindow.dismiss();
                        tabs.setTabArrow(position, R.drawable.icon_subnav_popup_g1);
                    } else {
                        screenRWindow.showAsDrop(findViewById(R.id.line));
                        tabs.setTabArrow(position, R.drawable.icon_subnav_popup_g2);
                        if (mIsRWFirstShow) {
                            screenRWindow.setRequestParam(mTaskId, "2");
                            screenRWindow.requestData(null);
                            mIsRWFirstShow = false;
                        }
                    }
                }
            }
        });
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }


    /**
     * Sets the right button to task detail on the unchecked page and to view or generate report on
     * the checked page, and sets the report link the same way. An isReport other than "1" or "0"
     * leaves the existing text. Each unchecked reply calls this too, so the labels follow the
     * latest report state.
     */
    protected void onTabChange(int position) {
        rBtn.setVisibility(View.VISIBLE);
        if (position == 0) {
            rBtn.setText(R.string.task_task_detail);
            findViewById(R.id.filter).setVisibility(View.GONE);
        } else {
            if ("1".equals(mNoAssessList.isReport)) {
                rBtn.setText(R.string.task_look_report);
            } else if ("0".equals(mNoAssessList.isReport)) {
                rBtn.setText(R.string.task_generate_report);
            }
            findViewById(R.id.filter).setVisibility(View.VISIBLE);
        }

        if ("1".equals(mNoAssessList.isReport)) {
            lookReport.setText(R.string.task_look_report);
        } else if ("0".equals(mNoAssessList.isReport)) {
            lookReport.setText(R.string.task_generate_report);
        }
    }

    @Override
    protected void initDatas() {
        if (mTaskId != null) {
            createLoadingDialog(true, R.string.loading);
            showLoadingDialog();
            requestNoAssess();
            requestAssessed();
            requestTaskPrivilege();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The dialog is dismissed by whichever reply arrives first, even while other requests are
        // still pending.
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.NO_ASSESS_INDEX_LIST) {
                noAssessPlv.onPullDownRefreshComplete();
                noAssessPlv.onPullUpRefreshComplete();
                if (response.getResultData() != null && response.getResultData() instanceof IndexListInfo) {
                    IndexListInfo list = (IndexListInfo) response.getResultData();
                    // Page 1 replaces the items and later pages append. For example, pageNo 1
                    // clears and loads 20 items, then pageNo becomes 2, so the next pull-up asks
                    // for page 2 and adds its items below.
                    if (mNoAssessList.pageNo == 1) {
                        mNoAssessList.indexInfos.clear();
                    }
                    // Copied on every page reply; goToReport and onTabChange read them from here.
                    mNoAssessList.totalCount = list.totalCount;
                    mNoAssessList.isReport = list.isReport;
                    mNoAssessList.indexReportId = list.indexReportId;
                    if (list.indexInfos != null && list.indexInfos.size() > 0) {
                        mNoAssessList.indexInfos.addAll(list.indexInfos);
                    }
                    mNoAssessAdapter.notifyDataSetChanged();
                    tabs.updateTabText();
                    ListView lv1 = noAssessPlv.getRefreshableView();
                    // The empty view is attached only once, after the first reply, so it is not
                    // shown before data has arrived.
                    if (lv1.getEmptyView() == null) {//设置 空视图
                        lv1.setEmptyView(indexEmptyView);
                    }

                    onTabChange(mViewPager.getCurrentItem());
                    // pageNo moves on only when the page had items; an empty page leaves it, so
                    // the next pull-up asks for the same page again.
                    if (list.indexInfos != null && list.indexInfos.size() > 0) {
                        if (mNoAssessList.pageNo == 1) {
                            lv1.setSelectionAfterHeaderView();
                        }
                        mNoAssessList.pageNo++;
                    }

                    // goToReport sets this flag when the unchecked list was filtered and reloads
                    // it unfiltered. Once that reload lands, the report step is replayed,
                    // so the report flow runs again with a totalCount that covers every index
                    // rather than one filter. The flag is cleared right after, so only the first
                    // reply acts on it.
                    if (queryNoCount) {
                        goToReport();
                    }
                    queryNoCount = false;
                }

                // Photo rate is refetched after every successful unchecked reply, even when its
                // data was not an IndexListInfo.
                requestPhotoRate();
            } else if (request.getActionId() == TaskRequestSetting.ASSESSED_INDEX_LIST) {
                assessedPlv.onPullDownRefreshComplete();
                assessedPlv.onPullUpRefreshComplete();
                if (response.getResultData() != null && response.getResultData() instanceof IndexListInfo) {
                    IndexListInfo list = (IndexListInfo) response.getResultData();
                    if (mAssessedList.pageNo == 1) {
                        mAssessedList.indexInfos.clear();
                    }
                    mAssessedList.totalCount = list.totalCount;
                    if (list.indexInfos != null && list.indexInfos.size() > 0) {
                        mAssessedList.indexInfos.addAll(list.indexInfos);
                    }
                    mAssessedAdapter.notifyDataSetChanged();
                    tabs.updateTabText();
                    ListView lv2 = assessedPlv.getRefreshableView();
                    if (lv2.getEmptyView() == null) {
                        // The checked page uses the normal_empty view from its own inflated layout
                        // rather than indexEmptyView.
                        lv2.setEmptyView(viewList.get(1).findViewById(R.id.normal_empty));
                    }
                    if (list.indexInfos != null && list.indexInfos.size() > 0) {
                        if (mAssessedList.pageNo == 1) {
                            lv2.setSelectionAfterHeaderView();
                        }
                        mAssessedList.pageNo++;
                    }
                }

            } else if (request.getActionId() == TaskRequestSetting.GET_PHOTO_RATE) {
                JSONObject data = (JSONObject) response.getResultData();
                // The rate row is shown only when photoRate is above 0; a later reply of 0 does
                // not hide a row already shown.
                if (data != null && data.optInt("photoRate", 0) > 0) {
                    findViewById(R.id.photo_rate_ll).setVisibility(View.VISIBLE);
                    String photoRate = "预设拍照率：" + data.optString("photoRate") + "%";
                    String nowRate = "当前比率：" + data.optString("nowRate") + "%";
                    ((TextView) findViewById(R.id.photo_rate)).setText(photoRate);
                    ((TextView) findViewById(R.id.current_rate)).setText(nowRate);
                }

            }else if(request.getActionId() == TaskRequestSetting.TASK_PRIVILEGE){
                // canInspect is only ever switched on here, when the privilege codes include
                // T_1015; an empty array or a reply without that code leaves it unchanged.
                String[] priCode = (String[])response.getResultData();
                String T1015="T_1015";
                if (priCode.length>0){
                    for (String pricCode:priCode){
                        if (T1015.equals(pricCode)){
                            canInspect=true;
                            break;
                        }
                    }
                }
            }
        } else {
            if (request.getActionId() == TaskRequestSetting.NO_ASSESS_INDEX_LIST) {
                noAssessPlv.onPullDownRefreshComplete();
                noAssessPlv.onPullUpRefreshComplete();
                // Clearing the flag keeps a failed unfiltered reload from replaying the report
                // step on some later reply.
                queryNoCount = false;
            } else if (request.getActionId() == TaskRequestSetting.ASSESSED_INDEX_LIST) {
                assessedPlv.onPullDownRefreshComplete();
                assessedPlv.onPullUpRefreshComplete();
            }
            show(response.getResultDesc());
        }
    }

    /**
     * Set by goToReport when it reloads the unchecked list unfiltered; read and cleared by that
     * list's next reply, or cleared by its failure.
     */
    private boolean queryNoCount = false;

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // Only an unchecked-list failure needs the flag cleared, for the same reason as the
        // non-zero result branch.
        super.onProcessFailResult(request, response);
        if (request.getActionId() == TaskRequestSetting.NO_ASSESS_INDEX_LIST) {
            queryNoCount = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REFRESH_DATA is the request code for every screen launched here. A successful return reloads
        // both lists, but only while a network is available.
        if (RESULT_OK == resultCode && requestCode == TaskConstUtil.REFRESH_DATA) {
            // Requests a pull-down refresh on both lists; the pull-down listeners from initEvents
            // reset pageNo to 1 and reload.
            if (NetworkUtils.isAvailableInternet(this)) {
                assessedPlv.doPullRefreshing(true, 50);
                noAssessPlv.doPullRefreshing(true, 50);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.LButton) {
            finish();
        }else if (viewId == R.id.look_report){
            goToReport();
        } else if (viewId == R.id.RButton) {
            if (mViewPager.getCurrentItem() == 0) {//查看任务详情
                Intent in = new Intent(this, TaskDetailActivity.class);
                in.putExtra("extra_data1", mTaskId);
                startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
            } else if (1 == mViewPager.getCurrentItem()) {//生成/查看报告
                goToReport();
            }
        } else if (viewId == R.id.filter) {
            if (filterWindow != null) {
                filterWindow.showWindow(R.id.title_bar);
            }
        }
    }

    /**
     * isReport "1" opens the existing report. With "0" and no filters, a totalCount of 0 goes
     * straight to generation; otherwise rank mode only shows a toast asking for grading, and the
     * other modes ask whether the unchecked indexes should default to normal. With a filter set,
     * totalCount covers only that filter, so the list is first reloaded unfiltered. For example, 3
     * unchecked under one classification but 10 overall: after the reload the step is replayed
     * with 10. Any other isReport does nothing.
     */
    private void goToReport() {
        if ("1".equals(mNoAssessList.isReport)) {
            Intent in = new Intent(this, ReportDetailActivity.class);
            in.putExtra("extra_data1", mNoAssessList.indexReportId);
            in.putExtra("extra_data2", mTaskId);
            in.putExtra(SCORE_MODE, scoreMode);
            startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
        } else if ("0".equals(mNoAssessList.isReport)) {
            // With both filters empty, totalCount counts every unchecked index of the task.
            if (mNoAssessList.proId.equals("") && mNoAssessList.classificId.equals("")) {
                if (mNoAssessList.totalCount == 0) {
                    Intent in = new Intent(this, GenerateReportActivity.class);
                    in.putExtra("extra_data1", mTaskId);
                    in.putExtra("extra_data2", mNoAssessList.indexReportId);
                    in.putExtra(SCORE_MODE, scoreMode);
                    startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                } else {
                    if(SCORE_MODE_RANK.equals(scoreMode)) {
                        show("有" + mNoAssessList.totalCount + "项指标未评级，请评级");
                    }else{
                        // The dialog cannot be cancelled, so the user must choose; the negative
                        // button just closes it without generating.
                        new JallatroAlertDialog.Builder(this).content("有" + mNoAssessList.totalCount + "项指标未确认结果\n是否默认正常？")
                                .lbtn(findString(R.string.cancel)).rbtn(findString(R.string.ok)).isCancelable(false)
                                .listener(new OnDailogListener() {

                                    @Override
                                    public void onPositiveButton() {
                                        Intent in = new Intent(IndexListActivity.this, GenerateReportActivity.class);
                                        in.putExtra("extra_data1", mTaskId);
                                        in.putExtra("extra_data2", mNoAssessList.indexReportId);
                                        in.putExtra(SCORE_MODE, scoreMode);
                                        startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                                    }

                                    @Override
                                    public void onNegativeButton() {
                                    }
                                }).build().show();
                    }
                }
            } else {
                // The photo filter and its window are reset too, since mIsTaskPhoto is also sent
                // with the unchecked request.
                queryNoCount = true;
                mIsTaskPhoto = "";
                filterWindow.reset();
                mNoAssessList.proId = "";
                mNoAssessList.classificId = "";
                mNoAssessList.pageNo = 1;
                showLoadingDialog();
                requestNoAssess();
            }
        }
    }

    //任务查询权限
    private void requestTaskPrivilege(){
        // The reply's privilege codes decide whether canInspect is switched on.
        JSONObject requestData=new JSONObject();
        try {
            requestData.put("taskId",mTaskId);
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_PRIVILEGE, requestData);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the unchecked list's filters, the shared photo filter and paging; pageNo and the page
     * size of 20 go out as strings.
     */
    private void requestNoAssess() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("taskId", mTaskId);
            requestData.put("proId", mNoAssessList.proId);
            requestData.put("classificId", mNoAssessList.classificId);
            requestData.put("pageNo", Integer.toString(mNoAssessList.pageNo));
            requestData.put("pageLength", "20");
            requestData.put("isTakePhoto", mIsTaskPhoto);
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.NO_ASSESS_INDEX_LIST, requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as requestNoAssess, but uses the checked list's filters and pageNo under its own
     * action id.
     */
    private void requestAssessed() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("taskId", mTaskId);
            requestData.put("proId", mAssessedList.proId);
            requestData.put("classificId", mAssessedList.classificId);
            requestData.put("pageNo", Integer.toString(mAssessedList.pageNo));
            requestData.put("pageLength", "20");
            requestData.put("isTakePhoto", mIsTaskPhoto);
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ASSESSED_INDEX_LIST, requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the task's preset and current photo rate, shown only when the preset rate is above
     * 0.
     */
    private void requestPhotoRate() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("taskId", mTaskId);
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_PHOTO_RATE, requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the two prebuilt page views from viewList: instantiateItem adds the view at that
     * position and returns it as the page key, and destroyItem removes it, so the same views are
     * reused each time a page returns.
     */
    class ListPagerAdapter extends PagerAdapter {

        ArrayList<IndexListInfo> mDatas;

        ListPagerAdapter(ArrayList<IndexListInfo> datas) {
            this.mDatas = datas;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from each list's getTitle; tabs.updateTabText after each reply refreshes
            // them.
            return mDatas == null ? "" : mDatas.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

    }
}
