/*
 * Looks up a parcel's logistics details in one of two ways: by a scanned code, or by a phone
 * number plus a pickup code typed in by the user. A scanned code can arrive as the "result_code"
 * extra when the activity is launched, or later from the scanner's activity result; both routes go
 * through requestExpressInfo. The two lookups send different action ids through ExpressProcessor.
 * onProcessSuccessResult handles both ids the same way: it opens ExpressInfoActivity when
 * ExpressInfo data comes back, and otherwise shows the server's description or a default failure
 * text.
 */
package com.jallatro.basicservices.module.express.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.ui.CustomCaptureActivity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.express.action.ExpressSetting;
import com.jallatro.basicservices.module.express.logic.ExpressProcessor;
import com.jallatro.basicservices.module.express.model.ExpressInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Description  寄件
 */
@Route(name = "快递派件", path = "/basicservices/express/activity/send_express")
public class SendExpressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in initViews and read only when the query button is clicked, so the views must be set
     * up before any click is handled.
     */
    private EditText telEt;
    private EditText scanEt;

    @Override
    protected int bindLayoutId() {
        return R.layout.send_express_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(R.string.express_send);
        scanEt = (EditText) findViewById(R.id.scan_code_et);
        telEt = (EditText) findViewById(R.id.tel_et);
        // The loading dialog is created once here; each lookup shows it before sending and
        // onProcessSuccessResult dismisses it.
        createLoadingDialog(true, "正在查询,请稍后...");
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.query_scan_code_btn).setOnClickListener(this);
        findViewById(R.id.scan_express_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

        Intent intent = getIntent();
        // If the launch intent already carries a scan result, the lookup starts right away with no
        // user action; both getExtras checks avoid dereferencing a null bundle.
        if (null != intent && null != intent.getExtras() && intent.getExtras().containsKey("result_code")) {
            requestExpressInfo(intent);
        }
    }

    /**
     * 请求物流的详细信息
     */
    private void requestExpressInfo(Intent data) {
        String result = data.getStringExtra("result_code");
        // An empty or missing code is reported to the user, and no loading dialog or request
        // follows.
        if (!TextUtils.isEmpty(result)) {
            //请求网络,获取物流的详细信息
            showLoadingDialog();
            getExpressInfoByQrCodeStr(result);
        } else {
            show("扫描结果为空");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.LButton){
            finish();
        }else if (viewId == R.id.query_scan_code_btn){
            String qrCodeStr = scanEt.getText().toString();
            String tel = telEt.getText().toString();
            // The phone number is checked before the pickup code, so when both are empty only the
            // phone message appears.
            if (TextUtils.isEmpty(tel)){
                show("手机号码不能为空");
            }else if (TextUtils.isEmpty(qrCodeStr)){
                show("提取码不能为空");
            }else{
                //请求网络,查询物流信息
                showLoadingDialog();
                getExpressInfoBySMS(tel,qrCodeStr);
            }
        }else if (viewId == R.id.scan_express_tv){
            // 扫条形码
            CustomCaptureActivity.navigation(SendExpressActivity.this, findString(R.string.express_receive_scan),"express",false ,true);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Both lookup action ids share this handler; any other action id is ignored here.
        if (request.getActionId() == ExpressSetting.GET_EXPRESS_INFO || request.getActionId() == ExpressSetting.GET_EXPRESS_INFO_BY_SMS) {
            // The generic failure text is the default, but a non-empty server description replaces
            // it, so a code-0 reply without ExpressInfo data also shows that description.
            String message = findString(R.string.query_express_fail);
            if (!TextUtils.isEmpty(response.getResultDesc())) {
                message = response.getResultDesc();
            }
            // Dismissed before branching so the dialog closes on every outcome of these two
            // actions.
            dismissLoadingDialog();
            // Only result code 0 with ExpressInfo data leads to the details screen; every other
            // case shows the message.
            if (response.getResultCode() == 0) {
                Object obj = response.getResultData();
                if (null != obj && obj instanceof ExpressInfo) {
                    ExpressInfo info = (ExpressInfo) obj;
                    //跳转到物流的详细信息界面
                    ExpressInfoActivity.start(info);
                } else {
                    show(message);
                }
            } else {
                show(message);
            }
        }
    }

    private void getExpressInfoByQrCodeStr(String qrCodeStr) {
        Map<String, String> param = new HashMap<>();
        // The scanned string is sent unchanged as the form field qrCodeStr.
        param.put("qrCodeStr", qrCodeStr);
        processNetAction(ExpressProcessor.getInstance(), ExpressSetting.GET_EXPRESS_INFO, param);
    }

    private void getExpressInfoBySMS(String expressReceiveTel, String expressReceiveCode) {
        Map<String, String> param = new HashMap<>();
        param.put("expressReceiveTel", expressReceiveTel);
        param.put("expressReceiveCode", expressReceiveCode);
        // Same processor, different action id; the phone and code are passed exactly as typed,
        // without trimming.
        processNetAction(ExpressProcessor.getInstance(), ExpressSetting.GET_EXPRESS_INFO_BY_SMS, param);
    }

    /**
     * 处理扫码页面返回的结果
     */
    @Override
    protected void onActivityResult(int requsetCode, int resultCode, Intent data) {
        super.onActivityResult(requsetCode, resultCode, data);

        // Only a result with request code REQUEST_SCAN and RESULT_OK is handled. A cancelled scan or null
        // data does nothing.
        if (requsetCode == CustomCaptureActivity.REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // Reuses the launch-time path, so an empty scan result shows the same "empty
                // result" message.
                requestExpressInfo(data);
            }
        }
    }
}
