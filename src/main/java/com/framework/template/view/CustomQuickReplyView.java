/*
 * A multi-line text field with an optional "快捷回复" button that fills the box from preset replies.
 * The title and input share an inner layout, and the button sits below them, right-aligned, only
 * when InitDataI has at least one message. Tapping it opens a QuickReplyChooseWindow, built once
 * and reused, and hides the keyboard. The chosen reply comes back through onChooseClick, which
 * stores it as attrValue and replaces the input text. Saving returns the trimmed input, checked
 * for required and for an optional regex.
 */
package com.framework.template.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class CustomQuickReplyView extends ChildLinearLayout implements View.OnClickListener,OnChoosedListener {
    private EditText mEdTxt;
    private QuickReplyChooseWindow mQuickReplyChooseWindow;

    public CustomQuickReplyView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        super(context, theme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        // Vertical, so the quick-reply button lands on its own row under the title and input.
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout mBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        createTitleTvDefault(mBox);
        mEdTxt = createInputEtDefault(mBox,getMarkedWords(),
                viewData.attrValue!=null && viewData.attrValue instanceof ShowValue ?
                        ((ShowValue)viewData.attrValue).showContent():"");

        // Keeps the input at least x180 tall even when empty.
        mEdTxt.setMinimumHeight(getTheme().getSize(R.dimen.x180));

        if (viewData.initData!= null && viewData.initData instanceof InitDataI) {
            InitDataI iData = (InitDataI)viewData.initData;
            // No button is added when the message list is null or empty.
            if(iData.messages!=null && iData.messages.size()>0) {
                TextView qjhf = new TextView(context);
                LinearLayout.LayoutParams qjParam = new LinearLayout.LayoutParams(getTheme().getSize(R.dimen.x146),
                        getTheme().getSize(R.dimen.x38));
                qjParam.bottomMargin = theme.getSize(R.dimen.x8);
                qjParam.gravity = Gravity.RIGHT;
                qjhf.setLayoutParams(qjParam);
                qjhf.setGravity(Gravity.CENTER);
                qjhf.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x28));
                qjhf.setTextColor(ContextCompat.getColor(context, R.color.blue));
                qjhf.setText("快捷回复");
                // This view is the click handler, see onClick below.
                qjhf.setOnClickListener(this);
                Drawable drawable1 = getResources().getDrawable(R.drawable.btn_tab_arrow_blue);
                qjhf.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                addView(qjhf);
            }
        }

    }

    @Override
    protected String checkUserInputData(String attr) {
        // An empty optional field saves as ""; an empty required one shows the prompt and returns
        // null.
        if (TextUtils.isEmpty(attr)) {
            if(isRequired()) {
                T.show(getContext(), getMarkedWords());
                return null;
            }else{
                attr = "";
                return attr;
            }
        } else if (!TextUtils.isEmpty(getExpressCode())) {
            boolean isMatches = false;
            try {
                // String.matches needs the whole input to match, so the pattern \d+ rejects "12a".
                // A pattern that throws leaves isMatches false and shows the error tip.
                isMatches = attr.matches(getExpressCode());
            } catch (Exception e) {
            }
            if (!isMatches) {
                T.show(getContext(), getExpressErrorTip());
                return null;
            }
        }
        return attr;
    }

    @Override
    public String getInputDataForSave() {
        // Trimmed, so whitespace-only input counts as empty in the check above.
        return mEdTxt.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Only a non-null initData is needed here; the button itself exists only when messages
        // were present.
        if(getViewData().initData!=null){
            if(mQuickReplyChooseWindow==null){
                mQuickReplyChooseWindow = new QuickReplyChooseWindow(getContext(),this,getViewData());
            }
            mQuickReplyChooseWindow.showWindow();
            KeyboardUtils.hideSoftInput(mEdTxt);
        }
    }


    @Override
    public void onChooseClick(AttrValue attr) {
        getViewData().attrValue = attr;
        // attr must be a non-null ShowValue because it is cast directly. The reply replaces the
        // whole input text rather than appending to it.
        mEdTxt.setText(((ShowValue)getViewData().attrValue).showContent());
    }
}
