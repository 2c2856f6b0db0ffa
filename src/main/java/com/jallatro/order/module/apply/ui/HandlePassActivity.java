/*
 * Collects a remark for approving or rejecting an order and submits the decision as an
 * OA_CHECK_SUBMIT request. Callers open the screen with startForResult, passing the order id and
 * the pass flag. initDatas reads those extras and sets the title and hint, which relies on the
 * views already bound in initViews. A success response with code 0 returns RESULT_OK and closes
 * the screen, so the caller can react under REQUEST_CODE.
 */
package com.jallatro.order.module.apply.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.form.view.InputFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付申请审核同意或不同意填写备注界面
 */
public class HandlePassActivity extends BaseActivity {
    /**
     * This is the request code the caller receives back in onActivityResult together with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE = 200;

    private Button mBackBtn;
    private TextView mTitleTv;
    private Button mSubmitBtn;
    private InputFormView mInputFormView;

    private boolean mIsPass;
    private String mOrderId;

    /**
     * The extra keys "orderId" and "isPass" must match the keys read back in initDatas.
     */
    public static void startForResult(Activity context, String orderId, boolean isPass) {
        Intent starter = new Intent(context, HandlePassActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("isPass", isPass);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.handle_pass_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mInputFormView = findViewById(R.id.opinion_ifv);
        mSubmitBtn = findViewById(R.id.submit_btn);
        mBackBtn = findViewById(R.id.LButton);
        mTitleTv = findViewById(R.id.title);

        createLoadingDialog(false, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A submission is built only when isDoubleRequest returns false.
                if (!isDoubleRequest()) {
                    String content = mInputFormView.getUserInputData();
                    // A remark is required only when rejecting: mIsPass false with empty content
                    // shows the hint toast and sends nothing, while an approval may go out with an
                    // empty remark.
                    if (mIsPass || !TextUtils.isEmpty(content)) {
                        try {
                            // The payload looks like {"serviceOrderId": id, "variables":
                            // [{"attrInstId": "if_pass", "attrValue": "ok" or "no"},
                            // {"attrInstId": "review_remark", "attrValue": content}]}.
                            JSONArray array = new JSONArray();
                            JSONObject obj = new JSONObject();
                            obj.put("attrInstId", "if_pass");
                            obj.put("attrValue", mIsPass ? "ok" : "no");
                            array.put(obj);

                            obj = new JSONObject();
                            obj.put("attrInstId", "review_remark");
                            obj.put("attrValue", content);
                            array.put(obj);

                            JSONObject data = new JSONObject();
                            data.put("serviceOrderId", mOrderId);
                            data.put("variables", array);

                            showLoadingDialog();
                            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_CHECK_SUBMIT, data.toString());
                        } catch (JSONException e) {
                            dismissLoadingDialog();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(HandlePassActivity.this, R.string.oa_no_pass_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        mOrderId = getIntent().getStringExtra("orderId");
        // A missing isPass extra defaults to true, so the screen then acts as an approval.
        mIsPass = getIntent().getBooleanExtra("isPass", true);
        if (mIsPass) {
            mTitleTv.setText(R.string.oa_pass);
            mInputFormView.updateContentTvHint(R.string.oa_pass_hint);
        } else {
            mTitleTv.setText(R.string.oa_no_pass);
            mInputFormView.updateContentTvHint(R.string.oa_no_pass_hint);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // The server's description is shown for every result code; a non-zero code leaves the
        // screen open so the user can resubmit.
        show(response.getResultDesc());
        if (response.getResultCode() == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
