/*
 * Builds a multi-line text input with a title, an optional length hint and validation. When
 * contentLengthLimit is positive, the input and a right-aligned hint showing the limit are stacked
 * in a vertical sub-layout; otherwise the input goes straight into this view. checkUserInputData
 * enforces the required flag and an optional regular expression, showing a toast and returning
 * null on failure, and getInputDataForSave returns the trimmed text.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 数据类型为String，样式为文本输入域
 */
public class CustomTextAreaView extends ChildLinearLayout {

    /**
     * Input field created by either layout branch; its text is what gets saved.
     */
    private EditText mEdTxt;

    public CustomTextAreaView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, final TemplateTheme theme, final TemplateViewInfo data) {
        createTitleTvDefault();
        int contentLimit = data.contentLengthLimit;
        // Zero or a negative limit means no hint, so the input is added directly to this view.
        if(contentLimit > 0){
            // A full-width vertical wrapper places the hint under the input.
            LinearLayout child = new LinearLayout(this.getContext());
            child.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(childParam);

            String defaultValue = "";
            if(data.attrValue != null && data.attrValue instanceof ShowValue){
                defaultValue = ((ShowValue)data.attrValue).showContent();
            }
            mEdTxt = createInputEtDefault(child, getMarkedWords(), defaultValue);

            TextView tipTxt = new TextView(this.getContext());
            LinearLayout.LayoutParams tipTxtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Right gravity inside a vertical parent pushes the hint to the right edge; a limit of
            // 200, for example, shows "200字以内".
            tipTxtParam.gravity = Gravity.RIGHT;
            tipTxtParam.bottomMargin = theme.getSize(R.dimen.x11);
            tipTxt.setLayoutParams(tipTxtParam);
            tipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getTipTxtSize());
            tipTxt.setTextColor(theme.getTipTxtColor());
            tipTxt.setText(contentLimit + "字以内");
            child.addView(tipTxt);

            // The wrapper is added to this view only after the input and the hint are inside it.
            this.addView(child);
        }else{
            String defaultValue = "";
            if(data.attrValue != null && data.attrValue instanceof ShowValue){
                defaultValue = ((ShowValue)data.attrValue).showContent();
            }
            mEdTxt = createInputEtDefault(this, getMarkedWords(), defaultValue);
        }

        // Applies to both branches and gives the area a minimum height taken from the theme's
        // sizes.
        mEdTxt.setMinimumHeight(this.getTheme().getSize(R.dimen.x150));
    }

    @Override
    protected String checkUserInputData(String content) {
        // Three outcomes: null after a toast means rejected, "" means an allowed blank, and text
        // that passes is returned unchanged.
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
                // An invalid pattern throws inside matches; the catch leaves isCorrect false, so
                // the input is rejected with the error tip. matches must fit the whole text, so
                // the pattern \d+ rejects "12a".
                try{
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
        // Trimmed, so input made only of spaces saves as an empty string.
        return mEdTxt.getText().toString().trim();
    }
}
