/*
 * Shows a title and a tappable date-time value that is saved with seconds. Tapping opens a
 * CustomNumPickerDialog in minute-level YYYYMMDDHHMM mode and passes it the current text. The
 * picked parts are joined into the displayed text with seconds fixed at zero, and that text is
 * what gets validated and saved. Picking does not touch the view data's attrValue.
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

/**
 * 时间和日期选择器,时间精确到秒
 */

public class CustomDateTimeView extends ChildLinearLayout {

    private TextView mTimeTxt;

    public CustomDateTimeView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        mTimeTxt = createContentTvDefault((data.attrValue != null && data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "", R.drawable.arrow_btn);
        mTimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker offers no seconds, so the callback receives only year to minute.
                new CustomNumPickerDialog(getContext(), R.style.CustomDialog, null, PickerEnum.YYYYMMDDHHMM, new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String min) {
                        // Seconds are always appended as ":00": year Y, month M, day D, hour h and
                        // minute m give "Y-M-D h:m:00".
                        mTimeTxt.setText(year + "-" + month + "-" + day + " " + hour +":" + min + ":00");
                    }
                },mTimeTxt.getText().toString()).show();
            }
        });

    }

    @Override
    protected String checkUserInputData(String content) {
        // 判断输入是否合法
        if (TextUtils.isEmpty(content)) {
            // A required empty field shows the marked words and returns null; an optional empty
            // one returns the empty content.
            if (isRequired()) {
                T.show(getContext(), getMarkedWords());
                return null;
            }
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        // The shown text is saved as it is, so an unpicked field keeps its loaded showContent
        // text, which may lack the ":00" suffix.
        return mTimeTxt.getText().toString();
    }
}
