/*
 * Shows a read-only field with its title, a text value and a blue "detail" link with an arrow
 * icon. Tapping the link asks the theme's page-navigation interface to open a detail screen,
 * passing the field's init data and request code. The field returns empty strings for both
 * validation and saving.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataT;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/** 详情样式 */
public class CustomDetailView extends ChildLinearLayout {

    public CustomDetailView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        // A String value is shown as is and a ShowValue through showContent(). A null value shows
        // an empty content text, while any other value type adds no content view at all.
        if (data.attrValue != null) {
            if (data.attrValue instanceof String) {
                createContentTv(this, theme.getRightWidth(), 1, 0f, "", (String) data.attrValue, 0, 0);
            } else if (data.attrValue instanceof ShowValue) {
                createContentTv(this, theme.getRightWidth(), 1, 0f, "", ((ShowValue) data.attrValue).showContent(), 0, 0);
            }
        } else {
            createContentTv(this, theme.getRightWidth(), 1, 0f, "", "", 0, 0);
        }

        final TextView textDetail = new TextView(context);

        LinearLayout.LayoutParams layoutParm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParm.gravity = Gravity.CENTER;
        textDetail.setLayoutParams(layoutParm);

        textDetail.setText(R.string.template_detail);
        textDetail.setTextColor(context.getResources().getColor(R.color.blue));
        textDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getContentSize());

        Drawable detailDr = ContextCompat.getDrawable(getContext(), R.drawable.btn_tab_arrow_blue);
        // Compound drawables need explicit bounds; using the drawable's minimum size keeps the
        // arrow at its natural dimensions.
        detailDr.setBounds(0, 0, detailDr.getMinimumWidth(), detailDr.getMinimumHeight());
        textDetail.setCompoundDrawables(null, null, detailDr, null);
        textDetail.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.x12));

        addView(textDetail);
        // The init data is cast once while the view is built and captured by the click listener; a
        // null initData is passed on as null.
        final InitDataT initDataT = (InitDataT) data.initData;
        textDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a theme or navigation interface the tap does nothing. The context is
                // cast to Activity, so this view must be hosted in an Activity.
                if (getTheme() != null && getTheme().getGoPageInterface() != null) {
                    getTheme().getGoPageInterface().goIntoDetailActivity((Activity) getContext(),
                                                                         initDataT, getRequestCode());
                }
            }
        });
    }

    @Override
    protected String checkUserInputData(String content) {
        // Returns an empty string whatever the content; getInputDataForSave likewise saves an
        // empty value.
        return "";
    }

    @Override
    public String getInputDataForSave() {
        return "";
    }
}
