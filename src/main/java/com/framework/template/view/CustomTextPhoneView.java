/*
 * Shows a read-only phone number beside a call button that passes the displayed number to the
 * theme's page navigator. The number comes from attrValue when it is a String or a ShowValue, and
 * is blank when attrValue is null. Nothing is validated or saved: checkUserInputData and
 * getInputDataForSave both return empty strings.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 数据类型为String，样式为可拨打电话
 */
public class CustomTextPhoneView extends ChildLinearLayout {

    private TextView mPhoneTv;
    public CustomTextPhoneView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        // A String attrValue is shown as it is, and a ShowValue through its showContent text.
        if(data.attrValue != null){
            if(data.attrValue instanceof String){
                mPhoneTv = createContentTv(this, theme.getRightWidth(), 1, 0, "", (String)data.attrValue, 0, 0);
            }else if(data.attrValue instanceof ShowValue){
                mPhoneTv = createContentTv(this, theme.getRightWidth(), 1, 0, "", ((ShowValue)data.attrValue).showContent(), 0, 0);
            }
        }else{
            mPhoneTv = createContentTv(this, theme.getRightWidth(), 1, 0, "", "", 0, 0);
        }

        createVertialLine(this, 0, 0, (int)context.getResources().getDimension(R.dimen.x30), 0);

        View view = addImageView(this, R.drawable.btn_list_phone, 0, 0, 0, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the TextView when the button is tapped. A blank number,
                // or a missing theme or navigator, makes the tap do nothing.
                String phoneNum = mPhoneTv.getText().toString().trim();
                if(!TextUtils.isEmpty(phoneNum) && getTheme() != null && getTheme().getGoPageInterface() != null){
                    getTheme().getGoPageInterface().phone((Activity) getContext(), phoneNum);
                }
            }
        });
    }

    @Override
    protected String checkUserInputData(String content) {
        // Returns empty rather than null, so this field never takes the rejection path that the
        // input views use.
        return "";
    }

    @Override
    public String getInputDataForSave() {
        return "";
    }
}
