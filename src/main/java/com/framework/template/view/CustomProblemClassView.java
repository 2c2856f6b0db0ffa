/*
 * A problem-class picker field that shows the current choice as text with an arrow. Each tap opens
 * a new ProblemClassWindow with this view as listener, and the window's pick comes back through
 * onChooseClick. onChooseClick stores the pick as attrValue and refreshes the text. Saving
 * serializes only an AttrValueB value.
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
import com.framework.template.model.value.AttrValueB;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.ProblemClassWindow;
import com.framework.template.theme.TemplateTheme;

public class CustomProblemClassView extends ChildLinearLayout implements OnChoosedListener {
    private TextView mChooseTv;

    public CustomProblemClassView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        super(context, theme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        createTitleTvDefault();
        // The initial text comes from a ShowValue attrValue, else it is blank.
        mChooseTv = createContentTvDefault(viewData.attrValue != null && viewData.attrValue instanceof ShowValue ?
                ((ShowValue) viewData.attrValue).showContent() : "", R.drawable.arrow_btn);
        mChooseTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProblemClassWindow window = new ProblemClassWindow(getContext(), CustomProblemClassView.this, getViewData());
                window.showWindow();
            }
        });
    }

    @Override
    protected String checkUserInputData(String attr) {
        // A required field with an empty value shows the prompt and returns null.
        if (TextUtils.isEmpty(attr) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            return null;
        }
        return attr;
    }

    @Override
    public String getInputDataForSave() {
        // A ShowValue that is not an AttrValueB still saves as "", which then fails the required
        // check.
        if(getViewData().attrValue!=null && getViewData().attrValue instanceof AttrValueB){
            return ((AttrValueB)getViewData().attrValue).toJsonStr();
        }
        return "";
    }


    @Override
    public void onChooseClick(AttrValue attr) {
        // The pick replaces attrValue even when null; any value that is not a ShowValue clears the
        // text.
        getViewData().attrValue = attr;
        if(getViewData().attrValue!=null && getViewData().attrValue instanceof ShowValue){
            mChooseTv.setText(((ShowValue)getViewData().attrValue).showContent());
        }else{
            mChooseTv.setText("");
        }
    }
}
