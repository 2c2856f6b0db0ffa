/*
 * Builds a form row with a title and a text field that is an EditText when mViewModel is 0 and a
 * plain TextView otherwise. initParams reads text, hint, colours, size, single-line flag, input
 * type, length limit and height from XML; initContentTv then places the field by mOrientation (0
 * beside the title, 1 below it), sizes it and adds it as form_content. The update, query and
 * listener methods all act on that one field and do nothing, or return false or null, while it is
 * not built, so listeners must be attached after initContentTv.
 */
package com.framework.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.R;
import com.framework.form.base.BaseTitleFormView;
import com.framework.form.listener.FormViewTextChangeListener;
import com.framework.form.listener.OnFormViewEditorActionListener;

/**
 * 类功能描述：输入表单栏
 */
public class InputFormView extends BaseTitleFormView {
    /**
     * Typed as TextView so both the editable and the read-only variant fit; only the EditText case
     * gets input types, fixed heights and cursor moves.
     */
    private TextView mContentEt;
    private String mInitContentTxt;  //内容文本
    private String mContentHint; //内容输入提示
    private int mContentHintColor; //内容输入提示颜色
    private int mContentTxtColor; //内容文本颜色
    private int mContentTxtSize; //内容文本大小
    private boolean mSingleLine; //是否单行
    private int mInputType; //输入类型
    /**
     * -1 by default, which installs no length filter.
     */
    private int mContentMaxLength; //输入最大字数
    private int mContentMaxHeight; //内容高度（单行或竖向时为固定高度，横向多行时为最小高度）

    public InputFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputFormView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParams(Context context, AttributeSet attrs) {
        super.initParams(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.InputFormView);
        mInitContentTxt = typeArray.getString(R.styleable.InputFormView_formContentTxt);
        mContentHint = typeArray.getString(R.styleable.InputFormView_formContentHint);
        mContentHintColor = typeArray.getColor(R.styleable.InputFormView_formContentHintColor, Color.GRAY);
        mContentTxtColor = typeArray.getColor(R.styleable.InputFormView_formContentTxtColor, Color.BLACK);
        mContentTxtSize = typeArray.getDimensionPixelSize(R.styleable.InputFormView_formContentTxtSize, 32);
        mSingleLine = typeArray.getBoolean(R.styleable.InputFormView_formSingleLine, false);
        mInputType = typeArray.getInt(R.styleable.InputFormView_formInputType, InputType.TYPE_CLASS_TEXT);
        mContentMaxLength = typeArray.getInt(R.styleable.InputFormView_formInputMaxLength, -1);
        // Falls back to the view's suggested minimum height when the attribute is absent.
        mContentMaxHeight = typeArray.getDimensionPixelSize(R.styleable.InputFormView_formContentMaxHeight, this.getSuggestedMinimumHeight());
        typeArray.recycle();
    }

    @Override
    protected void initContentTv(Context context) {
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal layout goes right of the title and below the top divider. Vertical layout
        // goes below the middle divider if it has a height, otherwise straight below the title.
        if (0 == mOrientation) {
            tvParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
            tvParams.addRule(RelativeLayout.BELOW, R.id.form_top_line);
        } else if (1 == mOrientation) {
            tvParams.addRule(RelativeLayout.BELOW, mMiddleLineHeight > 0 ? R.id.form_middle_line : R.id.form_title);
        }
        if (0 == mViewModel) {
            mContentEt = new EditText(context);
        } else {
            mContentEt = new TextView(context);
        }
        // Left padding is kept when there is no title text or the field is stacked under the
        // title; beside a title it is 0.
        mContentEt.setPadding((TextUtils.isEmpty(mTitleTxtContent) | 1 == mOrientation) ? mPaddingLR : 0, mPaddingT, mPaddingLR, mPaddingB);
        mContentEt.setLayoutParams(tvParams);
        mContentEt.setId(R.id.form_content);
        mContentEt.setBackgroundResource(android.R.color.transparent);
        if (!TextUtils.isEmpty(mContentHint)) {
            mContentEt.setHint(mContentHint);
        }
        // The hint colour is set even without an XML hint, so a hint added later through
        // updateContentTvHint uses it too.
        mContentEt.setHintTextColor(mContentHintColor);
        mContentEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTxtSize);
        mContentEt.setTextColor(mContentTxtColor);
        mContentEt.setGravity(Gravity.LEFT | Gravity.TOP);
        // Single line: editable fields get a fixed height of mContentMaxHeight, while read-only
        // ones cut overflow with an ellipsis at the end.
        if (mSingleLine) {
            mContentEt.setSingleLine();
            if (0 == mViewModel) {
                setInputType();
                mContentEt.setHeight(mContentMaxHeight);
            } else {
                mContentEt.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            // Read-only multi-line fields keep their natural height. Editable ones get a minimum
            // height when horizontal, so they can grow, and a fixed height when vertical.
            if (0 == mViewModel) {
                if (0 == mOrientation) {
                    mContentEt.setMinimumHeight(mContentMaxHeight);
                } else {
                    mContentEt.setHeight(mContentMaxHeight);
                }
                setInputType();
            }
        }

        // Only a positive limit installs a LengthFilter, and it replaces any filters the field
        // already had.
        if (mContentMaxLength > 0) {
            mContentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mContentMaxLength)});
        }
        if (!TextUtils.isEmpty(mInitContentTxt)) {
            mContentEt.setText(mInitContentTxt);
        }
        addView(mContentEt);
    }

    private void setInputType() {
        // A bare decimal or signed flag carries no input class, so TYPE_CLASS_NUMBER is added;
        // e.g. TYPE_NUMBER_FLAG_DECIMAL (0x2000) becomes 0x2002, a decimal number keyboard. Only
        // exact matches take these branches; a value that already combines flags with a class
        // falls to the last branch unchanged.
        if (InputType.TYPE_NUMBER_FLAG_DECIMAL == mInputType) {
            mContentEt.setInputType(mInputType | InputType.TYPE_CLASS_NUMBER);
        } else if (InputType.TYPE_NUMBER_FLAG_SIGNED == mInputType) {
            mContentEt.setInputType(mInputType | InputType.TYPE_CLASS_NUMBER);
        } else if (InputType.TYPE_CLASS_TEXT == mInputType) {
            if (mSingleLine) {
                mContentEt.setInputType(mInputType);
            } else {
                mContentEt.setInputType(mInputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
        } else {
            mContentEt.setInputType(mInputType);
        }
    }

    @Override
    public void updateContentTvTxtValue(CharSequence content, Object object) {
        if (null != mContentEt) {
            // The extra object is not used. For an EditText the cursor is moved to the end of the
            // new text so typing continues after it.
            mContentEt.setText(content);
            if (mContentEt instanceof EditText) {
                ((EditText) mContentEt).setSelection(mContentEt.getText().toString().length());
            }
        }
    }

    @Override
    public void updateContentTvTxtValue(CharSequence content) {
        updateContentTvTxtValue(content, null);
    }

    /**
     * description:更新文字颜色
     */
    public void updateContextTvTxtColor(@ColorInt int color) {
        if (null != mContentEt) {
            mContentEt.setTextColor(color);
        }
    }

    /**
     * description:更新提示语
     */
    public void updateContentTvHint(CharSequence hintContent) {
        if (null != mContentEt) {
            mContentEt.setHint(hintContent);
        }
    }

    /**
     * description:更新提示语
     */
    public void updateContentTvHint(@StringRes int hintContent) {
        updateContentTvHint(getResources().getString(hintContent));
    }

    @Override
    public boolean isEmpty() {
        // Returns false, not true, when the field was never built.
        return null == mContentEt ? false : TextUtils.isEmpty(mContentEt.getText().toString());
    }

    @Override
    public String getUserInputData() {
        // Returns the current text as a String, or null when there is no field.
        return null == mContentEt ? null : mContentEt.getText().toString();
    }

    /**
     * description:设置键盘事件监听
     */
    public void setOnFormViewEditorActionListener(final OnFormViewEditorActionListener l) {
        // Silently ignored if the field does not exist yet or the listener is null. The wrapper
        // passes this form view instead of the inner TextView, and its return value decides
        // whether the action counts as handled.
        if (null == mContentEt || null == l) return;
        mContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return l.onFormViewEditorAction(InputFormView.this, actionId, event);
            }
        });
    }

    /**
     * description:添加文字输入监听
     */
    public void addFormViewTextChangedListener(final FormViewTextChangeListener watcher) {
        // Each call adds another watcher rather than replacing one; every callback is forwarded
        // with this form view placed before the original arguments.
        if (null == mContentEt || null == watcher) return;
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                watcher.beforeFormViewTextChanged(InputFormView.this, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                watcher.onFormViewTextChanged(InputFormView.this, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                watcher.afterFormViewTextChanged(InputFormView.this, s);
            }
        });
    }
}
