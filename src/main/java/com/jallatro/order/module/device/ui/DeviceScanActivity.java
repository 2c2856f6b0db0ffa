/*
 * Looks up a single device by its code and opens the detail screen for it. The code comes from the
 * result_data extra this screen was opened with, from the number typed and submitted, or from the
 * result_data that onActivityResult receives after the capture screen is opened. All three paths
 * meet in makeRequest, which sends getEquipmentInfo as the DEVICE_DETAIL action. On success the
 * returned DeviceInfo is passed to DeviceOrRoomDetailActivity under extra_data1.
 */
package com.jallatro.order.module.device.ui;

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
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.DeviceInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:设备扫描
 */

@Route(path = "/order/device/activity/device_scan", name = "设备扫描页面")
public class DeviceScanActivity extends BaseActivity implements View.OnClickListener {

    EditText mNumberEt;

    @Override
    protected int bindLayoutId() {
        return R.layout.device_scan_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mNumberEt = (EditText) findViewById(R.id.number);

        // The dialog must exist before initDatas, which may start a request right away.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {

        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.scan_layout).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        final Bundle bundle = getIntent().getExtras();
        // A present but empty or null extra_menu_name gives a blank title. Only a missing key
        // falls back to device_title.
        if (bundle != null && bundle.containsKey("extra_menu_name")) {
            String name = bundle.getString("extra_menu_name");
            ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(name) ? "" : name);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.device_title);
        }

        // A code passed in with the intent is looked up at once, without the user pressing submit.
        if (bundle != null && bundle.containsKey("result_data")) {
            makeRequest(bundle.getString("result_data"));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.LButton) {
            finish();
        } else if (vId == R.id.scan_layout) {
            // Opens the capture screen. The code it returns is handled in onActivityResult.
            CustomCaptureActivity.navigation(this, null, "equipment", false, true);
        } else if (vId == R.id.submit) {
            // Submit does nothing while isDoubleRequest reports true.
            if (!isDoubleRequest()) {
                // The typed text is not trimmed, so a code of spaces alone passes the empty check
                // and is sent as it is.
                String code = mNumberEt.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    makeRequest(code);
                } else {
                    show(R.string.tip_input_device_number);
                }
            }
        }
    }

    private void makeRequest(String mEquipmentInstCode) {
        // This check also covers codes that arrive from the intent extra or from the scan result,
        // which bypass the submit check.
        if (!TextUtils.isEmpty(mEquipmentInstCode)) {
            JSONObject requestJson = new JSONObject();
            try {
                showLoadingDialog();
                requestJson.put("code", "getEquipmentInfo");
                requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                requestJson.put("equipmentInstCode", mEquipmentInstCode);

                HashMap<String, String> requestData = new HashMap<String, String>();
                requestData.put("requestJson", requestJson.toString());
                processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_DETAIL, requestData);

            } catch (JSONException e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        } else {
            show("设备编码为空");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and requestCode is not checked, so a result_data from any
        // returning screen starts a lookup.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String qrcode = bundle.getString("result_data");
            makeRequest(qrcode);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // A zero result code with no data is treated like an error and shows the server's message.
        if (response.getResultCode() == 0 && response.getResultData() != null) {
            if (request.getActionId() == DeviceSetting.DEVICE_DETAIL) {
                DeviceInfo device = (DeviceInfo) response.getResultData();
                Intent in = new Intent(DeviceScanActivity.this, DeviceOrRoomDetailActivity.class);
                in.putExtra("extra_data1", device);
                startActivity(in);
            }
        } else {
            show(response.getResultDesc());
        }
    }

}
