/*
 * Edits the score of one score item in a bottom popup that opens the keyboard, using the same tag
 * pattern as the count editor. payScoreSetting stores the item as the field's tag, shows its score
 * and limits input with a filter allowing one decimal place. The OK click then parses the text
 * into the item's score and calls the listener.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.framework.lib.util.NumberOperUtils;
import com.framework.lib.util.input.CashierInputFilter;
import com.framework.template.model.score.ScoreItem;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

/**
 * Description：修改分值
 */

public class EditScoreWindow extends BasePopupWindowV2 implements View.OnClickListener {

    private EditText mContent;
    private FinishedEditListener mFinishedEditListener;

    public EditScoreWindow(Context context, FinishedEditListener finishedEditListener) {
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
        return R.layout.order_edit_score_ppw;
    }

    @Override
    protected void initViews() {
        mContent = (EditText) findViewById(R.id.content);
        // 自动打开软件盘
        mContent.setFocusable(true);
        mContent.requestFocus();
        autoShowInputMethod(mContent, true);
        adjustInputMethod(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    public void payScoreSetting(ScoreItem scoreItem) {
        mContent.setTag(scoreItem);
        // The double score is narrowed to float only for display formatting.
        mContent.setText(NumberOperUtils.formatFloatNumber((float) scoreItem.score));
        mContent.setSelection(mContent.getText().length());

        mContent.setFilters(new InputFilter[]{new CashierInputFilter(mContent, 4,
                1)});
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.ok == i) {
            if (mContent != null && mFinishedEditListener != null) {
                String content = mContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    // Empty input is stored as a score of 0.
                    content = "0";
                }

                // Without a ScoreItem tag, as when payScoreSetting was never called, nothing is
                // written, but the field is still cleared and the listener still called.
                if (mContent.getTag() instanceof ScoreItem) {
                    ScoreItem scoreItem = (ScoreItem) mContent.getTag();
                    // With a scoreType set, the score may not exceed revScore. With revScore 10,
                    // entering 10.5 shows the message and returns, leaving the window open.
                    if (!TextUtils.isEmpty(scoreItem.scoreType)) {
                        double inputNumber = Double.parseDouble(content);
                        if (inputNumber > scoreItem.revScore) {
                            show("调整的分值不能超过申请分值");
                            return;
                        }
                    }
                    scoreItem.score = Double.valueOf(content);
                }
                // The field is cleared once its value has been accepted.
                mContent.setText("");
                mFinishedEditListener.callbackFinishEdit();
            }
        }
        // Reached after any click except the rejected input above.
        dismiss();
    }

    public interface FinishedEditListener {
        void callbackFinishEdit();
    }
}
