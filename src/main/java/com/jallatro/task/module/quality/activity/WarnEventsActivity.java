/*
 * Shows a paged, pull-to-refresh list of warning events that can be filtered by warning type,
 * creation date range and community, and opens a detail screen for a tapped row. initDatas uses
 * the views found in initViews and the listeners set in initEvents, so both must have run first.
 * initDatas seeds the community filter, starts a pull refresh and loads the authorised community
 * list. Every pull or filter change sets or keeps mPageNo and calls queryWarnEvents. The result
 * arrives in onProcessSuccessResult, which fills mWarns, the list shared with WarnEventAdapter.
 * The community filter lives in the tag of the mCommunity view, not in a field.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.model.TypeInfo;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.CommunityInfo;
import com.jallatro.base.view.popup.ChooseRangeDatePopupWindow;
import com.jallatro.order.module.order.view.window.OrderSearchPopupWindow;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.WarnEventAdapter;
import com.jallatro.task.module.quality.model.WarnEventInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/task/quality/activity/warn_events", name = "预警事件查询")
public class WarnEventsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mType;
    private TextView mDate;
    private TextView mCommunity;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;

    /**
     * Next page to request, counted from 1. It is reset to 1 by pull-down and by every filter
     * change, and it is raised only after a page that returned rows.
     */
    private int mPageNo = 1;
    /**
     * The filter values start as empty strings and are sent as they are until the user picks a
     * value in a popup.
     */
    private String createDateMin = "";
    private String createDateMax = "";
    private String warningType = "";

    private OrderSearchPopupWindow mTypeWindow;
    private ChooseRangeDatePopupWindow mChooseRangeDatePopupWindow;
    private OrderSearchPopupWindow mCommunityPopupWindow;
    /**
     * Community options copied from the local authorised-community result. The field stays null
     * until that result arrives, and while it is null the community popup will not open.
     */
    private ArrayList<TypeInfo> mCommunityData;

    private ArrayList<WarnEventInfo> mWarns;
    private WarnEventAdapter mAdapter;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_warn_events;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // getExtras() is used without a null check, so the launching intent must carry extras. A
        // missing or empty menu name falls back to the default title string.
        String menuName = (String) getIntent().getExtras().get("extra_menu_name");
        if (!TextUtils.isEmpty(menuName)) {
            ((TextView) findViewById(R.id.title)).setText(menuName);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.task_query_warn_event);
        }

        mType = (TextView) findViewById(R.id.type);
        mDate = (TextView) findViewById(R.id.date);
        mCommunity = (TextView) findViewById(R.id.community);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        // Both directions are enabled: pull-down reloads from page 1, and pull-up requests the
        // page mPageNo already points to.
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setPullLoadEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setBackgroundResource(R.color.common_bg);
        mListView.setDivider(getResources().getDrawable(R.color.common_bg));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        // The loading dialog created here is shown by the filter handlers and dismissed by every
        // success result.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.type).setOnClickListener(this);
        mType.setOnClickListener(this);
        mDate.setOnClickListener(this);
        mCommunity.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Pull-up does not touch mPageNo, because the success handler has already moved it past
        // the last page that returned rows.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageNo = 1;
                queryWarnEvents();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryWarnEvents();
            }
        });
    }

    @Override
    protected void initDatas() {
        // The default community filter is the user's job community id from preferences. The
        // community popup later replaces this tag with a comma-joined list of the selected ids.
        mCommunity.setTag(UserInfoPreferences.getInstance().getJobCommunityId());
        mWarns = new ArrayList<WarnEventInfo>();
        mAdapter = new WarnEventAdapter(this, mWarns);
        mListView.setAdapter(mAdapter);
        // No direct queryWarnEvents call is made here; the first load goes through this pull
        // refresh and the listener set in initEvents.
        mPullToRefreshListView.doPullRefreshing(true, 50);
        requestCommunityData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.type) {
            // The type popup is built once on the first tap and reused on later taps.
            if (mTypeWindow == null) {
                TypeInfo info0 = new TypeInfo();
                TypeInfo info1 = new TypeInfo();
                TypeInfo info2 = new TypeInfo();
                TypeInfo info3 = new TypeInfo();
                // The first option has an empty value and starts checked. The other options carry
                // the values 1 to 3, which are sent as warningType.
                info0.value = "";
                info0.isChecked = true;
                info1.value = "1";
                info2.value = "2";
                info3.value = "3";
                info0.name = "全部";
                info1.name = "专业";
                info2.name = "类别";
                info3.name = "指标";
                ArrayList<TypeInfo> types = new ArrayList<TypeInfo>();
                types.add(info0);
                types.add(info1);
                types.add(info2);
                types.add(info3);
                mTypeWindow = new OrderSearchPopupWindow(this, types, "类型", false);
                mTypeWindow.setOnSubmitClickListener(new OrderSearchPopupWindow.onSubmitClickListener() {
                    @Override
                    public void onClick(ArrayList<TypeInfo> infos) {
                        // Joins the selected values with commas. For example, values 1 and 3 give
                        // "1,3", while picking only the first option, or nothing, gives an empty
                        // string.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < infos.size(); i++) {
                            if (i == (infos.size() - 1)) {
                                sb.append(infos.get(i).value);
                            } else {
                                sb.append(infos.get(i).value + ",");
                            }
                        }
                        warningType = sb.toString();
                        // Page 1 makes the success handler replace the list rather than append to
                        // it.
                        mPageNo = 1;
                        showLoadingDialog();
                        queryWarnEvents();
                    }
                });
            }
            mTypeWindow.showWindow();
        } else if (id == R.id.date) {
            if (mChooseRangeDatePopupWindow == null) {
                mChooseRangeDatePopupWindow = new ChooseRangeDatePopupWindow(this);
                mChooseRangeDatePopupWindow.setOnSubmitClickListener(new ChooseRangeDatePopupWindow.onSubmitClickListener() {
                    @Override
                    public void onClick(String startDate, String endDate) {
                        // The chosen start and end dates are stored as sent by the popup, and the
                        // list reloads from page 1.
                        showLoadingDialog();
                        createDateMin = startDate;
                        createDateMax = endDate;
                        mPageNo = 1;
                        queryWarnEvents();
                    }
                });
            }
            mChooseRangeDatePopupWindow.showWindow();
        } else if (id == R.id.community) {
            // Taps are ignored until requestCommunityData's result has filled mCommunityData.
            if (mCommunityData == null) return;
            if (mCommunityPopupWindow == null) {
                mCommunityPopupWindow = new OrderSearchPopupWindow(this, mCommunityData, "项目", false);
                mCommunityPopupWindow.setOnSubmitClickListener(new OrderSearchPopupWindow.onSubmitClickListener() {
                    @Override
                    public void onClick(ArrayList<TypeInfo> infos) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < infos.size(); i++) {
                            if (i == (infos.size() - 1)) {
                                sb.append(infos.get(i).value);
                            } else {
                                sb.append(infos.get(i).value + ",");
                            }
                        }
                        // The joined ids are stored in the view's tag, which queryWarnEvents reads
                        // as communityId.
                        mCommunity.setTag(sb.toString());
                        mPageNo = 1;
                        showLoadingDialog();
                        queryWarnEvents();
                    }
                });
            }
            mCommunityPopupWindow.showWindow();
        }
    }

    /**
     * Sends every current filter with the page number and a fixed page length of "20". The reply
     * is handled in onProcessSuccessResult or onProcessFailResult.
     */
    private void queryWarnEvents() {
        JSONObject data = new JSONObject();
        try {
            data.put("warningType", warningType);
            data.put("startDate", createDateMin);
            data.put("endDate", createDateMax);
            data.put("pageNo", mPageNo);
            // The tag is either the preference value set in initDatas or the string joined by the
            // community popup.
            data.put("communityId", mCommunity.getTag());
            data.put("pageLength", "20");
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_WARN_EVENTS, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the authorised communities through a local action. The result comes back to
     * onProcessSuccessResult under GET_AUTH_COMMUNITY_DB.
     */
    private void requestCommunityData() {
        processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY_DB, null);
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The dialog is dismissed for any success callback, including the community load.
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (TaskRequestSetting.QUERY_WARN_EVENTS == request.getActionId()) {
                // Both refresh indicators are stopped whichever direction started the query.
                mPullToRefreshListView.onPullUpRefreshComplete();
                mPullToRefreshListView.onPullDownRefreshComplete();
                ArrayList<WarnEventInfo> tmp = (ArrayList<WarnEventInfo>) response.getResultData();
                // Clearing before the new rows are added means a page-1 reply with no rows leaves
                // an empty list rather than stale rows.
                if (mPageNo == 1) {
                    mWarns.clear();
                    mAdapter.notifyDataSetChanged();
                }
                // Rows are appended and the page is advanced only when the reply has rows. For
                // example, after pages 1 and 2 each return rows, mPageNo is 3; an empty page 3
                // leaves it at 3, so the next pull-up asks for page 3 again.
                if (tmp != null && tmp.size() > 0) {
                    mWarns.addAll(tmp);
                    mAdapter.notifyDataSetChanged();
                    if (mPageNo == 1) {
                        // A fresh first page scrolls the list back to the top.
                        mListView.setSelectionAfterHeaderView();
                    }
                    mPageNo++;
                }
                // The empty view is attached only after the first query result, so the placeholder
                // does not appear before any data has been loaded.
                if (mListView.getEmptyView() == null) {
                    mListView.setEmptyView(findViewById(R.id.normal_empty));
                }
            } else if (UserRequestSetting.GET_AUTH_COMMUNITY_DB == request.getActionId()) {
                if (response.getResultData() != null) {
                    // Each community becomes a TypeInfo built from its name and organId, and its
                    // selected flag becomes the checked state. The source list is cleared after
                    // copying, so only mCommunityData keeps the entries.
                    List<CommunityInfo> tmp = (ArrayList) response.getResultData();
                    mCommunityData = new ArrayList<>();
                    for (CommunityInfo item : tmp) {
                        TypeInfo typeInfo = new TypeInfo(item.name, item.organId);
                        typeInfo.isChecked = item.hasSelected;
                        mCommunityData.add(typeInfo);
                    }
                    tmp.clear();
                }
            }
        } else {
            // A non-zero result code still stops both indicators, and the response description is
            // shown to the user.
            mPullToRefreshListView.onPullUpRefreshComplete();
            mPullToRefreshListView.onPullDownRefreshComplete();
            show(response.getResultDesc());
        }
    }


    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // After the base failure handling, both refresh indicators are stopped so the list does
        // not stay in its loading state.
        super.onProcessFailResult(request, response);
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.onPullDownRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check skips positions beyond the loaded rows. The row's waringRecordId is
        // passed to WarnDetailActivity as extra_data1.
        if (mWarns != null && mWarns.size() > position) {
            Intent intent = new Intent(this, WarnDetailActivity.class);
            intent.putExtra("extra_data1", mWarns.get(position).waringRecordId);
            startActivity(intent);
        }
    }


}
