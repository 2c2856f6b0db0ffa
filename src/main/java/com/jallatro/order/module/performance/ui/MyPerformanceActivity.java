/*
 * Shows the current user's monthly performance figures and reloads them when a month is picked or
 * the page is pulled down. mMonthParam holds the selected month and must be set before request
 * runs; initDatas sets it for the first load. request sends organId and statDate through
 * PerformanceProcessor. The results come back either in onProcessSuccessResult, which fills the
 * text views, or in onProcessFailResult, which ends the refresh state.
 */
package com.jallatro.order.module.performance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.calendar.cons.DPMode;
import com.framework.view.dialog.listener.OnDateChooseListener;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshScrollView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.base.view.calender.JallatroMonthCalendarDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.performance.action.PerformanceRequestSetting;
import com.jallatro.order.module.performance.logic.PerformanceProcessor;
import com.jallatro.order.module.performance.model.PerformanceInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "我的业绩", path = "/order/performance/activity/my_performance")
public class MyPerformanceActivity extends BaseActivity {

    private PullToRefreshScrollView mRefreshScrollView; // 下拉刷新视图
    private Button mBackBtn; // 后退键
    private LinearLayout mSelectMonthLl; // 选择年月ll
    private TextView mMonthTv, mTotalTv, mInitiativeTv, mCustomerTv,
            mServiceTv, mSatisfactionTv, mPayOrderTv, mMoneyTv;
    private String mMonthParam;

    public static void start(Context context) {
        Intent starter = new Intent(context, MyPerformanceActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected int bindLayoutId() {
        return R.layout.performance_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        TextView titltTv = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mMonthTv = (TextView) findViewById(R.id.month_tv);
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        mInitiativeTv = (TextView) findViewById(R.id.initiative_tv);
        mCustomerTv = (TextView) findViewById(R.id.customer_tv);
        mServiceTv = (TextView) findViewById(R.id.service_tv);
        mSatisfactionTv = (TextView) findViewById(R.id.satisfaction_tv);
        mPayOrderTv = (TextView) findViewById(R.id.pay_order_tv);
        mMoneyTv = (TextView) findViewById(R.id.money_tv);

        LinearLayout llContent = (LinearLayout) findViewById(R.id.content_ll);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_view);
        // The content is detached first because a view can have only one parent. It is then added
        // into the inner ScrollView so it scrolls and can be pulled to refresh.
        mRefreshScrollView.removeView(llContent);
        mRefreshScrollView.getRefreshableView().addView(llContent);
        mSelectMonthLl = (LinearLayout) findViewById(R.id.select_month_ll);

        titltTv.setText(R.string.my_performance);

        mRefreshScrollView.setPullRefreshEnabled(true);
        // Only pull-down refresh is enabled, so the empty onPullUpToRefresh below has nothing to
        // handle.
        mRefreshScrollView.setPullLoadEnabled(false);

        // Prepares the loading dialog that request(true) shows later.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSelectMonthLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // The picker opens at the current year and a month value derived from
                // Calendar.MONTH, in single-selection mode.
                JallatroMonthCalendarDialog dialog = new JallatroMonthCalendarDialog(MyPerformanceActivity.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, new OnDateChooseListener() {
                    @Override
                    public void choosedDate(String data) {
                        // The same picked string feeds both the label and mMonthParam, so the
                        // display and the query stay on one month; the reload then shows the
                        // loading dialog.
                        mMonthTv.setText(TimeUtil.formatToyyyyMMWithChinese(data));
                        mMonthParam = TimeUtil.formatToyyyyMM(data);
                        request(true);
                    }
                }, true, DPMode.SINGLE);
                dialog.show();
            }
        });

        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down reloads the current mMonthParam without the loading dialog, relying on
                // the refresh header instead.
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    @Override
    protected void initDatas() {
        // Defaults to the current month so the first request has a statDate.
        mMonthParam = TimeUtil.getCurrentDate_yyyyM();
        String showStr = TimeUtil.formatToyyyyMMWithChinese(mMonthParam);
        mMonthTv.setText(showStr);
        request(true);
    }

    /**
     * 请求
     *
     * @param isShowLoading 是否显示loading
     */
    private void request(boolean isShowLoading) {
        if (isShowLoading) {
            showLoadingDialog();
        }
        JSONObject requestJson = new JSONObject();

        try {
            // organId is the user's job community id from preferences; statDate is the selected
            // month.
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("statDate", mMonthParam);
            processNetAction(PerformanceProcessor.getInstance(), PerformanceRequestSetting.GET_MY_PERFORMANCE, requestJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The refresh header and loading dialog are closed on every success callback, whatever the
        // result code.
        mRefreshScrollView.onPullDownRefreshComplete();
        dismissLoadingDialog();
        // A nonzero result code is treated as a business error, and its description is shown as a
        // message.
        if (response.getResultCode() != 0) {
            show(response.getResultDesc());
        } else {
            if (request.getActionId() == PerformanceRequestSetting.GET_MY_PERFORMANCE && response.getResultData() != null) {
                PerformanceInfo performanceInfo = (PerformanceInfo) response.getResultData();
                mTotalTv.setText(performanceInfo.orderTotal);
                mInitiativeTv.setText(performanceInfo.autoOrderNum);
                mCustomerTv.setText(performanceInfo.custOrderNum);
                mServiceTv.setText(performanceInfo.custOrderNum);
                mSatisfactionTv.setText(performanceInfo.custSatisfiedScore);
                mPayOrderTv.setText(performanceInfo.paidOrderNum);
                // String.valueOf prints the double in Java's default format, e.g. 123.45 shows as
                // "123.45" but 100 shows as "100.0".
                mMoneyTv.setText(String.valueOf(performanceInfo.getPaidOrderMoney()));
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // Ends the pull-down state after the base handling so the header does not keep spinning.
        mRefreshScrollView.onPullDownRefreshComplete();
    }
}
