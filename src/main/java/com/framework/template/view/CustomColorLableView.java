/*
 * Displays a read-only title and, when the stored value is a ShowValue, its text in red; it never
 * rejects input and always saves an empty string.
 */
package com.framework.template.view;

import android.content.Context;

import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 颜色标签
 */

public class CustomColorLableView extends ChildLinearLayout {
    public CustomColorLableView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        int color = context.getResources().getColor(R.color.red);
        // Without a ShowValue no content view is added, so only the title remains.
        if(data.attrValue != null && data.attrValue instanceof ShowValue){
            createContentTvDefault(((ShowValue) data.attrValue).showContent(), 0,color);
        }
    }

    @Override
    protected String checkUserInputData(String content) {
        return "";
    }

    @Override
    public String getInputDataForSave() {
        return "";
    }
}
