/*
 * Shows one warning event. initDatas reads its record id from the first extra and requests
 * GET_WARN_DETAIL. A successful response copies the WarnEventInfo fields into ten labels of the
 * layout, and a failure code shows the server's message.
 */
package com.jallatro.task.module.quality.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.WarnEventInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预警事件详情
 */
@Route(path = "/task/quality/activity/warn_detail", name = "预警事件详情")
public class WarnDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Record id from the first intent extra; without it no request is made and the labels keep
     * their layout defaults.
     */
    private String mWaringRecordId;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_warn_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.task_warn_event);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        mWaringRecordId = getIntent().getStringExtra("extra_data1");
        if (mWaringRecordId != null) {
            requestWarnDetail();
        }
    }


    /**
     * 预警事件详情
     */
    private void requestWarnDetail() {

        JSONObject requestData = new JSONObject();
        try {
            // The body's only key is "waringRecordId", spelled as it stands.
            requestData.put("waringRecordId", mWaringRecordId);
            // The dialog is shown after the body is built and is dismissed at the start of every
            // response.
            showLoadingDialog();
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_WARN_DETAIL, requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.LButton) {
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.GET_WARN_DETAIL){
                // A null payload leaves the labels unchanged; otherwise the payload is cast
                // straight to WarnEventInfo and each label is looked up by id as it is filled.
                if(response.getResultData()!=null){
                    WarnEventInfo info=(WarnEventInfo)response.getResultData();
                    ((TextView)findViewById(R.id.index_code)).setText(info.warningThing);
                    ((TextView)findViewById(R.id.pro)).setText(info.communityName);
                    ((TextView)findViewById(R.id.time)).setText(info.createDate);
                    ((TextView)findViewById(R.id.reminders)).setText(info.remindPerson);
                    ((TextView)findViewById(R.id.classific)).setText(info.warningTypeName);
                    ((TextView)findViewById(R.id.goal)).setText(info.warningName);
                    ((TextView)findViewById(R.id.value)).setText(info.thresholdTypeValue);
                    ((TextView)findViewById(R.id.value_type)).setText(info.thresholdTypeName);
                    ((TextView)findViewById(R.id.condition)).setText(info.conditionTypeValue);
                    ((TextView)findViewById(R.id.remind_objects)).setText(info.remindObjectName);
                }
            }

        } else {
            // Failures show only the server's description, and the labels stay as they were.
            show(response.getResultDesc());
        }
    }
}
