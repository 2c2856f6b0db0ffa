/*
 * Renders a template from JSON passed in the extras, with no submitting. The JSON string goes to a
 * local HANDLE_TEMPLATE_JSON_DATA action. Its resulting list builds the views through
 * initTemplateViewDefault with a TemplateDealTheme. The submit and save hooks have empty bodies.
 */
package com.jallatro.order.module.order.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShowTemplateActivity extends BaseTemplateActivityV2 {

    private String mRequestData;
    /**
     * Extra key holding the raw template JSON string.
     */
    public static final String JSON_EXTRA = "json_extra";
    public static final String TITLE_EXTRA = "title_extra";

    @Override
    protected void initSelfContainView() {

    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRequestData = bundle.getString(JSON_EXTRA);
            String title = bundle.getString(TITLE_EXTRA);
            ((TextView)findViewById(R.id.title)).setText(title);
            // Without extras, neither the title nor the template is loaded.
            requestTemplateDetailData();
        }
    }

    @Override
    protected void requestTemplateDetailData() {
        // Null or empty JSON sends nothing and shows no loading dialog.
        if (!TextUtils.isEmpty(mRequestData)) {
            showLoadingDialog();
            processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.HANDLE_TEMPLATE_JSON_DATA, mRequestData);
        }
    }

    @Override
    protected boolean beforeSubmitDataForTemplate() {
        // Returns false.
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
        // No template type is given for this page.
        return null;
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (OrderRequestSetting.HANDLE_TEMPLATE_JSON_DATA == request.getActionId()) {
            if (response.getResultCode() == 0) {
                // The local action's result is cast to a raw ArrayList before it is passed to the
                // template builder.
                initTemplateViewDefault( (ArrayList) response.getResultData(), new TemplateDealTheme(ShowTemplateActivity.this, new JallatroPageInterface() ));
            } else {
                show(response.getResultDesc());
            }
        }
    }
}
