/*
 * Shows the approval history of one order as a list. Callers start it through start(), which puts
 * the order id into the intent as a string. initDatas reads that id back, sends it as
 * serviceOrderId, and on success hands the returned list of OrderTacheAuditHisInfo to a
 * TrackAdapter on the ListView. Failures only show the server's description and leave the list
 * empty.
 */
package com.jallatro.order.module.apply.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.simple.RequestBuilder;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.adapter.TrackAdapter;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.OrderTacheAuditHisInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 描述：流程跟踪详情页
 */

public class ApplyTrackDetailActivity extends BaseActivity {
    private Button mBackBtn;
    private ListView mListView;

    /**
     * Static entry point used by the detail page. The "orderId" key has to match what initDatas
     * reads, and the value travels as a string.
     */
    public static void start(Context context, String orderId) {
        Intent starter = new Intent(context, ApplyTrackDetailActivity.class);
        starter.putExtra("orderId",orderId);
        context.startActivity(starter);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.apply_track_detail_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mListView = (ListView) findViewById(R.id.list_view);

        titleTv.setText("审批流程详情");
        createLoadingDialog(true, R.string.loading);

    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        // A missing extra gives null, which is put into the request map as is.
        String orderId = getIntent().getStringExtra("orderId");
        Map<String, String> params = new HashMap<>();
        params.put("serviceOrderId", orderId);
        showLoadingDialog();
        RequestBuilder.factory(this).processor(ApplyProcessor.class)
                .action(ApplyRequestSetting.OA_ORDER_HISTORY).data(params)
                .listener(new ResponseListener() {
                    @Override
                    public void onProcessSuccessResult(IRequest request, IResponse response) {
                        dismissLoadingDialog();
                        // Success needs result code 0 and non-null data. The data is cast
                        // unchecked to an ArrayList, so the processor has to return that type for
                        // this action.
                        if (response.getResultCode() == 0 && response.getResultData() != null) {
                            ArrayList<OrderTacheAuditHisInfo> trackDatas = (ArrayList<OrderTacheAuditHisInfo>) response.getResultData();
                            TrackAdapter trackAdapter = new TrackAdapter(ApplyTrackDetailActivity.this, trackDatas);
                            mListView.setAdapter(trackAdapter);
                        } else {
                            show(response.getResultDesc());
                        }
                    }

                    @Override
                    public void onProcessFailResult(IRequest request, IResponse response) {
                        dismissLoadingDialog();
                        show(response.getResultDesc());
                    }
                }).startNet();
    }

    /**
     * Left empty, because the history request carries its own listener.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

}
