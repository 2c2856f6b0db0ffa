package com.framework.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.view.R;
import com.framework.view.calendar.bizs.calendars.DPCManager;
import com.framework.view.calendar.bizs.decors.DPDecor;
import com.framework.view.calendar.bizs.themes.DPTManager;
import com.framework.view.calendar.bizs.themes.DPTheme;
import com.framework.view.calendar.cons.DPMode;
import com.framework.view.calendar.views.DatePicker;
import com.framework.view.dialog.listener.OnDateChooseListener;
import com.framework.view.dialog.listener.OnMultDateChooseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar dialog to pick a day (or several days, or a range, by DPMode). Subclasses supply the
 * theme and the colour of the circle behind selected days.
 */
public abstract class CustomCalendarDialog extends BaseFrameworkDialog {
    private int  mInitYear, mInitMonth;
    private OnDateChooseListener mOnDateChooseListener;
    private DPMode mDPMode = DPMode.SINGLE;
    private DPTheme mDPTheme;
    private boolean mIsCancelable;
    /**
     * The last selection. The same list is given to DPCManager in initViews and is cleared and
     * refilled on every selection.
     */
    private List<String> tmp = new ArrayList<>();
    private DatePicker mDatePicker;

    public CustomCalendarDialog(Context context, OnDateChooseListener mOnDateChooseListener) {
        this(context, mOnDateChooseListener, true);
    }

    public CustomCalendarDialog(Context context, OnDateChooseListener onDateChooseListener, boolean isCancelable) {
        this(context, onDateChooseListener, isCancelable, DPMode.SINGLE);
    }

    public CustomCalendarDialog(Context context, OnDateChooseListener onDateChooseListener, boolean isCancelable, DPMode dpMode) {
        this(context, 0, 0, onDateChooseListener, isCancelable, dpMode);
    }

    /**
     * @param context
     * @param initYear     初始化年
     * @param initMonth    初始化月
     * @param onDateChooseListener
     * @param isCancelable
     * @param dpMode
     */
    public CustomCalendarDialog(Context context, int initYear, int initMonth, OnDateChooseListener onDateChooseListener,
                                   boolean isCancelable, DPMode dpMode) {
        this(context, initYear, initMonth, onDateChooseListener, isCancelable, dpMode, null);
    }

    /**
     * @param context
     * @param initYear     初始化年
     * @param initMonth    初始化月
     * @param onDateChooseListener
     * @param isCancelable
     * @param dpMode
     * @param dpTheme      主题(可在子类中进行注册): {@link #bindTheme()}
     */
    public CustomCalendarDialog(Context context, int initYear, int initMonth, OnDateChooseListener onDateChooseListener,
                                   boolean isCancelable, DPMode dpMode, DPTheme dpTheme) {
        super(context, R.style.CustomDialog);
        this.mOnDateChooseListener = onDateChooseListener;
        this.mIsCancelable = isCancelable;
        // Zero in either field means the current year and month. Calendar.MONTH counts from 0, so
        // March gives 2 + 1 = 3.
        if (initYear == 0 || initMonth == 0) {
            Calendar calendar = Calendar.getInstance();
            mInitYear = calendar.get(Calendar.YEAR);
            mInitMonth = calendar.get(Calendar.MONTH) + 1; // 从0开始到11
        } else {
            mInitYear = initYear;
            mInitMonth = initMonth;
        }
        // A null mode keeps SINGLE. A null theme leaves mDPTheme null, so initViews falls back to
        // bindTheme().
        if (dpMode != null) {
            this.mDPMode =  dpMode;
        }
        if (dpTheme != null) {
            this.mDPTheme = dpTheme;
        }
    }

    @Override
    protected int bindLayoutId() {
        // No layout resource is used; the DatePicker is built in code and set with setContentView
        // in initViews.
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The decor list and the theme are set on the shared managers before the picker is
        // created.
        DPCManager.getInstance().setDecorBG(tmp);
        DPTManager.getInstance().initCalendar(mDPTheme == null ? bindTheme() : mDPTheme);
        //初始化年月日控件
        mDatePicker = new DatePicker(getContext());
        mDatePicker.setDate(mInitYear, mInitMonth);
        mDatePicker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                // The radius is half the cell width, so a 120 px cell gets a 60 px circle.
                float r = rect.width() / 2.0f;
                paint.setColor(getSelectedBgColor());
                canvas.drawCircle(rect.centerX(), rect.centerY(), r, paint);
            }
        });
        mDatePicker.setMode(mDPMode);
        mDatePicker.setTodayDisplay(true);
        setCancelable(this.mIsCancelable);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mDatePicker, params);
    }

    @Override
    protected void initEvents() {
        // MULTIPLE and BETWEEN report a list. Any other mode reports one date.
        if (DPMode.MULTIPLE == mDPMode || DPMode.BETWEEN == mDPMode) {
            mDatePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
                @Override
                public void onDateSelected(List<String> list) {
                    tmp.clear();
                    tmp.addAll(list);
                    // The list reaches only an OnMultDateChooseListener. A plain
                    // OnDateChooseListener gets nothing, but the dialog still closes.
                    if (mOnDateChooseListener != null && mOnDateChooseListener instanceof OnMultDateChooseListener) {
                        ((OnMultDateChooseListener)mOnDateChooseListener).choosedMultipleDate(list);
                    }
                    // The dialog closes after every selection.
                    CustomCalendarDialog.this.dismiss();
                }
            });
        } else {
            mDatePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String date) {
                    tmp.clear();
                    tmp.add(date);
                    if (mOnDateChooseListener != null) {
                        mOnDateChooseListener.choosedDate(date);
                    }
                    CustomCalendarDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    protected void initDatas() {

    }

    /**
     * Called only when no theme was passed to the constructor.
     */
    protected abstract DPTheme bindTheme();
    /**
     * Fill colour of the circle drawn behind selected days.
     */
    protected abstract int getSelectedBgColor();

}
