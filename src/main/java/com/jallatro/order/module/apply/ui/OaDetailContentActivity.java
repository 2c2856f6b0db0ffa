/*
 * Shows a read-only template detail page described by an InitDataT from the intent. The
 * InitDataT's params JSON, with its href added, becomes the body of one DETAIL_CONTENT request. A
 * successful reply is rendered through initTemplateView. Any non-zero result code or failed
 * request shows the empty view instead. The submit hooks do nothing, and
 * beforeSubmitDataForTemplate returns false.
 */
package com.jallatro.order.module.apply.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataT;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OaDetailContentActivity extends BaseTemplateActivityV2 implements LoadFinishListener {

    private Button mBtnBack;
    private InitDataT mInitDataT;
    private View mEmptyView;

    /**
     * The page is opened with startActivity, so the caller gets no result back. The InitDataT
     * travels under the "initDataT" key that initDatas reads.
     */
    public static void start(Context context, InitDataT initDataT, int requestCode) {

        Intent intent = new Intent(context, OaDetailContentActivity.class);
        intent.putExtra("initDataT", initDataT);

        context.startActivity(intent);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.oa_detail_content_activity;
    }

    @Override
    protected void initSelfContainView() {
        initGroupLinearLayout(R.id.contain);
        TextView title = (TextView) findViewById(R.id.title);
        mBtnBack = (Button) findViewById(R.id.LButton);
        mEmptyView = findViewById(R.id.empty_view);
        title.setText(R.string.plan_detail);
        // The loading dialog is created here so that requestTemplateDetailData can show it as soon
        // as initDatas runs.
        createLoadingDialog(true,R.string.loading);
    }

    @Override
    protected void initDatas() {

        mInitDataT = (InitDataT) getIntent().getSerializableExtra("initDataT");
        requestTemplateDetailData();
    }

    @Override
    protected void initEvents() {

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void requestTemplateDetailData() {
        showLoadingDialog();
        try {
            // params must parse as a JSON object string. JSONObject.put replaces any "href" key
            // already in params. A parse error only prints the stack trace, and no request is
            // sent.
            JSONObject body = new JSONObject(mInitDataT.params);
            body.put("href", mInitDataT.href);

            processNetAction(ApplyProcessor.getInstance(),ApplyRequestSetting.DETAIL_CONTENT, body.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean beforeSubmitDataForTemplate() {
        // false is handed back to the base class's submit flow, and requestSubmitTemplate below is
        // empty.
        return false;
    }

    @Override
    protected void requestSubmitTemplate(JSONArray userInputJson) {

    }

    @Override
    protected void saveUserFillFormData() {

    }

    @Override
    protected String getTemplateType() {
        return null;
    }

    @Override
    public void loadFinishCallBackToAct(boolean isHasView, TemplateViewInfo mTemplateViewInfo) {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        super.onProcessSuccessResult(request, response);
        // The dialog is closed first. The result code is checked before the action id, so any
        // non-zero reply shows the empty view and the server message.
        dismissLoadingDialog();
        if(response.getResultCode() != 0){
            mEmptyView.setVisibility(View.VISIBLE);
            show(response.getResultDesc());
            return;
        }

        if(request.getActionId() == ApplyRequestSetting.DETAIL_CONTENT){
            initTemplateView((ArrayList) response.getResultData(), new TemplateDealTheme(this, new JallatroPageInterface()), this);
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // A failed request also shows the empty view, and the base class handles the rest of the
        // failure.
        mEmptyView.setVisibility(View.VISIBLE);
    }
}
