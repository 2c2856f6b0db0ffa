package com.framework.view.picker.num;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.framework.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks a date and/or time on number wheels, the parts PickerEnum names, starting from initTime
 * (its numbers in order, e.g. "2024-03-05" or "00 00") or now. OK gives the parts to the
 * listener: the year in four digits, the others in two; parts not asked for come as "".
 */
public class CustomNumPickerDialog extends Dialog implements View.OnClickListener {

    public interface NumPickerListener {
        void timeSelectedCallBack(String year, String month, String day, String hour, String minute);
    }

    private final String mTitle;
    private final PickerEnum mType;
    private final NumPickerListener mListener;
    private final String mInitTime;
    private NumPicker mYear;
    private NumPicker mMonth;
    private NumPicker mDay;
    private NumPicker mHour;
    private NumPicker mMinute;
    private Integer mInitDay;
    private Integer mInitHour;

    public CustomNumPickerDialog(Context context, String title, PickerEnum type, NumPickerListener listener) {
        this(context, title, type, listener, null);
    }

    public CustomNumPickerDialog(Context context, String title, PickerEnum type, NumPickerListener listener, String initTime) {
        this(context, R.style.CustomDialog, title, type, listener, initTime);
    }

    public CustomNumPickerDialog(Context context, int theme, String title, PickerEnum type, NumPickerListener listener) {
        this(context, theme, title, type, listener, null);
    }

    public CustomNumPickerDialog(Context context, int theme, String title, PickerEnum type, NumPickerListener listener, String initTime) {
        super(context, theme);
        mTitle = title;
        mType = type == null ? PickerEnum.YYYYMMDD : type;
        mListener = listener;
        mInitTime = initTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = new TextView(context);
            title.setId(R.id.title_tv);
            title.setText(mTitle);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 24);
            root.addView(title);
        }
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);

        Calendar now = Calendar.getInstance();
        List<Integer> init = numbers(mInitTime);
        int i = 0;
        if (mType.year) {
            mYear = add(wheels, 1900, 2100, pick(init, i++, now.get(Calendar.YEAR)), "%04d");
        }
        if (mType.month) {
            mMonth = add(wheels, 1, 12, pick(init, i++, now.get(Calendar.MONTH) + 1), "%02d");
        }
        if (mType.day) {
            boolean calendarDay = mType.month;
            int day = pick(init, i++, calendarDay ? now.get(Calendar.DAY_OF_MONTH) : 0);
            mDay = add(wheels, calendarDay ? 1 : 0, calendarDay ? 31 : 99, mInitDay != null ? mInitDay : day, "%02d");
        }
        if (mType.hour) {
            int hour = pick(init, i++, now.get(Calendar.HOUR_OF_DAY));
            mHour = add(wheels, 0, 23, mInitHour != null ? mInitHour : hour, "%02d");
        }
        if (mType.minute) {
            mMinute = add(wheels, 0, 59, pick(init, i, now.get(Calendar.MINUTE)), "%02d");
        }
        if (mYear != null || mMonth != null) {
            NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fitDays();
                }
            };
            if (mYear != null) {
                mYear.picker.setOnValueChangedListener(fixDays);
            }
            if (mMonth != null) {
                mMonth.picker.setOnValueChangedListener(fixDays);
            }
            fitDays();
        }

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(R.id.LButton);
        cancel.setText(R.string.framework_edit_cancel);
        cancel.setOnClickListener(this);
        Button ok = new Button(context);
        ok.setId(R.id.RButton);
        ok.setText(R.string.framework_picker_ok);
        ok.setOnClickListener(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * The day the wheel starts at (before the dialog first shows).
     */
    public void setDay(int day) {
        mInitDay = day;
        if (mDay != null) {
            mDay.picker.setValue(day);
        }
    }

    /**
     * The hour the wheel starts at (before the dialog first shows).
     */
    public void setHour(int hour) {
        mInitHour = hour;
        if (mHour != null) {
            mHour.picker.setValue(hour);
        }
    }

    /** The day wheel ends at the chosen month's last day. */
    private void fitDays() {
        if (mDay == null || mMonth == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear != null ? mYear.picker.getValue() : calendar.get(Calendar.YEAR), mMonth.picker.getValue() - 1, 1);
        mDay.picker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static List<Integer> numbers(String text) {
        List<Integer> out = new ArrayList<>();
        if (text != null) {
            for (String part : text.split("\\D+")) {
                if (!part.isEmpty()) {
                    try {
                        out.add(Integer.parseInt(part));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return out;
    }

    private static int pick(List<Integer> init, int index, int fallback) {
        return index < init.size() ? init.get(index) : fallback;
    }

    private NumPicker add(LinearLayout box, int min, int max, int value, String format) {
        NumPicker np = new NumPicker(getContext(), min, max, Math.max(min, Math.min(max, value)), format);
        box.addView(np.picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return np;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.RButton && mListener != null) {
            mListener.timeSelectedCallBack(text(mYear), text(mMonth), text(mDay), text(mHour), text(mMinute));
        }
        dismiss();
    }

    private static String text(NumPicker np) {
        return np == null ? "" : String.format(np.format, np.picker.getValue());
    }

    /** One wheel and how its value is written. */
    private static final class NumPicker {
        final NumberPicker picker;
        final String format;

        NumPicker(Context context, int min, int max, int value, final String format) {
            this.format = format;
            picker = new NumberPicker(context);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int v) {
                    return String.format(format, v);
                }
            });
        }
    }
}
