/*
 * Single-line text input whose value is checked against the required flag and an optional regular
 * expression before saving. initView fills the field from a ShowValue, checkUserInputData returns
 * null after a toast when the text is missing or fails the pattern, and getInputDataForSave
 * returns the trimmed text.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.framework.lib.util.T;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 数据类型为String，样式为文本输入框
 */
public class CustomTextView extends ChildLinearLayout {

    private EditText mEdTxt;

    public CustomTextView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        String defaultValue = "";
        if(data.attrValue != null && data.attrValue instanceof ShowValue){
            defaultValue = ((ShowValue)data.attrValue).showContent();
        }
        mEdTxt = createInputEtDefault(defaultValue);
        // Keeps the field to a single line, unlike the text-area view.
        mEdTxt.setSingleLine();
    }

    @Override
    protected String checkUserInputData(String content) {
        // Blank input is rejected only when the field is required; otherwise it becomes "" and
        // skips the pattern check.
        if (TextUtils.isEmpty(content)) {
            if (isRequired()) {
                T.show(getContext(), getMarkedWords());
                content = null;
            } else {
                content = "";
            }
        }else{
            if(!TextUtils.isEmpty(getExpressCode())){
                boolean isCorrect = false;
                try{
                    // Whole-string match. An invalid pattern throws, the exception is swallowed,
                    // and the input counts as a mismatch, so the error tip is shown.
                    isCorrect = content.matches(getExpressCode());
                }catch (Exception e){}

                if(!isCorrect){
                    T.show(getContext(), getExpressErrorTip());
                    content = null;
                }
            }
        }

        return content;
    }

    @Override
    public String getInputDataForSave() {
        // Trims surrounding spaces, so "  abc " saves as "abc".
        return mEdTxt.getText().toString().trim();
    }
}
