/*
 * Lists the reports recorded against one patrol spot, identified by the spot id and organization
 * id passed as extra_data1 and extra_data2. initDatas issues the first page request, and each
 * pull-up issues the next. Every reply appends to mReportList and bumps the page counter when it
 * is non-empty. Tapping a report opens its service order through OrderOperUtil.
 */
package com.jallatro.order.module.patrol.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.adapter.SpotReportAdapter;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;
import com.jallatro.order.module.patrol.model.PatrolSpotReportInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanSpotReportListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
       private PullToRefreshListView mPullToRefreshLv;
       private ListView mReportLv;
       /**
        * Created in initDatas only when both ids are present, and shared with the adapter so that
        * appending and notifying refreshes the list.
        */
       private ArrayList<PatrolSpotReportInfo> mReportList;
       private SpotReportAdapter mSpotReportAdapter;
       private String mSpotId;
       private String mOrganId;
       /**
        * Never assigned a start value, so the first request sends pageNo 0, and it advances by one
        * per non-empty page.
        */
       private int mPageNo;

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_refresh_lv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.patrol_report_history_title);
        mPullToRefreshLv = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        mReportLv = mPullToRefreshLv.getRefreshableView();
        mReportLv.setSelector(R.drawable.listview_selector);
        mReportLv.setDivider(ContextCompat.getDrawable(this, R.color.common_line2));
        mReportLv.setDividerHeight(1);
        mReportLv.setBackgroundResource(R.color.white);
        // Only pull-up paging is enabled, and the pull-down handler below is empty.
        mPullToRefreshLv.setPullRefreshEnabled(false);
        mPullToRefreshLv.setPullLoadEnabled(true);


        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mReportLv.setOnItemClickListener(this);
        mPullToRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestReportData();
            }
        });
    }

    @Override
    protected void initDatas() {
        final Bundle data = getIntent().getExtras();
        if(data != null) {
            mSpotId = data.getString("extra_data1");
            mOrganId = data.getString("extra_data2");
            // If either id is missing, nothing is requested and the list stays without an adapter.
            if(TextUtils.isEmpty(mSpotId) || TextUtils.isEmpty(mOrganId)) return;
            mReportList = new ArrayList<PatrolSpotReportInfo>();
            showLoadingDialog();
            requestReportData();
        }
    }

    private void requestReportData() {
        final HashMap<String, String> requestData = new HashMap<>();
        requestData.put("spotId", mSpotId);
        requestData.put("organId", mOrganId);
        // Pages are 20 items long. Because the counter is not advanced on an empty or failed
        // reply, the next pull-up repeats the same page number.
        requestData.put("pageNo", Integer.toString(mPageNo));
        requestData.put("pageLength", "20");
        processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.GET_PATROL_SPOT_REPORT_LIST, requestData);
    }

    private void updateAdapter() {
        if(mSpotReportAdapter == null) {
            mSpotReportAdapter = new SpotReportAdapter(this, mReportList);
            mReportLv.setAdapter(mSpotReportAdapter);
        }else {
            mSpotReportAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.LButton == v.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final PatrolSpotReportInfo info = (PatrolSpotReportInfo) parent.getAdapter().getItem(position);
        if(info != null) {
            // Only the service order id and organization id are carried over, and the three
            // numeric arguments are passed as fixed values.
            OrderInfoV2 orderInfo = new OrderInfoV2();
            orderInfo.serviceOrderId = info.serviceOrderId;
            orderInfo.organId = info.organId;
            OrderOperUtil.jumpIntoOrderInfoActivity(this, orderInfo,1, 3, 0);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // For every action and result code, the dialog is dismissed, the indicator is stopped and
        // the empty view is attached before the result is examined. Attaching the empty view only
        // here keeps the placeholder hidden until the first reply.
        dismissLoadingDialog();
        if(mReportLv.getEmptyView() == null) {
            mReportLv.setEmptyView(findViewById(R.id.normal_empty));
        }
        mPullToRefreshLv.onPullUpRefreshComplete();
        if(response.getResultCode() == 0) {
            if(PatrolRequestSetting.GET_PATROL_SPOT_REPORT_LIST == request.getActionId()) {
                final ArrayList<PatrolSpotReportInfo> tmp = (ArrayList<PatrolSpotReportInfo>) response.getResultData();
                // For example, starting from pageNo 0, a full first page of 20 items makes the
                // next request pageNo 1.
                if(tmp != null && tmp.size() > 0) {
                    mReportList.addAll(tmp);
                    mPageNo ++;
                }
                updateAdapter();
            }
        }else {
            show(response.getResultDesc());
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // The pull-up indicator is stopped and the empty view attached here as well, so a failed
        // load does not leave the list stuck loading.
        mPullToRefreshLv.onPullUpRefreshComplete();
        if(mReportLv.getEmptyView() == null) {
            mReportLv.setEmptyView(findViewById(R.id.normal_empty));
        }
    }
}
