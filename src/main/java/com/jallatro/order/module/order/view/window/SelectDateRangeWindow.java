/*
 * Lets the user pick a start date and an end date, each to the day, and passes both to a
 * SelectDateRangeListener when search is tapped. Each date field opens a number-picker dialog that
 * writes a "year-month-day" string back into the field, so the two TextViews are the only place
 * the chosen range is held. Showing the window with an empty start field opens the start picker at
 * once. A valid start pick with an empty end field then opens the end picker, chaining the two.
 * Search checks the pair before it calls the listener and then dismisses the window.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.R;

import java.text.ParseException;

/**
 * 选择日期时间段弹窗（精确到日）
 */

public class SelectDateRangeWindow extends BasePopupWindowV2 implements View.OnClickListener{

    /**
     * These fields show the chosen dates and also store them; search reads their text, and each
     * picker is preset with it.
     */
    private TextView mStartDateTv,mEndDateTv;
    /**
     * The focus color marks the field whose picker is open; text and hint go back to the other two
     * colors when that picker is dismissed.
     */
    private int mFocusColor,mNoFocusColor,mNoFocusHintColor;
    private SelectDateRangeListener mSelectDateRangeListener;

    public SelectDateRangeWindow(Context context, SelectDateRangeListener listener) {
        super(context);
        mSelectDateRangeListener = listener;
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_range_date_ppw;
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
    }

    @Override
    protected void initViews(){
        mStartDateTv = (TextView)findViewById(R.id.start_time_tv);
        mEndDateTv = (TextView)findViewById(R.id.end_time_tv);
    }

    @Override
    protected void initEvents(){
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        findViewById(R.id.reset_tv).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        // Setting a click listener, even a null one, makes the content area clickable, so taps on
        // it are consumed there instead of passing to the views beneath.
        findViewById(R.id.content_ll).setOnClickListener(null);
    }

    @Override
    protected void initDatas(){
        mFocusColor = findColor(R.color.blue);
        mNoFocusHintColor = findColor(R.color.gray4);
        mNoFocusColor = findColor(R.color.gray1);
    }

    /**
     * With needRest false the fields are filled from the given strings; with true they keep
     * whatever they already hold, since nothing is cleared here.
     */
    public void showViewBottom(View view, String startDate, String endDate, boolean needRest){
        if (!needRest){
            mStartDateTv.setText(startDate);
            mEndDateTv.setText(endDate);
        }
        showWindow(view);
        if (mStartDateTv!=null && TextUtils.isEmpty(mStartDateTv.getText())){
            startDateDialog();
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId==R.id.start_time_tv){//选择开始时间
            startDateDialog();
        }else if (vId==R.id.end_time_tv){//选择结束时间
            endDateDialog();
        }else if (vId==R.id.reset_tv){//重置
            mStartDateTv.setText(null);
            mEndDateTv.setText(null);
            mStartDateTv.setHintTextColor(mNoFocusHintColor);
            mEndDateTv.setHintTextColor(mNoFocusHintColor);
        }else if (vId==R.id.search_tv){//搜索
            if (mSelectDateRangeListener!=null){
                String startTime = mStartDateTv.getText().toString();
                String endTime = mEndDateTv.getText().toString();
                // A tip naming the missing date is shown when exactly one date is filled; both
                // filled, or both empty, fall through to the parse step.
                if (TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
                    T.show(getContentView().getContext(),R.string.order_time_start_tip);
                }else if (!TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)){
                    T.show(getContentView().getContext(),R.string.order_time_end_tip);
                }else {
                    try {
                        long startTimeTimestemp = TimeUtil.FORMAT_YMD.parse(startTime).getTime();
                        long endTimeTimestemp = TimeUtil.FORMAT_YMD.parse(endTime).getTime();
                        if (startTimeTimestemp > endTimeTimestemp){
                            T.show(getContentView().getContext(),R.string.order_time_start_end_tip);
                            return;
                        }
                        // This counts whole days between the dates, truncated by integer division,
                        // so 365 days apart passes and 366 is refused; the divisor 86,400,000 fits
                        // in an int.
                        long diff = Math.abs(startTimeTimestemp-endTimeTimestemp)/(1000*60*60*24);
                        if (diff > 365){//时间跨度大于1年，不允许查询
                            T.show(getContentView().getContext(),R.string.order_time_more_than_1year_tip);
                            return;
                        }
                    } catch (ParseException e) {
                        // When a date doesn't parse, both range checks are skipped and the
                        // listener below is still called with the raw strings.
                        e.printStackTrace();
                    }
                    // This is reached only when no check above returned, and the window closes
                    // after the listener runs.
                    mSelectDateRangeListener.dateRangeCallBack(startTime, endTime);
                    dismiss();
                }
            }
        }
    }

    /**
     * The picker is titled with the field's hint and preset with its current text. A picked day
     * whose timestamp is later than the current time is refused with a tip, and the field is left
     * unchanged.
     */
    private void startDateDialog(){
        CustomNumPickerDialog customNumPickerDialog = new CustomNumPickerDialog(
                getContext(), mStartDateTv.getHint().toString(), PickerEnum.YYYYMMDD, new CustomNumPickerDialog.NumPickerListener() {

            @Override
            public void timeSelectedCallBack(String year, String month, String day, String hour, String minu) {
                String time = year + "-" + month + "-" + day;
                if(TimeUtil.strToTimestamps(time) > TimeUtil.getCurrentTimeStamps()){
                    T.show(getContentView().getContext(),R.string.order_starttime_more_than_currenttime_tip);
                }else {
                    mStartDateTv.setText(time);
                    // Opens the end picker straight away when no end date exists yet, so a fresh
                    // range takes two picks without extra taps.
                    if (mEndDateTv!=null && TextUtils.isEmpty(mEndDateTv.getText())){
                        endDateDialog();
                    }
                }
            }
        },mStartDateTv.getText().toString());

        customNumPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mStartDateTv.setTextColor(mNoFocusColor);
                mStartDateTv.setHintTextColor(mNoFocusHintColor);
            }
        });
        customNumPickerDialog.show();
        // The highlight is set after show and is cleared by the dismiss listener above whenever
        // the dialog closes.
        mStartDateTv.setTextColor(mFocusColor);
        mStartDateTv.setHintTextColor(mFocusColor);
    }

    /**
     * Mirrors startDateDialog for the end field, except that a valid pick only fills the field and
     * opens nothing further.
     */
    private void endDateDialog(){
        CustomNumPickerDialog customNumPickerDialog = new CustomNumPickerDialog(
                getContext(), mEndDateTv.getHint().toString(), PickerEnum.YYYYMMDD, new CustomNumPickerDialog.NumPickerListener() {

            @Override
            public void timeSelectedCallBack(String year, String month, String day, String hour, String minu) {
                String time = year + "-" + month + "-" + day;
                if(TimeUtil.strToTimestamps(time) > TimeUtil.getCurrentTimeStamps()){
                    T.show(getContentView().getContext(),R.string.order_starttime_more_than_currenttime_tip);
                }else {
                    mEndDateTv.setText(time);
                }
            }
        },mEndDateTv.getText().toString());

        customNumPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mEndDateTv.setTextColor(mNoFocusColor);
                mEndDateTv.setHintTextColor(mNoFocusHintColor);
            }
        });
        customNumPickerDialog.show();
        mEndDateTv.setTextColor(mFocusColor);
        mEndDateTv.setHintTextColor(mFocusColor);
    }

    /**
     * Receives both strings exactly as they appear in the fields: "year-month-day" when set
     * through the pickers, or both empty when both were left blank.
     */
    public interface SelectDateRangeListener{
        void dateRangeCallBack(String startDate, String endDate);
    }
}
