/*
 * Shows a paged list of stock-check plans for one store, whose name and id arrive as intent
 * extras, and opens a plan's detail page when a row is tapped. requestPlan posts a JSON query
 * through WarehouseProcessor. onProcessSuccessResult merges each returned page into mDatas, which
 * backs the adapter, and advances mPageNo only when a page has rows. Pull-down restarts at page 1
 * and pull-up asks for the next page. Both result callbacks end in setShowContentView, which stops
 * the refresh animations, closes the loading dialog and toggles the empty view.
 */
package com.jallatro.order.module.warehouse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshScrollView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.adapter.MaterialCheckPlanAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.MaterialCheckPlanInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "盘点计划列表页面", path = "/order/warehouse/activity/material_check_plan")
public class MaterialCheckPlanActivity extends BaseActivity{

    /**
     * Sent as pageLength with every request, so with mPageNo at 3 the query asks for the third
     * block of 10 plans.
     */
    private static final int PAGE_LENGTH = 10;

    /**
     * The next page to request, counted from 1. It is reset to 1 by pull-down and raised by one
     * only after a page with rows arrives, so after two non-empty loads it holds 3.
     */
    private int mPageNo = 1;
    private String mStoreName;
    private String mStoreId;

    private TextView mTitleTv;
    private View mEmptyView;
    private ListView mListView;

    private List<MaterialCheckPlanInfo.PlanInfo> mDatas;
    private MaterialCheckPlanAdapter mAdapter;

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private Button mBackBtn;

    public MaterialCheckPlanActivity() {
        // The list is created here so it exists before initViews hands it to the adapter;
        // onItemClick later reads rows from it by position.
        mDatas = new ArrayList<MaterialCheckPlanInfo.PlanInfo>();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.material_check_plan_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitleTv = findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        // The content is inflated without a parent and added as the scroll view's child; the list
        // and the empty view are both looked up inside it.
        View view = LayoutInflater.from(this).inflate(R.layout.material_check_plan_content_layout, null);
        scrollView.addView(view);
        mEmptyView = view.findViewById(R.id.empty_view);
        mListView = view.findViewById(R.id.list_view);

        mTitleTv.setText(R.string.material_check_plan);
        createLoadingDialog(true, R.string.loading);

        mAdapter = new MaterialCheckPlanAdapter(this, mDatas, R.layout.material_check_plan_item);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The reset comes before the request so that the reply is handled as a first page
                // and replaces the rows. Pull-down passes false, so no dialog is shown; pull-up
                // passes true, so the dialog is shown.
                mPageNo = 1;
                requestPlan(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestPlan(true);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views added, so the click position indexes mDatas
                // directly.
                MaterialCheckPlanInfo.PlanInfo planInfo = mDatas.get(position);
                String planId = planInfo.planId;
                MaterialCheckDetailActivity.startForResult(MaterialCheckPlanActivity.this, mStoreName, mStoreId, planId);
            }
        });
    }

    @Override
    protected void initDatas() {
        // The store name and id are read from the extras "name" and "data". The id is sent as
        // storeId, and both values are passed on to the detail page.
        mStoreName = getIntent().getStringExtra("name");
        mStoreId = getIntent().getStringExtra("data");
        // The first load runs with mPageNo still at 1 and shows the loading dialog.
        requestPlan(true);
    }

    /**
     * When showLoadingDialog is true, the dialog opens before the query is built. If a
     * JSONException is thrown, it is only printed: no request is sent and setShowContentView is
     * not reached.
     */
    private void requestPlan(boolean showLoadingDialog) {
        if(showLoadingDialog) {
            showLoadingDialog();
        }

        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("code", "getGoodsCheckPlanList");
            reqJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            reqJson.put("storeId", mStoreId);
            reqJson.put("pageNo", mPageNo);
            reqJson.put("pageLength", PAGE_LENGTH);
            HashMap<String, String> params = new HashMap<>();
            params.put("requestJson", reqJson.toString());
            // The reply is recognised in onProcessSuccessResult by the WAREHOUSE_CHECK_PLAN action
            // id.
            processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.WAREHOUSE_CHECK_PLAN, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest req, IResponse resp) {
        int resultCode = resp.getResultCode();
        // A non-zero result code shows the server's description and leaves both mDatas and mPageNo
        // unchanged.
        if (resultCode != 0) {
            show(resp.getResultDesc());
            setShowContentView();
            return;
        }

        if (req.getActionId() == WarehouseSetting.WAREHOUSE_CHECK_PLAN) {
                if (resp.getResultData() != null) {
                    MaterialCheckPlanInfo info = (MaterialCheckPlanInfo) resp.getResultData();
                    // An empty page keeps mPageNo put, so the next pull-up asks for the same page
                    // again. An empty first page (a pull-down) empties the list.
                    if (info.resultList != null && info.resultList.size() > 0) {
                        if (mPageNo == 1) {
                            // 第一页时,清空
                            mDatas.clear();
                        }
                        // For example, if page 1 returns 10 rows, the list holds 10 rows and
                        // mPageNo becomes 2, so the next pull-up asks for page 2.
                        mPageNo++;
                        mDatas.addAll(info.resultList);
                        mAdapter.notifyDataSetChanged();
                    } else if (mPageNo == 1) {
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
        }
        setShowContentView();
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // After the base class has handled the failure, the view is reset in the same way as on
        // success.
        super.onProcessFailResult(request, response);
        setShowContentView();
    }

    // 显示加载内容
    private void setShowContentView() {
        // Both pull states are completed, whichever gesture started the request.
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        dismissLoadingDialog();
        if (mDatas.size() == 0) {
            // 无数据显示空的
            mEmptyView.setVisibility(View.VISIBLE);
            // When the list has no rows, both gestures are turned off, so this screen makes no
            // further request by pulling.
            mPullToRefreshScrollView.setPullRefreshEnabled(false);
            mPullToRefreshScrollView.setPullLoadEnabled(false);
        } else {
            // 有数据隐藏空的
            mEmptyView.setVisibility(View.INVISIBLE);
            mPullToRefreshScrollView.setPullRefreshEnabled(true);
            mPullToRefreshScrollView.setPullLoadEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The detail page is opened with startForResult. A RESULT_OK under its request code closes
        // this list as well.
        if(requestCode == MaterialCheckDetailActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
