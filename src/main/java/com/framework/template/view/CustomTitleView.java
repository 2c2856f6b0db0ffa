/*
 * Renders a standalone heading with no input. The text comes from a ShowValue in attrValue, the
 * styling from the theme, and boldness from an optional InitDataU in initData. Both the check and
 * the saved data are empty strings, so the heading adds nothing to a form's output.
 */
package com.framework.template.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataU;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 标题，样式为仅有名字，如：“测试计划”
 */
public class CustomTitleView extends ChildLinearLayout {
    public CustomTitleView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        TextView title = new TextView(this.getContext());
        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centers the TextView within this layout, while setGravity below aligns the text inside
        // it according to the theme.
        txtParam.gravity = Gravity.CENTER;
        // A null attrValue gives an empty heading.
        title.setText(data.attrValue == null ? "" : ((ShowValue)data.attrValue).showContent());
        title.setGravity(theme.getGravity());
        title.setLayoutParams(txtParam);
        title.setTextColor(theme.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getTitleSize());
        // initData may be null, in which case the paint keeps its normal weight.
        InitDataU initDataU = (InitDataU)data.initData;
        if(initDataU != null){
            // Fake bold thickens the stroke on the paint rather than switching to a bold typeface.
            title.getPaint().setFakeBoldText(initDataU.isBold);
        }
        this.addView(title);
    }

    @Override
    protected String checkUserInputData(String content) {
        // Returns "" instead of null, so the heading never counts as a rejected field.
        return "";
    }

    @Override
    public String getInputDataForSave() {
        return "";
    }
}
