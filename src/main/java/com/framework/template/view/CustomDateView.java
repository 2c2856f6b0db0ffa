/*
 * A form field that shows a date as text and lets the user pick a new one from a numeric
 * year-month-day picker dialog. The picked date is written back into the same text view, and that
 * text is also the value returned for saving. The initial text comes from the field's value only
 * when it is a ShowValue; otherwise the field starts empty.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;

/** 自定义日期控件 */
public class CustomDateView extends ChildLinearLayout{
    private TextView mTimeTxt;

    public CustomDateView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        // A null value or any value type other than ShowValue leaves the field blank.
        mTimeTxt = createContentTvDefault((data.attrValue != null && data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "", R.drawable.arrow_btn);
        mTimeTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap and seeded with the current text, so it opens
                // at the date already shown; the hour and minute passed to the callback are
                // ignored.
                CustomNumPickerDialog timePickerDialog = new CustomNumPickerDialog(getContext(), R.style.CustomDialog, null, PickerEnum.YYYYMMDD, new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                        // Year, month and day are joined with hyphens in that order, exactly as
                        // the picker hands them over.
                        mTimeTxt.setText(year + "-" + month + "-" + day);
                    }
                }, mTimeTxt.getText().toString());
                timePickerDialog.show();
            }
        });
    }

    @Override
    protected String checkUserInputData(String content) {
        // An empty value fails only for a required field. In that case a toast shows the field's
        // marked words and null is returned instead of the empty string.
        if (TextUtils.isEmpty(content) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            content = null;
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        return mTimeTxt.getText().toString();
    }
}
