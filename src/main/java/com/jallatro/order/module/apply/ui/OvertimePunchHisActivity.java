/*
 * Lists the check-in records of one order. initDatas takes the OrderInfo from "extra_data1" and
 * sends its orderId as serviceOrderId in a GET_CHECKIN_LIST request. A successful reply fills the
 * list through CheckinAdapter, one row per CheckInInfo. When there are no rows, the list shows the
 * normal_empty view.
 */
package com.jallatro.order.module.apply.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.CheckInInfo;
import com.jallatro.order.module.apply.model.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OvertimePunchHisActivity extends BaseActivity implements View.OnClickListener {
    ListView mListView;
    String serviceOrderId;

    @Override
    protected int bindLayoutId() {
        return R.layout.apply_punch_history;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText("打卡记录");
        mListView = (ListView) findViewById(R.id.listview);
        // An empty view is attached only if none is set already. The ListView shows it while the
        // adapter is absent or has no items.
        if(mListView.getEmptyView()==null){
            mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
        createLoadingDialog(true,R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // If the extra holds no OrderInfo, no request is sent and the loading dialog is never
        // shown, so the page stays on the empty view.
        OrderInfo orderInfo = (OrderInfo) getIntent().getExtras().get("extra_data1");
        if(orderInfo!=null){
            showLoadingDialog();
            serviceOrderId = Integer.toString(orderInfo.orderId);
            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("serviceOrderId",serviceOrderId);
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.GET_CHECKIN_LIST, requestData);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The dialog closes for every reply. The action id is checked only on success, and a
        // non-zero code shows the server message.
        dismissLoadingDialog();
        if(response.getResultCode() == 0){
            if(ApplyRequestSetting.GET_CHECKIN_LIST == request.getActionId()){
                ArrayList<CheckInInfo> checkinList = (ArrayList<CheckInInfo>) response.getResultData();
                // Each successful reply builds a new adapter, replacing any earlier list contents.
                CheckinAdapter adapter = new CheckinAdapter(this,checkinList,R.layout.view_checkin_item);
                mListView.setAdapter(adapter);
            }
        }else{
            show(response.getResultDesc());
        }
    }

    /**
     * Each row shows a record's createDate in the time view and its checkingType in the name view.
     */
    class CheckinAdapter extends CommonAdapter<CheckInInfo> {

        public CheckinAdapter(Context context, List<CheckInInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, CheckInInfo item, int position) {
            helper.setText(R.id.time, item.createDate);
            helper.setText(R.id.name, item.checkingType);
        }
    }
}
