/*
 * Loads the billing details for the process instance id stored in CommonPreferences, then shows
 * them in one of three fragments, chosen by the business type in the response. The rows from the
 * response are collected in mDatas, and that same list is passed to whichever fragment factory is
 * chosen. The loading dialog is shown before the request and dismissed in both the success and the
 * failure callback. After either callback, the empty view is shown or hidden depending on whether
 * mDatas holds any rows.
 */
package com.jallatro.order.module.apply.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.fragment.BillingCostFragment;
import com.jallatro.order.module.apply.fragment.BillingInvoiceFragment;
import com.jallatro.order.module.apply.fragment.BillingRefundFragment;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.logic.NewBusinessConstants;
import com.jallatro.order.module.apply.model.BillingDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账单流程
 */
public class BillingProcessActivity extends BaseFragmentActivity {

    private Button mBackBtn;
    private TextView mTitleTv;

    /**
     * Rows are only appended to this list and never cleared, so its size after a response decides
     * whether the empty view appears.
     */
    private List<BillingDetailInfo.ChildPageBean.DetailsBean> mDatas = new ArrayList<>();

    private View mEmptyView;


    @Override
    protected int bindLayoutId() {
        return R.layout.billing_process_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBackBtn = findViewById(R.id.LButton);
        mTitleTv = findViewById(R.id.title);
        mEmptyView = findViewById(R.id.normal_empty);
        mTitleTv.setText(getString(R.string.billing_detail));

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
    }

    @Override
    protected void initDatas() {
        showLoadingDialog();
        // The request is keyed only by the procInstId saved in CommonPreferences, so this screen
        // shows whatever process was stored there before it opened.
        String procInstId = CommonPreferences.getInstance().getProcInstId();
        Map<String, Object> params = new HashMap<>();
        params.put("procInstId", procInstId);
        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.BILLING_PROCESS_INFO, params);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // Only a zero result code with non-null data builds the page; any other response skips
        // straight to the empty-view check below.
        if (response.getResultCode() == 0 && response.getResultData() != null) {
            BillingDetailInfo billingDetailInfo = (BillingDetailInfo) response.getResultData();
            // addAll appends to rows already held, so the fragment receives every row gathered so
            // far.
            mDatas.addAll(billingDetailInfo.childPage.details);
            mTitleTv.setText(billingDetailInfo.childPage.topTitle);
            List<String> totals = billingDetailInfo.childPage.totals;
            BaseFragment baseFragment = null;
            // BillingCostFragment is the only fragment that also receives the totals; the refund
            // and invoice fragments get the rows alone.
            switch (billingDetailInfo.busObj.busType) {
                case NewBusinessConstants.JSJLTZ:
                case NewBusinessConstants.YSTZ:
                case NewBusinessConstants.WYJJM:
                case NewBusinessConstants.FYZY:
                case NewBusinessConstants.KZFHX:
                case NewBusinessConstants.JFJLFX:
                case NewBusinessConstants.JFJLTK:
                case NewBusinessConstants.ZTTZ:
                case NewBusinessConstants.QFGQ:
                case NewBusinessConstants.QFHX:
                    baseFragment = BillingCostFragment.newInstance(mDatas, totals);
                    break;
                case NewBusinessConstants.YWTK:
                case NewBusinessConstants.YJTK:
                    baseFragment = BillingRefundFragment.newInstance(mDatas);
                    break;
                case NewBusinessConstants.PPKJ:
                case NewBusinessConstants.ZPKJ:
                    baseFragment = BillingInvoiceFragment.newInstance(mDatas);
                    break;
            }
            // unknown business types have no fragment to show
            if (baseFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // replace swaps out any fragment already in contain_fl rather than stacking a
                // second one.
                transaction.replace(R.id.contain_fl, baseFragment);
                transaction.commit();
            }
        }
        // For example, a response whose details list is empty leaves mDatas at size 0, so the
        // empty view is shown even though a fragment may have been attached.
        if (mDatas.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        dismissLoadingDialog();
        // On the first load mDatas is still empty, so a failed request always ends with the empty
        // view visible.
        if (mDatas.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
