/*
 * Bottom popup for picking a start and an end date with two calendar dialogs, both of which report
 * to choosedDate. The index field records which text field the next picked date fills; the tap
 * that opened the dialog sets it. Confirm requires both dates and passes them to the submit
 * listener. The all button clears everything and reports two empty strings.
 */
package com.jallatro.base.view.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.TimeUtils;
import com.framework.view.dialog.CustomCalendarDialog;
import com.framework.view.dialog.listener.OnDateChooseListener;
import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.view.calender.CalendarTheme;
import com.jallatro.base.view.calender.JallatroCalendarDialog;

//选择范围日期弹窗
public class ChooseRangeDatePopupWindow extends BasePopupWindowV2 implements View.OnClickListener, OnDateChooseListener {
    private CustomCalendarDialog mCanlendarStartDialog;
    private CustomCalendarDialog mCanlendarEndDialog;
    private TextView startTime;
    private TextView endTime;
    private onSubmitClickListener mOnSubmitClickListener;
    /**
     * 1 selects the start field and 2 the end field; it starts at 1.
     */
    private int index = 1;//区分
    private String startDate;
    private String endDate;

    public ChooseRangeDatePopupWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_range_date_popup;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
    }

    @Override
    protected void initViews() {
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
    }

    @Override
    protected void initEvents() {
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.all).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Both dialogs get this popup as their listener, so choosedDate can tell them apart only
        // through index.
        mCanlendarStartDialog = new JallatroCalendarDialog(getContext(), 0, 0, this, true, null, new CalendarTheme());
        mCanlendarEndDialog = new JallatroCalendarDialog(getContext(), 0, 0, this, true, null, new CalendarTheme());
    }

    /**
     * 设置选择监听
     *
     * @param l
     */
    public void setOnSubmitClickListener(onSubmitClickListener l) {
        mOnSubmitClickListener = l;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.start_time) {
            index = 1;
            mCanlendarStartDialog.show();

        } else if (i == R.id.end_time) {
            index = 2;
            mCanlendarEndDialog.show();

        } else if (i == R.id.ok) {
            // The start date is checked first, so when both dates are missing only the start
            // prompt appears.
            if (TextUtils.isEmpty(startDate)) {
                show("请选择开始时间");
            } else if (TextUtils.isEmpty(endDate)) {
                show("请选择结束时间");
            } else {
                dismiss();
                if (mOnSubmitClickListener != null) {
                    mOnSubmitClickListener.onClick(startDate, endDate);
                }
            }

        } else if (i == R.id.all) {
            // reset also empties the stored dates, so a later confirm without new picks is
            // refused.
            reset();
            dismiss();
            if (mOnSubmitClickListener != null) {
                // In this case the listener receives empty strings, not null.
                mOnSubmitClickListener.onClick("", "");
            }

        }
    }

    /**
     * Clears both dates and their labels and replaces both calendar dialogs with new instances
     * built as in initDatas. It touches the text views, so it must be called after initViews has
     * run.
     */
    public void reset() {
        startDate = "";
        startTime.setText(startDate);
        endDate = "";
        endTime.setText(endDate);

        mCanlendarStartDialog = new JallatroCalendarDialog(getContext(), 0, 0, this, true, null, new CalendarTheme());
        mCanlendarEndDialog = new JallatroCalendarDialog(getContext(), 0, 0, this, true, null, new CalendarTheme());
    }


    //选择日历时间监听
    @Override
    public void choosedDate(String data) {
        // Converts the picked date from the pattern yyyy-M-d to yyyy-MM-dd, so a single-digit
        // month or day gains a leading zero. The same string is stored and displayed.
        String formatDate = TimeUtils.getFormatTimeStr(data, "yyyy-M-d", "yyyy-MM-dd");
        if (index == 1) {
            startDate = formatDate;
            startTime.setText(formatDate);
        } else if (index == 2) {
            endDate = formatDate;
            endTime.setText(formatDate);
        }
    }

    /**
     * Called on confirm with both formatted dates, or on the all button with two empty strings.
     */
    public interface onSubmitClickListener {
        void onClick(String startDate, String endDate);
    }
}
