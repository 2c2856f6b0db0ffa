/*
 * Renders a fee field as two stacked rows. The top row holds the title, a weighted spacer and a
 * SlideSwitch; the bottom row holds a signed decimal amount input. The switch's open and close
 * callbacks set mIsOpen, and switchBottomBox shows or hides the amount row to match. A saved
 * non-empty ShowValue pre-fills the amount and turns the switch on. On save the amount, labelled
 * in yuan, is multiplied by 100 and returned as a whole number.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.framework.lib.util.NumberOperUtils;
import com.framework.lib.util.T;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;
import com.framework.view.other.SlideSwitch;

/**
 * 收费
 */
public class CustomFeeView extends ChildLinearLayout implements SlideSwitch.SlideListener{
    /**
     * The amount row; it is GONE while the switch is off.
     */
    private LinearLayout mBottomBox;
    private EditText mEdTxt;
    /**
     * Starts false, so the amount row is hidden unless a saved value turns it on.
     */
    private boolean mIsOpen;

    public CustomFeeView(Context context, TemplateTheme theme, TemplateViewInfo info) {
        super(context, theme, info);
    }

    /**
     * 忽略传入的内边距，始终为0
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The rows set their own padding, so the outer layout is kept at zero whatever callers
        // pass.
        super.setPadding(0,0,0,0);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo info) {
        final int upDownMargin = (int) getTheme().getUpDownMarginSize();
        final int leftRightMargin = (int) getTheme().getLargeMarginSize();
        setOrientation(LinearLayout.VERTICAL);
        final LinearLayout top = createNewLinearLayout(this, 0, theme.getGravity(), theme.getMinimumHeight(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        top.setPadding(leftRightMargin, upDownMargin, leftRightMargin, upDownMargin);
        createTitleTvDefault(top);
        View emptyView = new View(context);
        // A zero-width view with weight 1 takes the free space and pushes the switch to the right
        // edge.
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        emptyView.setLayoutParams(emptyParams);
        top.addView(emptyView);
        SlideSwitch slideSwitch = new SlideSwitch(context);
        // The switch is as wide as the theme's minimum height and half as tall, e.g. 88 gives
        // 88×44.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getTheme().getMinimumHeight(),getTheme().getMinimumHeight()/2);
        params.gravity = Gravity.CENTER_VERTICAL;
        slideSwitch.setLayoutParams(params);
        slideSwitch.setShapeType(2);
        slideSwitch.setColorTheme(getTheme().getFeeSwitchBtnColor());
        slideSwitch.setSlideListener(this);
        top.addView(slideSwitch);
        createHorizontalLine(this);

        mBottomBox =  createNewLinearlayoutDefault(this);
        mBottomBox.setPadding(leftRightMargin, upDownMargin, leftRightMargin, upDownMargin);
        createTitleTvDefault(mBottomBox, "金额(元)");
        mEdTxt = createInputEtDefault(mBottomBox, getMarkedWords(), null);
        mEdTxt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        String value = "";
        if (info.attrValue != null && info.attrValue instanceof ShowValue) {
            value = ((ShowValue)info.attrValue).showContent();
        }
        // Only a non-empty saved value opens the switch and moves its knob to match.
        if (!TextUtils.isEmpty(value)) {
            mEdTxt.setText(value);
            mIsOpen = true;
            slideSwitch.setState(mIsOpen);
        }
        // Runs in both cases, so with no saved value the amount row starts hidden.
        switchBottomBox();
    }

    /**
     * 开关底部输入框
     */
    private void switchBottomBox() {
        mBottomBox.setVisibility(mIsOpen ?View.VISIBLE :View.GONE);
    }

    @Override
    protected String checkUserInputData(String inputData) {
        // Empty input on a required field shows the hint as a toast and returns null.
        if (TextUtils.isEmpty(inputData) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            return null;
        }
        return inputData;
    }

    @Override
    public String getInputDataForSave() {
        // The amount is read only when the switch is on.
        String sValue = mIsOpen ? mEdTxt.getText().toString().trim() : "";
        if (!TextUtils.isEmpty(sValue)) {
            try {
                double dValue = NumberOperUtils.stringToDouble(sValue);
                // E.g. "12.34" becomes 1234; the int cast drops any fraction left after the
                // multiplication.
                int fen = (int)NumberOperUtils.mul(dValue, 100.0);
                return Integer.toString(fen);
            } catch (Exception e) {
            }
        }
        // Reached when the switch is off, the input is empty, or parsing threw.
        return "";
    }

    @Override
    public void open() {
        // Called by SlideSwitch when it turns on; the amount row appears.
        mIsOpen = true;
        switchBottomBox();
    }

    @Override
    public void close() {
        // Turning the switch off hides the row, and the amount is then ignored on save.
        mIsOpen = false;
        switchBottomBox();
    }
}
