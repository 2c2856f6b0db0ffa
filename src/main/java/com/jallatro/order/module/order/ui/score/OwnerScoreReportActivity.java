/*
 * Shows the order scores of the user stored in UserInfoPreferences for a date range: a paged list
 * of ScoreOrderInfo rows and a summary of total score and order count. Both come from
 * OrderProcessorV2 requests built from the user id and the shared mStartTime/mEndTime strings.
 * Both answers arrive in onProcessSuccessResult or onProcessFailResult, told apart by action id.
 * The range starts as the last 30 days, and the filter window can replace it, which resets the
 * page counter and list and sends both requests again. Tapping a row opens
 * ScoreReportDetailActivity for that order.
 */
package com.jallatro.order.module.order.ui.score;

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
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.ScoreOrderAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ScoreOrderInfo;
import com.jallatro.order.module.order.view.window.SelectDateRangeWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@Route(name = "个人抢单积分报表页面", path = "/order/order/activity/owner_score_report")
public class OwnerScoreReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Created on the first filter tap and then reused; each later tap reopens it with the current
     * range and mode.
     */
    private SelectDateRangeWindow mSelectDateRangeWindow;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private TextView mValidScoreTv,mTotalNumsTv,mDateRangeTv;
    private ScoreOrderAdapter mScoreOrderAdapter;
    private String  mEndTime;
    private String mStartTime;
    /**
     * Next page to request. It advances only after a non-empty page arrives, so a pull-up after an
     * empty page asks for the same page again.
     */
    private int mPage = 1;
    private int mPageLength = 20;
    private List<ScoreOrderInfo> mScoreOrders;
    /**
     * Set back to true when the filter returns two empty dates, and passed to the window together
     * with the current dates.
     */
    private boolean mIsLast30Days = true;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_owner_score_report_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.order_owner_score_report_title);
        mValidScoreTv = (TextView) findViewById(R.id.valid_score_tv);
        mTotalNumsTv = (TextView) findViewById(R.id.total_nums_tv);
        mDateRangeTv = (TextView) findViewById(R.id.date_range_tv);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setSelector(R.drawable.listview_selector);// 设置列表点击效果
        mListView.setVerticalScrollBarEnabled(false);// 隐藏滚动条
        mListView.setDivider(null);// 去掉分割线
        mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        // requstScoreOrderTotal shows this dialog, and onProcessSuccessResult dismisses it when
        // the totals answer arrives.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: back to page 1 with an empty list, then both the totals
                // and the first page are requested.
                mPage = 1;
                mScoreOrders.clear();
                mScoreOrderAdapter.notifyDataSetChanged();
                requstScoreOrderTotal();
                requstScoreOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps mPage, so it fetches the page after the last loaded one; the
                // totals are requested again too.
                requstScoreOrderTotal();
                requstScoreOrderList();
            }
        });
        findViewById(R.id.filter_tv).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        mScoreOrders = new ArrayList<>();
        // mScoreOrders and the adapter are created here, before the first refresh, because the
        // pull-down listener clears and redraws them.
        mListView.setAdapter(mScoreOrderAdapter = new ScoreOrderAdapter(this,mScoreOrders));
        // Sets the default range before the automatic pull-down sends the first requests.
        getLast30Days();
        mPullToRefreshListView.doPullRefreshing(true, 300);// 打开就刷新
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            this.finish();
        } else if (R.id.filter_tv == v.getId()) {
            if(mSelectDateRangeWindow == null) {
                mSelectDateRangeWindow = new SelectDateRangeWindow(this, new SelectDateRangeWindow.SelectDateRangeListener() {
                    @Override
                    public void dateRangeCallBack(String startDate, String endDate) {
                        // The range falls back to the last 30 days only when both dates are empty;
                        // otherwise the returned dates are used as given.
                        if(TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                            mIsLast30Days = true;
                            getLast30Days();
                            mDateRangeTv.setText(R.string.order_last_30_days);
                        }else {
                            mIsLast30Days = false;
                            mStartTime = startDate;
                            mEndTime = endDate;
                            mDateRangeTv.setText(mStartTime + " 至 " + mEndTime);
                        }
                        // Any change of range restarts paging from page 1 with an empty list.
                        mPage = 1;
                        mScoreOrders.clear();
                        mScoreOrderAdapter.notifyDataSetChanged();
                        requstScoreOrderList();//刷新列表
                        requstScoreOrderTotal();//刷新总积分值及笔数
                    }
                });
            }
            mSelectDateRangeWindow.showViewBottom(mDateRangeTv,mStartTime,mEndTime,mIsLast30Days);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mScoreOrders != null && mScoreOrders.size() > position){
            ScoreOrderInfo item = mScoreOrders.get(position);
            Bundle data = new Bundle();
            // The detail screen receives the order id under "extra_data1" and the template name
            // under "extra_data2".
            data.putString("extra_data1",item.serviceOrderId);
            data.putString("extra_data2",item.templateName);
            startActivity(ScoreReportDetailActivity.class,data);
        }
    }

    /**
     * 积分详情台帐
     */
    private void requstScoreOrderList(){
        HashMap<String, String> requestData = new HashMap<String, String>();
        // The list and totals requests send the same user id and date strings, so both reflect the
        // range current when they were sent.
        requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
        requestData.put("pageNo",String.valueOf(mPage));
        requestData.put("pageLength",String.valueOf(mPageLength));
        requestData.put("beginDate",mStartTime);
        requestData.put("endDate",mEndTime);
        this.processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_USER_SCORE_ORDER_LIST, new JSONObject(requestData).toString());
    }

    /**
     * 查询总积分值及笔数
     */
    private void requstScoreOrderTotal(){
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
        requestData.put("beginDate",mStartTime);
        requestData.put("endDate",mEndTime);
        this.processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_USER_SCORE_ORDER_TOTAL, new JSONObject(requestData).toString());
    }

    /**
     * 获取最近30天的日期
     */
    private void getLast30Days() {
        // Thirty days in milliseconds is 1000L*60*60*24*30 = 2,592,000,000, which is beyond the
        // int range; the leading long literal keeps the product from overflowing. Both ends are
        // then formatted with TimeUtil.FORMAT_YMD.
        long begin = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30;
        long end = System.currentTimeMillis();
        mStartTime = TimeUtil.FORMAT_YMD.format(new Date(begin));
        mEndTime = TimeUtil.FORMAT_YMD.format(new Date(end));
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (OrderRequestSetting.QUERY_USER_SCORE_ORDER_LIST == request.getActionId()) {
            // Both refresh indicators are stopped, whichever pull started the request.
            mPullToRefreshListView.onPullDownRefreshComplete();
            mPullToRefreshListView.onPullUpRefreshComplete();
            if (response.getResultCode() == 0) {
                List<ScoreOrderInfo> tmp = (List<ScoreOrderInfo>) response.getResultData();
                // An empty page leaves mPage unchanged and installs the empty view, which the
                // ListView shows only while its adapter has no rows.
                if (tmp == null || tmp.isEmpty()) {
                    if (mListView.getEmptyView() == null) {
                        mListView.setEmptyView(findViewById(R.id.normal_empty));
                    }
                    return;
                }
                mScoreOrders.addAll(tmp);
                mScoreOrderAdapter.notifyDataSetChanged();
                mPage++;
            } else {
                show(response.getResultDesc());
            }
            // Installing the empty view only once an answer arrives keeps it hidden while the
            // first page is still loading.
            if (mListView.getEmptyView() == null) {
                mListView.setEmptyView(findViewById(R.id.normal_empty));
            }
        }else if(OrderRequestSetting.QUERY_USER_SCORE_ORDER_TOTAL == request.getActionId()){
            dismissLoadingDialog();
            if (response.getResultCode() == 0) {
                // Totals arrive as a string map. A missing or empty scoreTotal or serviceOrderNum
                // shows as "0", and a null map leaves the previous figures in place.
                HashMap<String, String> resultData = (HashMap<String, String>)response.getResultData();
                if(resultData != null){
                    String scoreTotal = resultData.get("scoreTotal");
                    String serviceOrderNum = resultData.get("serviceOrderNum");
                    mValidScoreTv.setText(TextUtils.isEmpty(scoreTotal) ? "0" : scoreTotal);
                    mTotalNumsTv.setText(TextUtils.isEmpty(serviceOrderNum) ? "0" : serviceOrderNum);
                }
            }else {
                // A non-zero result code replaces both figures with "暂无数据" and shows the server's
                // description.
                mValidScoreTv.setText("暂无数据");
                mTotalNumsTv.setText("暂无数据");
                show(response.getResultDesc());
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // On failure the totals read "暂无数据". A failed list request stops both refresh indicators
        // and still installs the empty view, so an empty list shows it.
        if(OrderRequestSetting.QUERY_USER_SCORE_ORDER_TOTAL == request.getActionId()){
            mValidScoreTv.setText("暂无数据");
            mTotalNumsTv.setText("暂无数据");
        }else if(OrderRequestSetting.QUERY_USER_SCORE_ORDER_LIST == request.getActionId()){
            mPullToRefreshListView.onPullDownRefreshComplete();
            mPullToRefreshListView.onPullUpRefreshComplete();
            if (mListView.getEmptyView() == null) {
                mListView.setEmptyView(findViewById(R.id.normal_empty));
            }
        }
    }
}
