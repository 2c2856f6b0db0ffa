/*
 * Shows a pull-to-refresh list of the monitoring devices for the user's current job community,
 * fetched 20 at a time. A pull-down clears the list and requests page 1, and a pull-up requests
 * the next page. Each request is a JSON body built from stored user preferences and sent through
 * MonitorProcessor. The parsed page comes back in onProcessSuccessResult, is appended to the
 * shared list and shown by MonitorAdapter. Tapping a row opens the device's URL in
 * WebHtmlActivity.
 */
package com.jallatro.basicservices.module.monitor.activity;

import android.os.Bundle;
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
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.monitor.action.MonitorSetting;
import com.jallatro.basicservices.module.monitor.adapter.MonitorAdapter;
import com.jallatro.basicservices.module.monitor.logic.MonitorProcessor;
import com.jallatro.basicservices.module.monitor.model.MonitorDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description  监控设备列表
 */
@Route(path = "/basicservices/monitor/activity/monitor_list", name = "视频监控列表")
public class MonitorListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private MonitorAdapter mMonitorAdapter;
    /**
     * Backing list shared by reference with mMonitorAdapter; pages are appended here and pull-down
     * clears it in place, so the adapter never needs a new list.
     */
    private List<MonitorDeviceInfo> mMonitorDevices;
    /**
     * One-based number of the next page to request; it only moves forward after a non-empty page
     * arrives, so after two full pages it is 3.
     */
    private int mPageNo = 1;

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_refresh_lv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(UserInfoPreferences.getInstance().getJobCommunityName());
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        // Pull-up fetches the next page; scroll loading is off, so more pages load only on an
        // explicit pull.
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(findDrawable(R.color.common_line2));
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(R.color.transparent);
        mListView.setCacheColorHint(findColor(R.color.transparent));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging before the reload so the request built below asks for page 1
                // again.
                mPageNo = 1;
                // Removes the empty placeholder while the list is cleared and reloading, so it
                // does not flash before data arrives; it is restored after the response.
                mListView.setEmptyView(null);
                mMonitorDevices.clear();
                mMonitorAdapter.notifyDataSetChanged();
                requestMonitorData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here: the request reuses mPageNo, so after an empty or failed page the
                // same page number is asked for again.
                requestMonitorData();
            }
        });

        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The list and adapter must exist before the first refresh below, because the refresh
        // callbacks dereference both.
        mMonitorDevices = new ArrayList<>();
        mMonitorAdapter = new MonitorAdapter(this, mMonitorDevices);
        mListView.setAdapter(mMonitorAdapter);
        // Starts the first load through the pull-down path, so page 1 gets the same reset as a
        // manual pull.
        mPullToRefreshListView.doPullRefreshing(false, 300L);
    }

    /**
     * 查看当前小区设备列表
     */
    private void requestMonitorData() {
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
        requestData.put("pageNo", Integer.toString(mPageNo));
        // Fixed page size of 20, matching the one-page-per-increment step of mPageNo.
        requestData.put("pageLength", "20");
        // Serializes the map as the JSON request body; e.g. organId, pageNo "1" and pageLength
        // "20" for the first load.
        processNetAction(MonitorProcessor.getInstance(), MonitorSetting.QUERY_MONITOR_DEVICE_LIST, new JSONObject(requestData).toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MonitorDeviceInfo info = mMonitorAdapter.getItem(position);
        if (info != null) {
            // Opens the device's own URL with its name as the page title.
            WebHtmlActivity.navigation(this, info.equipmentName, info.equipmentUrl);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (MonitorSetting.QUERY_MONITOR_DEVICE_LIST == request.getActionId()) {
            // Both completion calls are made because the same request serves either pull direction
            // and the code does not track which one started it.
            mPullToRefreshListView.onPullUpRefreshComplete();
            mPullToRefreshListView.onPullDownRefreshComplete();
            if (response.getResultCode() == 0) {
                List<MonitorDeviceInfo> tmp = (List<MonitorDeviceInfo>) response.getResultData();
                // An empty or missing page leaves mPageNo and the list unchanged, so the end of
                // the data simply adds nothing.
                if (tmp != null && tmp.size() > 0) {
                    mPageNo++;
                    mMonitorDevices.addAll(tmp);
                    mMonitorAdapter.notifyDataSetChanged();
                }
            }

            // Sets the placeholder once per load cycle, after the first response, so an empty
            // community shows it only once loading is done.
            if (mListView.getEmptyView() == null) {
                mListView.setEmptyView(findViewById(R.id.normal_empty));
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // Ends the refresh animation on failure; paging state is left as is, so pulling again
        // retries the same page.
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.onPullDownRefreshComplete();
    }

}
