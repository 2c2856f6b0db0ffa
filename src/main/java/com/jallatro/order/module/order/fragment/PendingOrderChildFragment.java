/*
 * Shows the pending orders split into two tabs, numbered 1 (djd) and 2 (dcl), each with an
 * optional type filter, and lets the user pick orders on tab 2 for batch syncing. Loading runs as
 * a chain: a network fetch of the pending list, then a local read of the per-tab type lists, then
 * a local read of the orders for the selected tab and filter, with each step started from
 * onProcessSuccessResult. The tab and filter flags, the saved filter id per tab and the edit-mode
 * selection count are shared by the click handlers, the popup callbacks and the result handlers.
 * The parent fragment learns of edit-mode changes through message codes 1 and 2, and red-dot
 * notifications restart parts of the chain.
 */
package com.jallatro.order.module.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.fragment.FragmentMessageListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.popup.quick.QuickPopupBuilder;
import com.framework.lib.popup.quick.QuickPopupConfig;
import com.framework.lib.util.NetworkUtils;
import com.framework.lib.util.StringUtils;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshRecyclerView;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.OrderAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.OrderSreeningEntity;
import com.jallatro.order.module.order.ui.BatchSynActivity;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.order.module.order.view.window.OrderSreeningPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type Pending order child fragment.
 */
public class PendingOrderChildFragment extends BaseFragment implements
        View.OnClickListener, BaseQuickAdapter.OnItemLongClickListener,
        BaseQuickAdapter.OnItemClickListener, RedDotObserver {

    /**
     * Message code sent to the parent with the current edit-mode flag; selection changes use the
     * literal code 2 instead.
     */
    private final static int REFRESH_PENDING_REDPOINT = 1;

    /**
     * Number of characters of a type name kept on a tab label before "..." is added.
     */
    private final static int TITLE_MAX_LENGTH = 4;

    private ImageView ivdcl;
    private TextView tvdcl;
    private ImageView ivdjd;
    private TextView tvdjd;

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private Button mSubmitSynchronize;
    protected OrderAdapter mOrderAdapter;

    /**
     * The same list instance is given to the adapter in initDatas, so it is always changed in
     * place with clear and addAll rather than replaced.
     */
    protected ArrayList<OrderInfoV2> mOrdersData;

    private OrderSreeningPopupWindow mOrderSreeningPopupWindow;

    /**
     * Per-tab type lists, replaced by the map from the local type query; each can become null when
     * the map has no entry for its tab.
     */
    private List<OrderSreeningEntity> typeDataDjd;
    private List<OrderSreeningEntity> typeDataDcl;

    /**
     * The is sync.
     */
    protected boolean mIsSync = false; // 是否进入同步编辑状态

    /**
     * The selected choose number.
     */
    protected int mSelectedNum = 0; // 已选择的条目数量

    /**
     * The is selected djd.
     */
    private boolean isSelectedDjd = true;
    /**
     * The is selected dcl.
     */
    private boolean isSelectedDcl = false;

    /**
     * The is screening djd.
     */
    private boolean isScreeningDjd = false;
    /**
     * The is screening dcl.
     */
    private boolean isScreeningDcl = false;

    /**
     * The screen type id.
     */
    private String screenTypeId = "全部";
    /**
     * The screen type id djd.
     */
    private String screenTypeIdDjd = "全部";
    /**
     * The screen type id dcl.
     */
    private String screenTypeIdDcl = "全部";

    @Override
    protected int bindLayoutId() {
        // Layout that holds the two tab buttons, the refresh list and the sync button.
        return R.layout.order_pending_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Registers for red-dot updates; onDestroy removes the registration.
        RedDotManager.addObserverForOrder(this);

        ivdcl = (ImageView) findViewById(R.id.iv_dcl);
        tvdcl = (TextView) findViewById(R.id.tv_dcl);

        ivdjd = (ImageView) findViewById(R.id.iv_djd);
        tvdjd = (TextView) findViewById(R.id.tv_djd);

        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.refresh_rv);
        // Only pull-down refresh is used, which is why onPullUpToRefresh is empty.
        mPullToRefreshRecyclerView.setPullLoadEnabled(false);
        mPullToRefreshRecyclerView.setPullRefreshEnabled(true);

        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mSubmitSynchronize = (Button) findViewById(R.id.submitSynchronize);
        // Creates the loading dialog once; it is later shown and hidden around the queries.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.btn_dcl).setOnClickListener(this);
        findViewById(R.id.btn_djd).setOnClickListener(this);
        mSubmitSynchronize.setOnClickListener(this);

        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pulling down starts the full network fetch, which on success goes on to the
                // local queries.
                getPendingOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

    }

    @Override
    protected void initDatas() {
        mOrdersData = new ArrayList<>();
        typeDataDjd = new ArrayList<>();
        typeDataDcl = new ArrayList<>();

        mOrderAdapter = new OrderAdapter(mOrdersData);
        // Binding connects the adapter to the list so that the empty view and item clicks work.
        mOrderAdapter.bindToRecyclerView(mRecyclerView);
        mOrderAdapter.setOnItemClickListener(this);
        mOrderAdapter.setOnItemLongClickListener(this);

        //获取未读消息
        processLocalAction(UserProcessor.getInstance(), UserRequestSetting.MESSAGE_NOT_READ_NUMS, null);

        // With a connection, a pull refresh is started after 300 so the listener fetches from the
        // network; offline, only the stored type list is read, and that still goes on to the local
        // order query.
        if (NetworkUtils.isAvailableInternet(getContext())) {
            mPullToRefreshRecyclerView.doPullRefreshing(true, 300);
        } else {
            queryOrderTypeList();
        }
    }

    /**
     * Requests the whole pending list with organId fixed at "0"; the response data is not read
     * here, since success only triggers queryOrderTypeList.
     */
    private void getPendingOrderList() {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("organId", "0");
        requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PENDING_ORDER, new JSONObject(requestData).toString());
    }

    private void queryOrderTypeList() {
        processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PENDING_TYPE_DB, null);
    }

    /**
     * Queries stored orders for the selected tab ("1" or "2", or "" if neither flag is set) and
     * the current filter id. The same map comes back as request data, and onProcessSuccessResult
     * uses its "type" to drop stale results.
     */
    private void queryOrderListDataBy() {
        Map<String, String> params = new HashMap<>();
        String type = "";
        if (isSelectedDjd) {
            type = Integer.toString(1);
        } else if (isSelectedDcl) {
            type = Integer.toString(2);
        }
        params.put("type", type);
        params.put("typeId", screenTypeId);
        processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PENDING_ORDER_DB, params);
    }

    /**
     * Fetches one order by service order id for a red-dot update; an empty or null id sends
     * nothing.
     */
    private void getPendingOneOrder(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("organId", "0");
            requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestData.put("serviceOrderId", orderId);
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PENDING_ONE_ORDER, new JSONObject(requestData));
        }
    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicking the selected tab opens its filter popup; clicking the other tab switches to it.
        if (id == R.id.btn_djd) {
            screen(1, isSelectedDjd, typeDataDjd);
        } else if (id == R.id.btn_dcl) {

            // The guide popup is shown only once, because the flag is cleared right after showing
            // it.
            if (CommonPreferences.getInstance().isNeedPendingGuide()) {

                QuickPopupBuilder.with(getContext())
                        .config(new QuickPopupConfig().gravity(Gravity.CENTER).backgroundColor(findColor(R.color.transparent_half)))
                        .layout(R.layout.view_pending_tips)
                        .show();
                CommonPreferences.getInstance().setNeedPendingGuide(false);
            }

            screen(2, isSelectedDcl, typeDataDcl);

        } else if (id == R.id.submitSynchronize) {
            // A sync needs at least one checked order; only the checked items are copied into the
            // list handed to the batch sync screen.
            if (mOrdersData == null || mSelectedNum == 0) {
                show("您没选中要同步的工单");
                return;
            }
            ArrayList<OrderInfoV2> tmp = new ArrayList<>();
            for (OrderInfoV2 info : mOrdersData) {
                if (info.isChecked) {
                    tmp.add(info);
                }
            }
            BatchSynActivity.goIntoBatchSyncActivity(this, tmp);

        } else if (id == R.id.normal_empty) {
            showLoadingDialog();
            getPendingOrderList();
        }
    }

    // 筛选
    private void screen(final int type, final boolean isSelecte, final List<OrderSreeningEntity> typeData) {

        // Marks the tab as screening before the popup opens; the dismiss callback flips the flag
        // back.
        if (isSelecte) {
            if (type == 1) {
                isScreeningDjd = true;
            } else if (type == 2) {
                isScreeningDcl = true;
            }

            // Without type entries there is nothing to filter, so the method returns without
            // opening the popup or redrawing the tabs.
            if (typeData != null && typeData.size() > 0) {
                // The popup and its callback are built once and reused. They are only built on
                // this isSelecte branch, so the isSelecte captured by the callback is always true.
                if (mOrderSreeningPopupWindow == null) {
                    mOrderSreeningPopupWindow = new OrderSreeningPopupWindow(getContext());
                    mOrderSreeningPopupWindow.setCallBackListener(new OrderSreeningPopupWindow.CallBackListener() {
                        @Override
                        public void callBack(String checkId) {
                            if (!StringUtils.isEmpty(checkId)) {
                                // The chosen id is saved for the selected tab, and the list is
                                // queried again only when the id differs from the current filter.
                                // Picking the filter already in use only closes the popup.
                                if (isSelectedDjd) {
                                    screenTypeIdDjd = checkId;
                                } else if (isSelectedDcl) {
                                    screenTypeIdDcl = checkId;
                                }
                                if (!screenTypeId.equals(checkId)) {
                                    screenTypeId = checkId;
                                    queryOrderListDataBy();
                                }
                            }
                        }

                        @Override
                        public void dismiss(int type) {
                            // Dismiss toggles the screening flag of the tab it reports, so the
                            // flag set when opening goes back to false, and then redraws that tab.
                            boolean isScreen = false;
                            if (type == 1) {
                                isScreeningDjd = isScreeningDjd ? false : true;
                                isScreen = isScreeningDjd;
                            } else if (type == 2) {
                                isScreeningDcl = isScreeningDcl ? false : true;
                                isScreen = isScreeningDcl;
                            }
                            changeTabStatus(type, isSelecte, isScreen);
                        }
                    });
                }
                // The current filter id is passed so the popup can mark the active choice.
                mOrderSreeningPopupWindow.updateData(typeData, type, screenTypeId);
                mOrderSreeningPopupWindow.showWindow(findViewById(R.id.layout_top));
            } else {
                return;
            }

        } else {
            // Switching tabs resets every selection and screening flag before setting the new tab,
            // so at most one tab is selected.
            isSelectedDjd = false;
            isSelectedDcl = false;
            isScreeningDcl = false;
            isScreeningDjd = false;
            if (type == 1) {
                isSelectedDjd = true;
                screenTypeId = screenTypeIdDjd;
            } else if (type == 2) {
                isSelectedDcl = true;
                screenTypeId = screenTypeIdDcl;
            }
            queryOrderListDataBy();
        }
        changeTabStatus(1, isSelectedDjd, isScreeningDjd);
        changeTabStatus(2, isSelectedDcl, isScreeningDcl);
    }


    private void changeTabStatus(int type, boolean isSelected, boolean isSreening) {
        // Any type other than 2 falls back to the tab 1 views.
        TextView tv = tvdjd;
        ImageView iv = ivdjd;
        switch (type) {
            case 1:
                tv = tvdjd;
                iv = ivdjd;
                break;
            case 2:
                tv = tvdcl;
                iv = ivdcl;
                break;

        }
        OrderOperUtil.setTabStatus(getContext(), isSelected, isSreening, iv, tv);
    }

    /**
     * Takes the type map keyed by tab number (1 and 2). It sets the red dots from the first entry
     * of each list, refreshes an open popup and leaves edit mode. If both lists are empty it
     * resets the filter, then redraws the labels and queries the orders.
     */
    private void refreshOrderTypeListAndUI(Map<Integer, ArrayList<OrderSreeningEntity>> tmp) {
        if (tmp != null) {
            typeDataDjd = tmp.get(1);
            typeDataDcl = tmp.get(2);
            boolean isEmptyDjd = false;
            boolean isEmptyDcl = false;
            // 更新小红点
            if (typeDataDjd != null && typeDataDjd.size() != 0) {
                // The red dot follows the isAddRedPoint flag of the first entry only.
                findViewById(R.id.dotImage_djd).setVisibility(typeDataDjd.get(0).isAddRedPoint ? View.VISIBLE : View.GONE);
            } else {
                findViewById(R.id.dotImage_djd).setVisibility(View.GONE);
            }
            if (typeDataDcl != null && typeDataDcl.size() != 0) {
                findViewById(R.id.dotImage_dcl).setVisibility(typeDataDcl.get(0).isAddRedPoint ? View.VISIBLE : View.GONE);
            } else {
                findViewById(R.id.dotImage_dcl).setVisibility(View.GONE);
            }
            // 刷新弹框
            if (mOrderSreeningPopupWindow != null && mOrderSreeningPopupWindow.isShowing()) {
                if (isSelectedDjd) {
                    mOrderSreeningPopupWindow.updateData(typeDataDjd, 0, screenTypeId);
                } else if (isSelectedDcl) {
                    mOrderSreeningPopupWindow.updateData(typeDataDcl, 0, screenTypeId);
                }
            }
            if (typeDataDjd == null || typeDataDjd.size() == 0) {
                isEmptyDjd = true;
            }
            if (typeDataDcl == null || typeDataDcl.size() == 0) {
                isEmptyDcl = true;
            }
            // New type data ends edit mode, so any checks on the old list are cleared and the
            // parent is told.
            if (mIsSync) {
                mIsSync = false;
                mSelectedNum = 0;
                handEditStatu();
                notifySyncStatus();
            }
            // When neither tab has any types, the filter goes back to the "全部" default so the next
            // query is not limited to a type that no longer exists.
            if (isEmptyDjd && isEmptyDcl) {
                screenTypeId = "全部";
            }
            changeScreenUI();
            queryOrderListDataBy();
        }
    }

    /**
     * Change screen ui.
     */
    private void changeScreenUI() {
        // Each tab label is built from the saved filter id of its own tab, not from screenTypeId.
        // An empty type list shows the tab name with count 0.
        if (typeDataDcl == null || typeDataDcl.size() == 0) {
            tvdcl.setText(getString(R.string.order_dcl) + String.format(getString(R.string.order_suffix), 0));
        }
        if (typeDataDjd == null || typeDataDjd.size() == 0) {
            tvdjd.setText(getString(R.string.order_djd) + String.format(getString(R.string.order_suffix), 0));
        }
        if (typeDataDjd != null) {
            // The label comes from the first entry whose id matches the saved id; if none matches,
            // the label is left as it was. For the "全部" id the tab name is used, otherwise the
            // entry name, so a six-character name "abcdef" becomes "abcd..." followed by the
            // formatted count.
            for (OrderSreeningEntity typeEity : typeDataDjd) {
                // 显示选中的状态
                if (!TextUtils.isEmpty(screenTypeIdDjd) && screenTypeIdDjd.equals(typeEity.id)) {
                    if (screenTypeIdDjd.equals("全部")) {
                        tvdjd.setText(getString(R.string.order_djd) + String.format(getString(R.string.order_suffix), typeEity.num));
                    } else {
                        String name = typeEity.name;
                        if (typeEity.name.length() > TITLE_MAX_LENGTH) {
                            name = typeEity.name.substring(0, TITLE_MAX_LENGTH) + "...";
                        }
                        tvdjd.setText(name + String.format(getString(R.string.order_suffix), typeEity.num));
                    }
                    break;
                }
            }
        }
        if (typeDataDcl != null) {
            for (OrderSreeningEntity typeEity : typeDataDcl) {
                if (!TextUtils.isEmpty(screenTypeIdDcl) && screenTypeIdDcl.equals(typeEity.id)) {
                    if (screenTypeIdDcl.equals("全部")) {
                        tvdcl.setText(getString(R.string.order_dcl) + String.format(getString(R.string.order_suffix), typeEity.num));
                    } else {
                        String name = typeEity.name;
                        if (typeEity.name.length() > TITLE_MAX_LENGTH) {
                            name = typeEity.name.substring(0, TITLE_MAX_LENGTH) + "...";
                        }
                        tvdcl.setText(name + String.format(getString(R.string.order_suffix), typeEity.num));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // A result code of 0 counts as success. Any other code shows the result description and,
        // for the network list fetch, ends the pull refresh.
        if (response.getResultCode() == 0) {
            if (OrderRequestSetting.QUERY_PENDING_TYPE_DB == request.getActionId()) {
                if (response.getResultData() != null) {
                    Map<Integer, ArrayList<OrderSreeningEntity>> tmp = (Map<Integer, ArrayList<OrderSreeningEntity>>) response.getResultData();
                    refreshOrderTypeListAndUI(tmp);
                }
            } else if (OrderRequestSetting.QUERY_PENDING_ORDER_DB == request.getActionId()) {
                // The "type" from the echoed request parameters defaults to 0 when it is missing
                // or not a number.
                Map<String, String> params = (Map<String, String>) request.getRequestData();
                int type = 0;
                if (params != null && params.containsKey("type")) {
                    try {
                        type = Integer.parseInt(params.get("type"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Drops results for the other tab. For example, if tab 1 is selected and a query
                // sent with type "2" returns late, it is ignored. Type 0 is never dropped.
                if (!(isSelectedDjd ? type == 2 : (isSelectedDcl ? type == 1 : false))) {
                    mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                    dismissLoadingDialog();
                    // The empty view is inflated only once and sends its clicks to onClick.
                    if (mOrderAdapter.getEmptyView() == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_empty, null);
                        ((TextView) view.findViewById(R.id.normal_emptytxt)).setText(R.string.order_refresh_tip);
                        view.setOnClickListener(this);
                        mOrderAdapter.setEmptyView(view);
                    }
                    mOrdersData.clear();
                    if (response.getResultData() != null) {
                        ArrayList<OrderInfoV2> tmp = (ArrayList<OrderInfoV2>) response.getResultData();
                        if (tmp.size() > 0) {
                            mOrdersData.addAll(tmp);
                            changeScreenUI();
                        } else { // 工单信息为空，改变选中状态重新拉取工单类型
                            if (!"全部".equals(screenTypeId)) {
                                screenTypeId = "全部";
                                if (isSelectedDjd) {
                                    screenTypeIdDjd = screenTypeId;
                                }
                                if (isSelectedDcl) {
                                    screenTypeIdDcl = screenTypeId;
                                }
                                queryOrderTypeList();
                            }
                        }
                    }
                    mOrderAdapter.notifyDataSetChanged();
                }
            } else if (OrderRequestSetting.QUERY_PENDING_ORDER == request.getActionId()) {
                // The network fetch only leads on to the local type read, and the local tables are
                // then used for display.
                queryOrderTypeList();
            } else if (OrderRequestSetting.QUERY_PENDING_ONE_ORDER == request.getActionId()) {
                queryOrderTypeList();
            }
        } else {
            dismissLoadingDialog();
            show(response.getResultDesc());
            if (OrderRequestSetting.QUERY_PENDING_ORDER == request.getActionId()) {
                mPullToRefreshRecyclerView.onPullDownRefreshComplete();
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // Failures of the single-order fetch are ignored without any message. A failed full fetch
        // ends the refresh and falls back to the stored type list, as in offline start.
        if (OrderRequestSetting.QUERY_PENDING_ONE_ORDER != request.getActionId()) {
            super.onProcessFailResult(request, response);
            if (OrderRequestSetting.QUERY_PENDING_ORDER == request.getActionId()) {
                mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                queryOrderTypeList();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a batch sync returns OK, edit mode ends, the parent is told and the stored orders
        // are queried again.
        if (resultCode == Activity.RESULT_OK && requestCode == BatchSynActivity.SYN_DATA_REQ_CODE) {
            mIsSync = false;
            mSelectedNum = 0;
            handEditStatu();
            notifySyncStatus();
            queryOrderListDataBy();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The bounds check ignores a position outside the current list.
        if ((mOrdersData != null) && (position < mOrdersData.size())) {
            OrderInfoV2 item = mOrdersData.get(position);
            // In edit mode a tap toggles the check and keeps mSelectedNum in step. For example,
            // with 2 checked, unchecking one leaves 1. Each change is reported to the parent.
            if (mIsSync) {
                item.isChecked = !item.isChecked;
                if (item.isChecked) {
                    mSelectedNum++;
                } else {
                    mSelectedNum--;
                }
                notifyNumChange(item.isChecked);
                mOrderAdapter.notifyDataSetChanged();
            } else {
                // Outside edit mode, only categories that NavigateUtil supports open the detail
                // screen; the others show a tip.
                if (NavigateUtil.isSupportOrderType(item.categoryId)) {
                    OrderOperUtil.jumpIntoOrderInfoActivity(getActivity(), item, 2, 0, 0);
                } else {
                    show(R.string.order_detail_cannot_support);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        OrderInfoV2 chooseOrder = mOrdersData.get(position);
        // Edit mode can only start on tab 2. On tab 1 a tip is shown, and a long press while
        // already editing changes nothing.
        if (isSelectedDjd) {
            show(R.string.order_onlongclick_error_djd_tips);
        } else if (!mIsSync) {
            chooseOrder.isChecked = true;
            mIsSync = true;
            // The long-pressed order starts as the single checked item.
            mSelectedNum = 1;
            handEditStatu();
            notifySyncStatus();
        }
        return true;
    }

    /**
     * Edit mode shows the sync button and disables pull refresh and both tabs, so the list cannot
     * be replaced while orders are checked. Leaving edit mode unchecks every order and enables
     * them again.
     */
    private void handEditStatu() {
        mSubmitSynchronize.setVisibility(mIsSync ? View.VISIBLE : View.GONE);
        if (!mIsSync) {
            for (OrderInfoV2 info : mOrdersData) {
                info.isChecked = false;
            }
            mPullToRefreshRecyclerView.setPullRefreshEnabled(true);
            findViewById(R.id.btn_dcl).setEnabled(true);
            findViewById(R.id.btn_djd).setEnabled(true);
        } else { // 同步编辑状态禁用下拉刷新及btn点击
            mPullToRefreshRecyclerView.setPullRefreshEnabled(false);
            findViewById(R.id.btn_dcl).setEnabled(false);
            findViewById(R.id.btn_djd).setEnabled(false);
        }

        mOrderAdapter.setEditStatus(mIsSync);
    }

    private void notifySyncStatus() {
        // Messages reach the parent only when it implements FragmentMessageListener; otherwise
        // nothing is sent.
        if (getParentFragment() instanceof FragmentMessageListener) {
            ((FragmentMessageListener) getParentFragment()).handleFragmentMessage(PendingOrderChildFragment.class.getName(), REFRESH_PENDING_REDPOINT, mIsSync);
        }
    }

    private void notifyNumChange(boolean isAdd) {
        if (getParentFragment() instanceof FragmentMessageListener) {
            ((FragmentMessageListener) getParentFragment()).handleFragmentMessage(PendingOrderChildFragment.class.getName(), 2, isAdd);
        }
    }

    /**
     * Ends edit mode when asked from outside. Unlike the other exits, it does not send the status
     * message back to the parent.
     */
    public void notifyCancelEdit() {
        mIsSync = false;
        mSelectedNum = 0;
        handEditStatu();
    }

    /**
     * Returns the new selection count. Selecting all counts every loaded order, so 5 orders give
     * 5, and clearing gives 0.
     */
    public int notifySelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            mSelectedNum = 0;
            for (OrderInfoV2 info : mOrdersData) {
                info.isChecked = true;
                mSelectedNum++;
            }
        } else {
            for (OrderInfoV2 info : mOrdersData) {
                info.isChecked = false;
            }
            mSelectedNum = 0;
        }
        mOrderAdapter.notifyDataSetChanged();
        return mSelectedNum;
    }

    @Override
    public void onUpdate(NotiyUiInfo info) {
        // Service type "100700" fetches only the order named by serviceId. The local type posts a
        // re-read of the types to the UI thread, and only while the fragment is attached to an
        // activity.
        if ("100700".equals(info.serviceType)) {
            getPendingOneOrder(info.serviceId);
        } else if ("pending_order_local".equals(info.serviceType) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    queryOrderTypeList();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in initViews so that no updates arrive after destruction.
        RedDotManager.removeObserver(this);
    }

    public void refresh() {
        // The null check lets callers use this before initViews has created the views; it then
        // does nothing.
        if (mPullToRefreshRecyclerView != null) {
            mPullToRefreshRecyclerView.doPullRefreshing(true, 300);
        }
    }
}
