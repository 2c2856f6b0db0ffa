/*
 * Shows a title and a tappable value for a multiple-choice field. Each tap opens a new
 * CheckBoxWindow with this view as its listener. The chosen value comes back through
 * onChooseClick, which stores it in the view data and shows its text. Saving serializes the value
 * to JSON only when it is an AttrValueD; any other value saves as an empty string.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.CheckBoxWindow;
import com.framework.template.theme.TemplateTheme;

/**
 * 多选项
 */

public class CustomCheckboxView extends ChildLinearLayout implements OnChoosedListener {

    private TextView mChooseTv;

    public CustomCheckboxView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        mChooseTv = createContentTvDefault((data.attrValue != null && data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "", R.drawable.arrow_btn);
        mChooseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh window is built on every tap from the current view data, which
                // onChooseClick keeps updated.
                CheckBoxWindow chooseWindow = new CheckBoxWindow(getContext(), CustomCheckboxView.this, getViewData());
                chooseWindow.showWindow();
            }
        });
    }

    @Override
    protected String checkUserInputData(String content) {
        // 判断输入是否合法
        if (TextUtils.isEmpty(content)) {
            // Empty and required shows the marked words and returns null as a failure. Empty and
            // optional falls through and returns the empty content unchanged.
            if (isRequired()) {
                T.show(getContext(), getMarkedWords());
                return null;
            }
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        // Null, or any value that is not an AttrValueD, saves as an empty string even when some
        // text is shown.
        return (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD)
                ? ((AttrValueD) getViewData().attrValue).toJsonStr() : "";
    }

    @Override
    public void onChooseClick(AttrValue value) {
        getViewData().attrValue = value;
        // A null choice clears the text. A non-null choice is cast to ShowValue, so the window has
        // to deliver ShowValue implementations.
        mChooseTv.setText(value != null ? ((ShowValue) value).showContent() : "");
    }
}
