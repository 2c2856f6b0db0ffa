/*
 * Shows a pull-to-refresh list of notify orders for the current user and opens an order's detail
 * page on tap. A pull-down, a tap on the empty view or a matching red-dot update calls
 * getNotifyOrderList, which sends the request through processNetAction. The response arrives in
 * onProcessSuccessResult or onProcessFailResult. The adapter shares mOrderDatas, so results are
 * written into that list in place and the adapter is then notified. The activity registers with
 * RedDotManager in initEvents and unregisters in onDestroy.
 */
package com.jallatro.order.module.order.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshRecyclerView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.OrderAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.util.OrderOperUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "知会工单列表", path = "/order/order/activity/notify_order")
public class NotifyOrderActivity extends BaseActivity implements RedDotObserver, BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private OrderAdapter mOrderAdapter;
    /**
     * The same list instance is handed to the adapter in initDatas, so it must be changed in place
     * and never reassigned.
     */
    private ArrayList<OrderInfoV2> mOrderDatas;

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_refresh_rv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.refresh_rv);
        // Pull-up loading is off, so onPullUpToRefresh is left empty and every load fetches the
        // whole list.
        mPullToRefreshRecyclerView.setPullLoadEnabled(false);
        mPullToRefreshRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // 创建进度对话框
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {

        // Registration here is balanced by removeObserver in onDestroy, so updates stop reaching a
        // destroyed activity.
        RedDotManager.addObserver(this);
        findViewById(R.id.LButton).setOnClickListener(this);
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getNotifyOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
    }

    @Override
    protected void initDatas() {
        // A menu name passed in the extras becomes the title; with no extras at all the fixed
        // notify-order title is used.
        if (getIntent().getExtras() != null) {
            String name = getIntent().getExtras().getString("extra_menu_name");
            ((TextView) findViewById(R.id.title)).setText(name);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.order_notify_title);
        }
        mOrderDatas = new ArrayList<>(10);
        mOrderAdapter = new OrderAdapter(mOrderDatas);
        mOrderAdapter.bindToRecyclerView(mRecyclerView);
        mOrderAdapter.setOnItemClickListener(this);

        // 刷新
        mPullToRefreshRecyclerView.doPullRefreshing(true, 300);
    }

    /**
     * 获取知会工单列表
     */
    private void getNotifyOrderList() {
        JSONObject jsRq = new JSONObject();
        try {
            // On a JSONException nothing is sent, so no result callback follows for this attempt.
            jsRq.put("organId", "0");
            jsRq.put("userId", UserInfoPreferences.getInstance().getUserId());
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.NOTIFY_ORDER_LIST, jsRq.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (R.id.normal_empty == v.getId()) {
            showLoadingDialog();
            getNotifyOrderList();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Guards against a position left stale by a list that was cleared or shrunk in between.
        if (null == mOrderDatas || position >= mOrderDatas.size()) return;
        OrderInfoV2 item = mOrderDatas.get(position);
        // The red point is cleared locally before leaving. notifyDataSetChanged redraws the whole
        // list, not just this row.
        item.hasRedPoint = false;
        if (mOrderAdapter != null) {
            mOrderAdapter.notifyDataSetChanged();
        }
        if (NavigateUtil.isSupportOrderType(item.categoryId)) {
            OrderOperUtil.jumpIntoOrderInfoActivity(this, item, 1, 3, 0);
        } else {
            show(R.string.order_detail_cannot_support);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        mPullToRefreshRecyclerView.onPullDownRefreshComplete();
        // A result code of 0 means success. Any other code shows the server's description and
        // leaves the current rows in place.
        if (response.getResultCode() == 0) {
            if (OrderRequestSetting.NOTIFY_ORDER_LIST == request.getActionId()) {
                ArrayList<OrderInfoV2> tmp;
                tmp = (ArrayList<OrderInfoV2>)response.getResultData();
                // The list is cleared before any rows are added, so a null or empty result leaves
                // it empty and shows the empty view.
                mOrderDatas.clear();
                if (tmp != null && !tmp.isEmpty()) {
                    mOrderDatas.addAll(tmp);
                }

                mOrderAdapter.notifyDataSetChanged();
            }
        } else {
            show(response.getResultDesc());
        }

        // This runs after every result, but setEmptyView only builds its view the first time.
        setEmptyView();
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // Ends the pull-down state on failure too, otherwise the refresh header would stay
        // visible.
        mPullToRefreshRecyclerView.onPullDownRefreshComplete();
        setEmptyView();
    }

    /**
     * 设置空View容器
     */
    private void setEmptyView() {
        // The empty view is inflated only while the adapter has none, so repeated responses reuse
        // the same view.
        if (mOrderAdapter != null && mOrderAdapter.getEmptyView() == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.common_empty, null);
            ((TextView)view.findViewById(R.id.normal_emptytxt)).setText(R.string.order_refresh_tip);
            view.setOnClickListener(this);
            mOrderAdapter.setEmptyView(view);
        }
    }

    @Override
    public void onUpdate(NotiyUiInfo uiInfo) {
        // 知会工单
        if ("100702".equals(uiInfo.serviceType) && !isFinishing()) {
            getNotifyOrderList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RedDotManager.removeObserver(this);
    }
}
