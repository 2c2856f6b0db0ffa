/*
 * Restricts an EditText to amount text: at most intLength integer digits with no leading zero
 * unless the integer part is exactly 0, plus, when pointLength is positive, a point and at most
 * pointLength decimals. Each edit is checked by building the text it would produce and matching it
 * against the pattern compiled once in the constructor.
 */
package com.framework.lib.util.input;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>金额输入过滤</p>
 */
public class CashierInputFilter implements InputFilter {
    // 目标输入框
    private EditText mEditText;
    // 需要输入金额的正则
    private Pattern mPattern;
    // 点
    private static final String POINTER = ".";

    public CashierInputFilter(EditText et, int intLength, int pointLength) {
        mEditText = et;
        if (pointLength > 0) {
            // With intLength 6 and pointLength 2 the pattern is
            // ^(0|([1-9]\d{0,5}))(\.(\d){0,2})?$, so 123456.78 and 0. match while 0123 and 1.234
            // do not.
            mPattern = Pattern.compile("^(0|([1-9]\\d{0,"+(intLength-1)+"}))(\\.(\\d){0,"+pointLength+"})?$");
        } else {
            mPattern = Pattern.compile("^(0|([1-9]\\d{0,"+(intLength-1)+"}))?$");
        }
    }

    // source 将要插入到dest的文本
    // dest 目标文本
    // 返回插入的文本
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String blockString = source.toString();
        String destString = dest.toString();
        // source不为空
        if (!TextUtils.isEmpty(blockString)) {
            // dest为空
            if (TextUtils.isEmpty(destString)) {
                return POINTER.equals(blockString) ? "" : null;
            }
            String headString = destString.substring(0, dstart);
            // 0开头 后面在输入数据的还是0 清空
            if ("0".equals(headString) && !POINTER.equals(blockString)) {
                int tstInt = 0;
                try {
                    tstInt = Integer.valueOf(blockString);
                } catch (NumberFormatException e) {
                }
                // A zero or non-numeric insertion after a lone 0 is blocked, because a failed
                // parse leaves tstInt at 0.
                if (tstInt == 0) {
                    return "";
                }
                // With text 0 and 5 typed, the text becomes 5 and the caret sits after it, and the
                // typed insertion itself is dropped.
                mEditText.setText(blockString + destString.substring(dend));
                mEditText.setSelection(1);
                return "";
            }
            String varifyText = headString + blockString + destString.substring(dend);
            Matcher matcher = mPattern.matcher(varifyText);
            return !matcher.matches() ? "" : null;
        }
        return "";
    }

}
