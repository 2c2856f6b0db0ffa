/*
 * Edits the use count of one service, material or score item in a bottom popup that opens the soft
 * keyboard. A pay…Setting call stores the item as the field's tag, shows its current count and
 * sets an input filter. The OK click parses the text back into the tagged item's useCount and then
 * calls the listener. Because the tag decides which item the OK handler writes to, one setting
 * method has to run after construction and before OK. For material items of type 2, a text watcher
 * caps what is typed at the item's count.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.framework.lib.util.NumberOperUtils;
import com.framework.lib.util.input.CashierInputFilter;
import com.framework.template.model.other.MaterielItemV2;
import com.framework.template.model.other.ServiceItemV2;
import com.framework.template.model.score.ScoreItem;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

/**
 * des:修改数量
 * <p/>
 */

public class EditNumberWindow extends BasePopupWindowV2 implements View.OnClickListener {

    private EditText mContent;
    private FinishedEditListener mFinishedEditListener;

    public EditNumberWindow(Context context, FinishedEditListener finishedEditListener) {
        super(context);
        mFinishedEditListener = finishedEditListener;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_edit_number_ppw;
    }

    @Override
    protected void initViews() {
        mContent = (EditText) findViewById(R.id.content);
        // 自动打开软件盘
        mContent.setFocusable(true);
        mContent.requestFocus();
        autoShowInputMethod(mContent, true);
        // ADJUST_PAN shifts the window instead of resizing it, so the bottom-anchored field stays
        // above the keyboard.
        adjustInputMethod(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    public void payServiceSetting(ServiceItemV2 serviceItemV2) {
        mContent.setTag(serviceItemV2);
        mContent.setText(NumberOperUtils.formatFloatNumber(serviceItemV2.useCount));
        // Placing the cursor after the prefilled count makes typing append to it rather than
        // insert at the start.
        mContent.setSelection(mContent.getText().length());

        if (1 == serviceItemV2.unitType) {
            mContent.setFilters(new InputFilter[]{new CashierInputFilter(mContent, 4,
                    0)});
        } else {
            //设置0位小数
            mContent.setFilters(new InputFilter[]{new CashierInputFilter(mContent, 4,
                    0)});
        }
    }

    public void payMaterielSetting(MaterielItemV2 materielItemV2) {
        mContent.setTag(materielItemV2);
        mContent.setText(NumberOperUtils.formatFloatNumber(materielItemV2.useCount));
        mContent.setSelection(mContent.getText().length());

        if (1 == materielItemV2.unitType) {
            //设置2位小数
            mContent.setFilters(new InputFilter[]{new CashierInputFilter(mContent, 4,
                    2)});
        } else {
            //设置0位小数
            mContent.setFilters(new InputFilter[]{new CashierInputFilter(mContent, 4,
                    0)});
        }

        if (2 == materielItemV2.type) {
            // 输入数量不能超过物料数量
            mContent.removeTextChangedListener(mTextWatcher);
            mContent.addTextChangedListener(mTextWatcher);
        }
    }

    public void payScoreSetting(ScoreItem scoreItem) {
        mContent.setTag(scoreItem);
        mContent.setText(NumberOperUtils.formatFloatNumber(scoreItem.useCount));
        mContent.setSelection(mContent.getText().length());

        //计数设置0位小数
        mContent.setFilters(new InputFilter[]{new CashierInputFilter(mContent, 4,
                0)});
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.ok == i) {
            if (mContent != null && mFinishedEditListener != null) {
                String content = mContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    // Empty input is written back as zero.
                    content = "0";
                }
                // The tag's runtime type picks which item gets the value; an untagged field writes
                // nothing but is still cleared, and the listener is still called.
                if (mContent.getTag() instanceof ServiceItemV2) {
                    ((ServiceItemV2) mContent.getTag()).useCount = Float.valueOf(content);
                } else if (mContent.getTag() instanceof MaterielItemV2) {
                    ((MaterielItemV2) mContent.getTag()).useCount = Float.valueOf(content);
                } else if (mContent.getTag() instanceof ScoreItem) {
                    ScoreItem scoreItem = (ScoreItem) mContent.getTag();
                    // Only score items with a scoreType are capped. With revUseCount 5, entering 6
                    // shows the message and returns before dismiss, so the window stays open with
                    // the text intact.
                    if (!TextUtils.isEmpty(scoreItem.scoreType)) {
                        double inputNumber = Double.parseDouble(content);
                        if (inputNumber > scoreItem.revUseCount) {
                            show("调整的数量不能超过申请数量");
                            return;
                        }
                    }
                    ((ScoreItem) mContent.getTag()).useCount = Float.valueOf(content);
                }
                // The field is cleared once its value has been accepted.
                mContent.setText("");
                // Clearing the field above also fires the material watcher, which reads the empty
                // text as 0 and leaves it unchanged.
                mFinishedEditListener.callbackFinishEdit();
            }
        }
        // Dismiss runs for every click that gets this far, including when the field or listener is
        // null, but not after a rejected score.
        dismiss();
    }

    public interface FinishedEditListener {
        void callbackFinishEdit();
    }

    TextWatcher mTextWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cast assumes a material tag, which holds because the watcher is attached only in
            // payMaterielSetting.
            MaterielItemV2 materielItemV2 = (MaterielItemV2) mContent.getTag();
            if (materielItemV2 != null) {
                String newStr = editable.toString();
                float useCount;
                if (TextUtils.isEmpty(newStr)) {
                    useCount = 0;
                } else {
                    useCount = Float.valueOf(newStr);
                }

                // A count of 0 or less turns the cap off. With count 3 and unitType 0, typing 5
                // resets the text to "3"; with unitType 1 the count is formatted as a float
                // instead of being truncated to an int.
                if (materielItemV2.count > 0 && useCount > materielItemV2.count) {
                    // The watcher is detached during its own setText so the replacement text
                    // doesn't re-enter this method, then reattached.
                    mContent.removeTextChangedListener(mTextWatcher);
                    mContent.setText(1 == materielItemV2.unitType ? NumberOperUtils.formatFloatNumber(materielItemV2.count) : String.valueOf((int) materielItemV2.count));
                    mContent.setSelection(mContent.length());

                    mContent.addTextChangedListener(mTextWatcher);
                }
            }
        }
    };
}
