/*
 * A popup for entering one quantity for a material item and confirming it. initViews sets up the
 * field from the item: decimal input with a two-place filter when isFloat is set, whole numbers
 * otherwise, seven characters at most either way, and prefilled with chooseNums when it is
 * positive. showBottom opens the window and then raises the keyboard. Pressing confirm parses the
 * text, hands the number to the OnConfirmEditListener and closes the window. The listener is read
 * only at confirm time, so it can be registered before or after showing.
 */
package com.jallatro.order.module.warehouse.view;

import android.app.Activity;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.util.KeyboardUtils;
import com.framework.lib.util.NumberOperUtils;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述: 输入数量窗口
 */
public class InputCountWindow extends BasePopupWindowV2 {

    private MaterielInfo materielInfo;

    private EditText mCountEt;  //输入数量
    private TextView mComfirmTv;

    private OnConfirmEditListener mOnConfirmEditListener;

    public InputCountWindow(Activity context, MaterielInfo materielInfo) {
        super(context);
        this.materielInfo = materielInfo;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        adjustInputMethod(true);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.input_count_window_layout;
    }

    @Override
    protected void initViews() {
        mCountEt = (EditText) findViewById(R.id.count_et);
        mComfirmTv = (TextView) findViewById(R.id.confirm_tv);

        mCountEt.setFocusable(true);
        mCountEt.requestFocus();

        if (materielInfo.isFloat) {
            mCountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Filters run in array order, so EditInputFilter shapes the edit first and
            // LengthFilter(7) then caps the whole text; for example "1234.56" is the longest
            // two-decimal value that fits.
            mCountEt.setFilters(new InputFilter[]{new EditInputFilter(), new InputFilter.LengthFilter(7)});
        } else {
            mCountEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            mCountEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        }

        // A zero or negative chooseNums leaves the field empty instead of showing "0".
        if (materielInfo.chooseNums > 0) {
            mCountEt.setText(NumberOperUtils.formatDoubleNumber(materielInfo.chooseNums));
            // Puts the cursor after the prefilled number so typing appends to it.
            mCountEt.setSelection(mCountEt.getText().toString().trim().length());
        }
    }

    @Override
    protected void initEvents() {
        // A tap on the window's root view closes it without reporting a value.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // Only the back key is consumed; returning false for other keys lets them pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    isHandled = true;
                }
                return isHandled;
            }
        });

        mComfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countText = mCountEt.getText().toString().trim();
                double count;
                // An empty field is reported as 0, so the listener is still called when nothing
                // was typed; text like "12." parses to 12.0.
                if (TextUtils.isEmpty(countText)) {
                    count = 0;
                } else {
                    count = Double.valueOf(countText);
                }
                if (mOnConfirmEditListener != null) {
                    mOnConfirmEditListener.onConfirmEdit(count);
                }
                // The window closes after confirm whether or not a listener is set.
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    public void showBottom() {
        showWindow();
        // The keyboard is toggled 100 ms after showWindow, once the popup and its focused field
        // are on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.toggleSoftInput();
            }
        }, 100);
    }

    public void setOnConfirmEditListener(OnConfirmEditListener confirmEditListener) {
        mOnConfirmEditListener = confirmEditListener;
    }
    /**
     * Keeps the field a non-negative number with at most two decimal places and no value above
     * MAX_VALUE. Returning null accepts the typed text, "" rejects it, and any other value
     * replaces it.
     */
    class EditInputFilter implements InputFilter {
        Pattern p = Pattern.compile("([0-9]|\\.)*");
        public static final double MAX_VALUE = 9999999;
        public static final int POINTER_LENGTH = 2;
        private static final String POINTER = ".";

        public EditInputFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence destText;
            String sourceText = source.toString();
            String destText1 = dest.toString();

            // Deletion: removing the "1" of "1.5" (dstart 0, point at index 1) returns "0", so the
            // field becomes "0.5" rather than ".5".
            if (TextUtils.isEmpty(sourceText)) {
                //删除首位时若剩下的以小数点开头，则补0
                return dstart == 0 && destText1.indexOf(POINTER) == 1 ? "0" : "";
            } else {
                Matcher m = p.matcher(source);
                if (destText1.contains(POINTER)) {
                    //已经输入小数点的情况下，只能输入数字
                    if (!m.matches()) {
                        return "";
                    }
                    //已有小数点时不能再输入小数点
                    if (POINTER.equals(sourceText)) {
                        return "";
                    }
                    //验证小数位精度是否正确:
                    //1.获取小数点的位置
                    int index = destText1.indexOf(POINTER);
                    //2.获取小数点及其后面的位数
                    int length = destText1.trim().length() - index;
                    //3.如果小数位已达到限制,并且当前光标在小数点之后
                    if (length > POINTER_LENGTH && dstart > index) {
                        // length counts the point too. For "12.34" the point is at index 2 and
                        // length is 3, so a digit typed after the point is rejected. For "12.3"
                        // the length is 2 and the digit is accepted.
                        return "";
                    }
                } else {
                    //没有小数点的情况下，只能输入数字,小数点可以输入
                    if (!m.matches()) {
                        return "";
                    } else {
                        if (POINTER.equals(sourceText) && dstart == 0) {//小数点首位输入时前面补0
                            // Typing "." at the start of "5" inserts "0." instead, giving "0.5".
                            return "0.";
                        }

                    }
                }
                //验证输入金额的大小
                String s1 = destText1.substring(0, dstart);
                // The candidate text is built the same way for every accepted insertion. For
                // example, "12" with "." typed at the end gives "12.", which parses as 12.0 and
                // passes.
                String s2 = destText1.substring(dend, destText1.length());
                destText = s1 + sourceText + s2;

                // The candidate is the current text with the source in place of dstart..dend. Above
                // MAX_VALUE the replaced range is returned as it was, so the edit has no effect.
                double sumText;
                try {
                    sumText = Double.parseDouble(destText.toString());
                } catch (NumberFormatException e) {
                    return "";
                }
                if (sumText > MAX_VALUE) {
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        }
    }

    public interface OnConfirmEditListener {
        public void onConfirmEdit(double number);
    }

}
