/*
 * Provides a multi-line text input for a bad-review reply, laid out vertically with an optional
 * quick-reply button beneath it. The button appears only when the init data is an InitDataI with
 * at least one message. Clicking it opens a QuickReplyChooseWindow, which is created once and
 * reused, and hides the soft keyboard. A chosen reply comes back through onChooseClick, which
 * stores it as the view data's attrValue and copies its text into the input. Validation checks
 * whether the field is required and tests an optional regular expression.
 */
package com.framework.template.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.KeyboardUtils;
import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataI;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.QuickReplyChooseWindow;
import com.framework.template.theme.TemplateTheme;

/**
 * 输入文本框
 */

public class CustomBadReplyView extends ChildLinearLayout implements View.OnClickListener, OnChoosedListener {
    private EditText mEdTxt;
    /**
     * Created on the first button click and kept afterwards, so later clicks reopen the same
     * window instead of building a new one.
     */
    private QuickReplyChooseWindow mQuickReplyChooseWindow;

    public CustomBadReplyView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        setOrientation(VERTICAL);
        // The input starts with the stored text only when attrValue is a ShowValue; otherwise it
        // starts empty.
        mEdTxt = createInputEtDefault(this, getMarkedWords(), (data.attrValue != null && data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "");
        mEdTxt.setMinimumHeight(getTheme().getSize(R.dimen.x180));

        if(data.initData != null && data.initData instanceof InitDataI){
            InitDataI iData = (InitDataI) data.initData;
            // With no messages there is nothing to choose from, so the button is left out
            // entirely.
            if(iData.messages != null && iData.messages.size() > 0){
                TextView qjhf = new TextView(context);
                LinearLayout.LayoutParams qjParam = new LinearLayout.LayoutParams(getTheme().getSize(R.dimen.x140), getTheme().getSize(R.dimen.x38));
                qjParam.bottomMargin=theme.getSize(R.dimen.x8);
                qjhf.setLayoutParams(qjParam);
                qjhf.setBackgroundResource(R.drawable.b1_fill_c19_oval);
                // The view itself is the click handler, through its onClick override.
                qjhf.setOnClickListener(this);
                qjhf.setGravity(Gravity.CENTER);
                qjhf.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x24));
                qjhf.setTextColor(ContextCompat.getColor(context, R.color.white));
                qjhf.setText("差评原因");
                this.addView(qjhf);
            }
        }
    }

    @Override
    protected String checkUserInputData(String content) {
        // 判断输入是否合法
        if (TextUtils.isEmpty(content)) {
            // Empty input fails only when the field is required. In that case the marked words are
            // shown and null is returned as the failure signal; an optional empty field passes as
            // "".
            if (isRequired()) {
                T.show(getContext(), getMarkedWords());
                return null;
            } else {
                return "";
            }
        } else {
            // @效验规则
            if (!TextUtils.isEmpty(getExpressCode())) {
                // An invalid pattern makes matches throw. The exception is swallowed and isMatches
                // stays false, so such a pattern rejects every non-empty input with the error tip.
                boolean isMatches=false;
                try {
                    isMatches=content.matches(getExpressCode());
                }catch (Exception e){}
                if(!isMatches) {
                    T.show(getContext(),getExpressErrorTip());
                    return null;
                }
            }
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        // The saved text is trimmed, so leading and trailing whitespace is never stored.
        return mEdTxt.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Only checks that initData is non-null. The button that calls this exists only when that
        // data is an InitDataI with messages.
        if (getViewData().initData != null) {
            if (mQuickReplyChooseWindow == null) {
                mQuickReplyChooseWindow = new QuickReplyChooseWindow(getContext(), CustomBadReplyView.this, getViewData());
            }
            mQuickReplyChooseWindow.showWindow();
            //弹框时关闭软键盘
            KeyboardUtils.hideSoftInput(mEdTxt);
        }
    }

    @Override
    public void onChooseClick(AttrValue value) {
        // The value is stored first so that later saves and reopened windows see it. Its
        // showContent text then replaces whatever was typed.
        getViewData().attrValue = value;
        mEdTxt.setText(((ShowValue) getViewData().attrValue).showContent());
    }
}
