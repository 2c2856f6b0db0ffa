/*
 * Lets the user enter a comment and submit a transfer request for a service order, using the organ
 * ID and service order ID passed in the launch bundle. Tapping submit checks that the text is not
 * empty, shows a loading dialog and sends the three values as a JSON string through
 * processNetAction. The success callback handles only the transfer action: it shows the server's
 * message and dismisses the dialog. On result code 0 it also returns RESULT_OK to the caller and
 * closes.
 */
package com.jallatro.order.module.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 转派信息
 * **/
public class TransferOrderActivity extends BaseActivity implements View.OnClickListener {
    private String mServiceOrderId;
    private String mOrganId;
    private EditText mContentEt;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_transfer_activity;
    }
    @Override
    protected void initBundles(Bundle bundle) {
        if (null != bundle) {
            // Key extra_data1 carries the organ ID and extra_data2 the service order ID. Both are
            // sent unchanged in the request built by requestTransferOrder.
            mOrganId = bundle.getString("extra_data1");
            mServiceOrderId = bundle.getString("extra_data2");
        }
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText("转派");
        mContentEt = (EditText) findViewById(R.id.content_et);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onClick(View v) {
        // The left title button closes the screen without setting a result, so the caller gets no
        // RESULT_OK.
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (R.id.submit_btn == v.getId()) {
            String  content =  mContentEt.getText().toString();
            if (!isDoubleRequest()) {
                // Empty input sends nothing and shows the edit field's hint text as the prompt
                // instead.
                if (TextUtils.isEmpty(content)) {
                    show(mContentEt.getHint());
                }else {
                    requestTransferOrder(content);
                }
            }
        }
    }

    private void requestTransferOrder(String content) {
        // The dialog opened here is dismissed only in onProcessSuccessResult.
        createLoadingDialog(false, R.string.submiting);
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("organId",mOrganId);
        requestData.put("serviceOrderId",mServiceOrderId);
        requestData.put("comment",content);
        // The map becomes a JSON body such as
        // {"organId":"…","serviceOrderId":"…","comment":"text"}.
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.TRANSFER_ORDER, new JSONObject(requestData).toString());
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Only transfer responses are handled. The dialog is dismissed for any result code, but
        // only code 0 closes the screen and passes extra_data1=0 and extra_data2=false back with
        // RESULT_OK.
        if (OrderRequestSetting.TRANSFER_ORDER == request.getActionId()) {
            show(response.getResultDesc());
            dismissLoadingDialog();
            if (response.getResultCode() == 0) {
                Intent in = new Intent(this, OrderInfoActivity.class);
                in.putExtra("extra_data1", 0);
                in.putExtra("extra_data2", false);
                setResult(RESULT_OK, in);
                finish();
            }
        }
    }
}
