/*
 * Shows a read-only status row: a title and, only when the view data holds a ShowValue, that
 * value's text in the theme's status content color. It takes no input, so both the check and the
 * save return "" whatever is passed in.
 */
package com.framework.template.view;

import android.content.Context;

import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 自定义状态显示控件
 */
public class CustomStatusTextView extends ChildLinearLayout {

    public CustomStatusTextView(Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        super(context, themeR, viewInfo);
    }

    @Override
    public void initView(final Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        createTitleTvDefault();
        if(viewInfo.attrValue != null && (viewInfo.attrValue instanceof ShowValue)) {
            createContentTvDefault(((ShowValue) viewInfo.attrValue).showContent(), 0, getTheme().getStatusContentColor());
        }
    }

    @Override
    protected String checkUserInputData(String userInputData) {
        // Returns "" rather than the null the other views use to mark a failed check, so this row
        // never blocks submission.
        return "";
    }

    @Override
    public String getInputDataForSave() {
        return "";
    }
}
