/*
 * Shows a title and a tappable value for choosing an area. Each tap opens a new
 * CommunityAreaWindow with this view as its listener. The pick comes back through onChooseClick,
 * which stores it as the view data's attrValue and shows its text, or clears the text when the
 * pick is not a ShowValue. On save only an AttrValueA is serialized to JSON and anything else
 * yields an empty string. Validation rejects empty content only when the field is required.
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
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.CommunityAreaWindow;
import com.framework.template.theme.TemplateTheme;

/**
 * 区域选择器
 */

public class CustomCommunityAreaView extends ChildLinearLayout implements OnChoosedListener {

    private TextView mChooseTv;

    public CustomCommunityAreaView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        // The initial text is the stored value's showContent when attrValue is a ShowValue, and
        // empty otherwise.
        mChooseTv = createContentTvDefault((data.attrValue != null && data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "", R.drawable.arrow_btn);
        mChooseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出区域选择器
                CommunityAreaWindow chooseWindow = new CommunityAreaWindow(getContext(), CustomCommunityAreaView.this, getViewData());
                chooseWindow.showWindow();
            }
        });

    }

    @Override
    protected String checkUserInputData(String content) {
        // 判断输入是否合法
        if (TextUtils.isEmpty(content)) {
            // Empty and required shows the marked words and returns null as the failure signal;
            // empty and optional passes as the empty string.
            if (isRequired()) {
                T.show(getContext(), getMarkedWords());
                return null;
            }
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        // Null, or a value of any type other than AttrValueA, saves as an empty string.
        return (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA)
                ? ((AttrValueA) getViewData().attrValue).toJsonStr() : "";
    }

    @Override
    public void onChooseClick(AttrValue value) {
        getViewData().attrValue = value;
        // The type is checked before the cast, so a null or non-ShowValue result clears the text
        // instead of throwing.
        if (getViewData().attrValue != null && getViewData().attrValue instanceof ShowValue) {
            mChooseTv.setText(((ShowValue) getViewData().attrValue).showContent());
        } else {
            mChooseTv.setText("");
        }
    }
}
