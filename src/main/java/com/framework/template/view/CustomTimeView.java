/*
 * Lets the user pick a date or time from a number-picker dialog and keeps the result as formatted
 * text in a row. The picker's granularity comes from data.otherData as a PickerEnum and defaults
 * to year-month-day. The dialog is also given the row's current text. The selection callback joins
 * the fields that granularity covers with "-", " " and ":". The row text is what
 * checkUserInputData checks for presence and what getInputDataForSave returns.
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
 * 时间选择器
 */
public class CustomTimeView extends ChildLinearLayout {

    /**
     * Row showing the chosen time; its text is the saved value.
     */
    private TextView mTimeTxt;
    public CustomTimeView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
        createTitleTvDefault();
        String defaultTime = "";
        // A ShowValue seeds the row; any other attrValue starts it empty.
        if(data.attrValue != null && data.attrValue instanceof ShowValue){
            defaultTime = ((ShowValue)data.attrValue).showContent();
        }
        mTimeTxt = createContentTvDefault(defaultTime, R.drawable.arrow_btn);

        // Unlike the business-type view, the click handler is attached whether or not the view is
        // writable.
        mTimeTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every tap; a null otherData falls back to YYYYMMDD.
                final PickerEnum pe = data.otherData == null ? PickerEnum.YYYYMMDD : (PickerEnum)data.otherData;
                // The row's current text is passed as the last argument, after the listener that
                // writes the result back.
                CustomNumPickerDialog dialog = new CustomNumPickerDialog(getContext(), R.style.CustomDialog, null, pe, new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                        // Each granularity keeps only its own fields: YYYYMMDDHHMM gives
                        // year-month-day hour:minute, while MMDD gives month-day. A PickerEnum not
                        // listed here leaves the text unchanged.
                        if(pe == PickerEnum.YYYYMMDDHHMM){
                            mTimeTxt.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                        }else if(pe == PickerEnum.YYYYMMDDHH){
                            mTimeTxt.setText(year + "-" + month + "-" + day + " " + hour);
                        }else if(pe == PickerEnum.YYYYMMDD){
                            mTimeTxt.setText(year + "-" + month + "-" + day);
                        }else if(pe == PickerEnum.YYYYMM){
                            mTimeTxt.setText(year + "-" + month);
                        }else if(pe == PickerEnum.MMDDHHMM){
                            mTimeTxt.setText(month + "-" + day + " " + hour + ":" + minute);
                        }else if(pe == PickerEnum.MMDDHH){
                            mTimeTxt.setText(month + "-" + day + " " + hour);
                        }else if(pe == PickerEnum.MMDD){
                            mTimeTxt.setText(month + "-" + day);
                        }else if(pe == PickerEnum.DDHHMM){
                            mTimeTxt.setText(day + " " + hour + ":" + minute);
                        }else if(pe == PickerEnum.DDHH){
                            mTimeTxt.setText(day + " " + hour);
                        }else if(pe == PickerEnum.HHMM){
                            mTimeTxt.setText(hour + ":" + minute);
                        }else if(pe == PickerEnum.YYYY){
                            mTimeTxt.setText(year);
                        }else if(pe == PickerEnum.MM){
                            mTimeTxt.setText(month);
                        }else if(pe == PickerEnum.DD){
                            mTimeTxt.setText(day);
                        }else if(pe == PickerEnum.HH){
                            // HH and mm are separate cases: hour alone versus minute alone.
                            mTimeTxt.setText(hour);
                        }else if(pe == PickerEnum.mm){
                            mTimeTxt.setText(minute);
                        }
                    }
                }, mTimeTxt.getText().toString());
                dialog.show();
            }
        });
    }

    @Override
    protected String checkUserInputData(String content) {
        // Only presence is checked; any non-empty text passes whatever its format.
        if (TextUtils.isEmpty(content) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            content = null;
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        // Empty when nothing has been picked and no default was shown.
        return mTimeTxt.getText().toString();
    }
}
