/*
 * Implements a single-choice form field: options come from a string-array attribute, each shown as
 * a TextView with a selected or unselected compound drawable. The index of the chosen option is
 * kept in mHasCheckId and doubles as each option view's id, which is how a click is mapped back to
 * its option. The first option starts selected, taps in mode 0 move the selection and notify an
 * optional listener, and upDateChooseById changes it from code. Text-based updates are not
 * supported, and the chosen index is the field's value.
 */
package com.framework.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.R;
import com.framework.form.base.BaseTitleFormView;
import com.framework.form.listener.OnFormViewCheckListener;
import com.framework.view.layout.FlowLayout;

/**
 * 功能：枚举选择，多选一
 */

public class EnumFormView extends BaseTitleFormView implements View.OnClickListener {

    /**
     * A FlowLayout that wraps the options in horizontal orientation, otherwise a vertical
     * LinearLayout.
     */
    private ViewGroup mOptionContentLayout;
    private CharSequence[] mOptionList;
    /**
     * mHasCheckId is the index of the selected option, which is also the view id of its TextView.
     */
    private int mContentTxtSize, mContentTxtColor, mHasCheckId, mBetweenOptionsMargin, mBtnTxtBetweenPadding;
    private Drawable mSelectedBtnDrawable, mNoSelectBtnDrawable;
    private OnFormViewCheckListener mOnFromViewCheckListener;

    public EnumFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnumFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParams(Context context, AttributeSet attrs) {
        super.initParams(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.EnumFormView);
        // Pixel defaults: text size 32, and 10 for both the gap between options and the gap
        // between icon and text.
        mContentTxtColor = typeArray.getColor(R.styleable.EnumFormView_formContentTxtColor, Color.BLACK);
        mContentTxtSize = typeArray.getDimensionPixelSize(R.styleable.EnumFormView_formContentTxtSize, 32);
        mBetweenOptionsMargin = typeArray.getDimensionPixelSize(R.styleable.EnumFormView_formContentInnerBetweenMargin, 10);
        mBtnTxtBetweenPadding = typeArray.getDimensionPixelSize(R.styleable.EnumFormView_formBtnTxtBetweenPadding, 10);
        int selectedId = typeArray.getResourceId(R.styleable.EnumFormView_formSelectedBtnDrawable, 0);
        // The drawables are loaded only when the attribute is set; otherwise they stay null and
        // the options show no icon. Bounds are set because setCompoundDrawables uses them.
        if (selectedId > 0) {
            mSelectedBtnDrawable = ContextCompat.getDrawable(getContext(), selectedId);
            mSelectedBtnDrawable.setBounds(0, 0, mSelectedBtnDrawable.getMinimumWidth(), mSelectedBtnDrawable.getMinimumHeight());
        }
        int notSelectId = typeArray.getResourceId(R.styleable.EnumFormView_formNoSelectBtnDrawable, 0);
        if (notSelectId > 0) {
            mNoSelectBtnDrawable = ContextCompat.getDrawable(getContext(), notSelectId);
            mNoSelectBtnDrawable.setBounds(0, 0, mNoSelectBtnDrawable.getMinimumWidth(), mNoSelectBtnDrawable.getMinimumHeight());
        }
        int arrId = typeArray.getResourceId(R.styleable.EnumFormView_formOptions, 0);
        if (arrId > 0) {
            mOptionList = getResources().getTextArray(arrId);
        }
        typeArray.recycle();
    }

    @Override
    protected void initContentTv(Context context) {
        if (mOrientation == LinearLayout.HORIZONTAL) {
            mOptionContentLayout = new FlowLayout(context);
        } else {
            mOptionContentLayout = new LinearLayout(context);
            ((LinearLayout) mOptionContentLayout).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) mOptionContentLayout).setGravity(Gravity.CENTER_VERTICAL);
        }
        mOptionContentLayout.setMinimumHeight(getSuggestedMinimumHeight());
        mOptionContentLayout.setId(R.id.form_content);
        RelativeLayout.LayoutParams optionRgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionRgParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
        mOptionContentLayout.setLayoutParams(optionRgParams);
        // Left padding is added only when there is no title, so with a title the options sit
        // directly beside it.
        mOptionContentLayout.setPadding(TextUtils.isEmpty(mTitleTxtContent) ? mPaddingLR : 0, mPaddingT, mPaddingLR, mPaddingB);
        addView(mOptionContentLayout);
        if (mOptionList != null && mOptionList.length > 0) {
            for (int i = 0; i < mOptionList.length; i++) {
                TextView itemRb = new TextView(context);
                // The loop index becomes the view id, and onClick reads it back as the option
                // index.
                itemRb.setId(i);
                ViewGroup.MarginLayoutParams itemParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (mOrientation == LinearLayout.HORIZONTAL) {
                    // Horizontal options get a right margin to separate them within the flow
                    // layout.
                    itemParams.rightMargin = mBetweenOptionsMargin;
                }
                // The first option is drawn selected, matching the initial mHasCheckId of 0.
                if (i != 0) {
                    itemRb.setCompoundDrawables(mNoSelectBtnDrawable, null, null, null);
                } else {
                    itemRb.setCompoundDrawables(mSelectedBtnDrawable, null, null, null);
                    mHasCheckId = i;
                }
                itemRb.setCompoundDrawablePadding(mBtnTxtBetweenPadding);
                itemRb.setLayoutParams(itemParams);
                itemRb.setPadding(0, 0, 0, 0);
                itemRb.setText(mOptionList[i]);
                itemRb.setTextColor(mContentTxtColor);
                itemRb.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTxtSize);
                mOptionContentLayout.addView(itemRb);
                // Only mode 0 accepts taps; other modes just display the preset selection.
                if (mViewModel == 0) itemRb.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mOptionContentLayout != null) {
            int index = v.getId();
            // Tapping the selected option does nothing. For example, with 0 selected, tapping id 2
            // sets 2, redraws the icons and calls the listener with 2.
            if (index != mHasCheckId) {
                mHasCheckId = index;
                updateChoosed(index);
                if (mOnFromViewCheckListener != null) mOnFromViewCheckListener.onFormViewCheck(this, index);
            }
        }
    }

    /**
     * Redraws every child, casting each to TextView, so the container must hold only option views.
     */
    private void updateChoosed(int index) {
        int count = mOptionContentLayout.getChildCount();
        TextView itemView;
        for (int i = 0; i < count; i++) {
            itemView = (TextView) mOptionContentLayout.getChildAt(i);
            itemView.setCompoundDrawables(i == index ? mSelectedBtnDrawable : mNoSelectBtnDrawable, null, null, null);
        }
    }

    /**
     * Both text updates are no-ops; the selection is changed with upDateChooseById.
     */
    @Override
    public void updateContentTvTxtValue(CharSequence content, Object data) {

    }

    @Override
    public void updateContentTvTxtValue(CharSequence content) {

    }

    @Override
    public boolean isEmpty() {
        // Always reports a value, since the field always has a selected index.
        return false;
    }

    @Override
    public Integer getUserInputData() {
        // The zero-based option index, 0 until something else is chosen.
        return mHasCheckId;
    }


    /**
     * 设置选择监听
     *
     * @param onFromViewCheckListener 监听器
     */
    public void setOnFromViewCheckListener(@Nullable OnFormViewCheckListener onFromViewCheckListener) {
        // Passing null removes the listener, and later taps then notify nothing.
        mOnFromViewCheckListener = onFromViewCheckListener;
    }

    /**
     * 如果初始化的时候，用户的默认选择的返回接口返回的Id不在用户选项中，可使用此方法进行重新赋值
     *
     * @param id 用户选择的id
     */
    public void upDateChooseById(int id) {
        // Negative ids and ids at or past the option count are ignored. The check listener is not
        // called from here.
        if (mOptionList != null && id >= 0 && id < mOptionList.length) {
            mHasCheckId = id;
            updateChoosed(mHasCheckId);
        }
    }
}
