/*
 * Builds a read-only row with three parts: a title, a value in a red text view, and a blue detail
 * link with a right arrow that opens the billing process screen through the theme's page
 * interface. The value comes from the view data's attrValue, either as a plain String or through
 * ShowValue.showContent(). The row collects no input, so its validation and its saved value are
 * both an empty string.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 跳转到充值页
 */

public class CustomAccessView extends ChildLinearLayout {
    public CustomAccessView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        int color = context.getResources().getColor(R.color.red);

        // Only String and ShowValue values are shown. Any other non-null type adds no content view
        // at all, while null adds an empty one so that the content column still exists.
        if(data.attrValue != null){
            if(data.attrValue instanceof String){
                createContentTv(this, theme.getRightWidth(), 1, 0, "", (String)data.attrValue, 0,color);
            }else if(data.attrValue instanceof ShowValue) {
                createContentTv(this, theme.getRightWidth(), 1, 0, "", ((ShowValue) data.attrValue).showContent(), 0, color);
            }
        }else{
            createContentTv(this, theme.getRightWidth(), 1, 0, "", "",0,color);
        }

        TextView txt=new TextView(context);
        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLp.gravity= Gravity.CENTER;
        txt.setLayoutParams(txtLp);
        txt.setText(R.string.template_detail);
        txt.setTextColor(context.getResources().getColor(R.color.blue));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getContentSize());

        //跳转到充值页
        Drawable rightD = ContextCompat.getDrawable(getContext(), R.drawable.btn_tab_arrow_blue);
        // A compound drawable needs explicit bounds before setCompoundDrawables or nothing is
        // drawn; here its minimum width and height are used.
        rightD.setBounds(0,0,rightD.getMinimumWidth(),rightD.getMinimumHeight());
        txt.setCompoundDrawables(null, null, rightD, null);
        txt.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.x12));
        this.addView(txt);

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme and its page interface may both be null, and in that case the click
                // does nothing. The context is cast to Activity, so this view has to be built with
                // an Activity context.
                if(getTheme() != null && getTheme().getGoPageInterface() != null){
                    getTheme().getGoPageInterface().goIntoBillingProcessActivity((Activity)context,getRequestCode());
                }
            }
        });
    }

    @Override
    protected String checkUserInputData(String content) {
        // Other views here return null to signal a failed check; this one always returns an empty
        // string, so the row never blocks saving.
        return "";
    }

    @Override
    public String getInputDataForSave() {
        return "";
    }
}
