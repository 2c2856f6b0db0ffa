/*
 * Collects a reason and sends an undo request for an order passed in as a parcelable extra.
 * Submitting is skipped while the reason field reports empty. On success the activity returns
 * RESULT_OK to its caller and finishes.
 */
package com.jallatro.order.module.order.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderBaseInfoV2;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUndoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key callers use to pass the order being undone.
     */
    public static final String ORDER_INFO_EXTRA = "orderInfo";
    /**
     * Stays null when the extra is absent; the request then carries only the cause.
     */
    private OrderBaseInfoV2 mOrderInfo;
    private InputFormView mUndoIfv;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_undo_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.order_undo);
        mUndoIfv = (InputFormView) findViewById(R.id.undo_suggestion_ifv);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(ORDER_INFO_EXTRA)) {
            mOrderInfo = bundle.getParcelable(ORDER_INFO_EXTRA);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.submit_btn) {
            // The request is sent only when isEmptyForTip returns false.
            if (!mUndoIfv.isEmptyForTip()) {
                undoOrderRequest();
            }
        }
    }

    private void undoOrderRequest() {
        showLoadingDialog();
        // Made non-cancellable after showing, so the user cannot dismiss it while the undo is in
        // flight.
        setLoadingDialogCanelable(false);
        JSONObject requestJson = new JSONObject();
        try {
            if (mOrderInfo != null) {
                requestJson.put("organId", mOrderInfo.organId);
                requestJson.put("serviceOrderId", mOrderInfo.serviceOrderId);
            }
            requestJson.put("cause", mUndoIfv.getUserInputData());
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.UNDO_ORDER, requestJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (OrderRequestSetting.UNDO_ORDER == request.getActionId()) {
                // RESULT_OK lets the caller know the undo succeeded. The server message is shown
                // after finish is called.
                setResult(RESULT_OK);
                finish();
                show(response.getResultDesc());
            }
        }else {
            show(response.getResultDesc());
        }
    }
}
