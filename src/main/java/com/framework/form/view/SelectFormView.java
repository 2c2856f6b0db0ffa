/*
 * Shows a title and a clickable TextView with optional compound drawables, used to display a
 * choice made elsewhere. The selected value lives in the content view's tag while the text is only
 * its label: updateContentTvTxtValue sets both, isEmpty and getUserInputData read the tag, and
 * getUserInputTxt reads the text. After each update the bottom divider is re-anchored below
 * whichever of title or content wraps to more lines.
 */
package com.framework.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.R;
import com.framework.form.base.BaseTitleFormView;
import com.framework.form.listener.OnFormViewClickListener;

/**
 * 类功能描述：选择功能表单栏
 */
public class SelectFormView extends BaseTitleFormView {
    /**
     * Gap between the text and its drawables, 10px by default.
     */
    private int mDrawablePadding;
    /**
     * Each of the four is null when its attribute is absent, and that side is then drawn without a
     * drawable.
     */
    private Drawable mLeftDrawable;
    private Drawable mTopDrawable;
    private Drawable mRightDrawable;
    private Drawable mBottomDrawable;

    private TextView mContentTv;
    private String mInitContentTxt;  //内容文本
    private String mContentHint; //内容输入提示
    private int mContentHintColor; //内容输入提示颜色
    private int mContentTxtColor; //内容文本颜色
    private int mContentTxtSize; //内容文本大小
    private boolean mSingleLine; //是否单行

    public SelectFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParams(Context context, AttributeSet attrs) {
        super.initParams(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SelectFormView);
        mInitContentTxt = typeArray.getString(R.styleable.SelectFormView_formContentTxt);
        mDrawablePadding = typeArray.getDimensionPixelSize(R.styleable.SelectFormView_formDrawablePadding, 10);
        mLeftDrawable = typeArray.getDrawable(R.styleable.SelectFormView_formDrawableLeft);
        mRightDrawable = typeArray.getDrawable(R.styleable.SelectFormView_formDrawableRight);
        mTopDrawable = typeArray.getDrawable(R.styleable.SelectFormView_formDrawableTop);
        mBottomDrawable = typeArray.getDrawable(R.styleable.SelectFormView_formDrawableBottom);
        mContentHint = typeArray.getString(R.styleable.SelectFormView_formContentHint);
        mContentHintColor = typeArray.getColor(R.styleable.SelectFormView_formContentHintColor, Color.GRAY);
        mContentTxtColor = typeArray.getColor(R.styleable.SelectFormView_formContentTxtColor, Color.BLACK);
        mContentTxtSize = typeArray.getDimensionPixelSize(R.styleable.SelectFormView_formContentTxtSize, 32);
        mSingleLine = typeArray.getBoolean(R.styleable.SelectFormView_formSingleLine, false);
        typeArray.recycle();
    }

    @Override
    protected void initContentTv(Context context) {
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal layout goes right of the title and below the top divider; vertical layout
        // goes below the middle divider if it has a height, otherwise below the title.
        if (0 == mOrientation) {
            tvParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
            tvParams.addRule(RelativeLayout.BELOW, R.id.form_top_line);
        } else if (1 == mOrientation) {
            tvParams.addRule(RelativeLayout.BELOW, mMiddleLineHeight > 0 ? R.id.form_middle_line : R.id.form_title);
        }

        mContentTv = new TextView(context);
        mContentTv.setMinimumHeight(this.getSuggestedMinimumHeight());
        mContentTv.setGravity(Gravity.LEFT | Gravity.TOP);
        mContentTv.setPadding((TextUtils.isEmpty(mTitleTxtContent) | 1 == mOrientation) ? mPaddingLR : 0, mPaddingT, mPaddingLR, mPaddingB);
        mContentTv.setLayoutParams(tvParams);
        mContentTv.setId(R.id.form_content);
        // The hint colour is applied only together with an XML hint, so hints set later without
        // one keep the TextView's default hint colour.
        if (!TextUtils.isEmpty(mContentHint)) {
            mContentTv.setHint(mContentHint);
            mContentTv.setHintTextColor(mContentHintColor);
        }
        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTxtSize);
        mContentTv.setTextColor(mContentTxtColor);
        // Single-line content is ellipsized at the end; unless mViewModel is 1 its height is fixed
        // to the suggested minimum height, whereas multi-line content may grow past it.
        if (mSingleLine) {
            mContentTv.setSingleLine();
            mContentTv.setEllipsize(TextUtils.TruncateAt.END);
            if (1 != mViewModel) {
                mContentTv.setHeight(this.getSuggestedMinimumHeight());
            }
        } else {
            if (1 != mViewModel) {
                mContentTv.setMinimumHeight(this.getSuggestedMinimumHeight());
            }
        }

        mContentTv.setCompoundDrawablePadding(mDrawablePadding);
        // Intrinsic bounds means each drawable is shown at its own size.
        mContentTv.setCompoundDrawablesWithIntrinsicBounds(mLeftDrawable,
                mTopDrawable, mRightDrawable, mBottomDrawable);
        // Initial XML text sets only the label, not the tag, so the row still counts as empty
        // until updateContentTvTxtValue runs.
        if (!TextUtils.isEmpty(mInitContentTxt)) {
            mContentTv.setText(mInitContentTxt);
        }
        addView(mContentTv);
    }

    @Override
    public void updateContentTvTxtValue(CharSequence content, Object object) {
        if (null != mContentTv) {
            mContentTv.setText(content);
            // The tag holds the selected value; passing null marks the row empty even while text
            // is shown.
            mContentTv.setTag(object);
            // Skipped when the divider or title view is missing. The check is posted so the line
            // counts are read after the text change rather than immediately; the divider goes
            // below the title only if the title has more lines, otherwise below the content, e.g.
            // a 2-line title over 1-line content anchors it under the title.
            if (null != mBottomLine && null != mTitleTv) {
                mContentTv.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLine.getLayoutParams();
                        if (mTitleTv.getLineCount() > mContentTv.getLineCount()) {
                            params.addRule(RelativeLayout.BELOW, R.id.form_title);
                        } else {
                            params.addRule(RelativeLayout.BELOW, R.id.form_content);
                        }
                        mBottomLine.setLayoutParams(params);
                    }
                });
            }
        }
    }

    @Override
    public void updateContentTvTxtValue(CharSequence content) {
        // Uses the text itself as the tag, so non-null text marks the row filled and null text
        // marks it empty.
        updateContentTvTxtValue(content, content);
    }

    public void updateContentTvHint(CharSequence hintContent) {
        if (null != mContentTv) {
            mContentTv.setHint(hintContent);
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
        // Empty means no tag, whatever text is visible; false when the content view was never
        // built.
        return null != mContentTv && null == mContentTv.getTag();
    }

    /**
     * Returns the visible label, which can differ from the tagged value that getUserInputData
     * returns.
     */
    public String getUserInputTxt() {
        return null == mContentTv ? null : mContentTv.getText().toString();
    }

    @Override
    public Object getUserInputData() {
        return null == mContentTv ? null : mContentTv.getTag();
    }

    /**
     * description:设置点击监听
     */
    public void setOnFromViewClickListener(@Nullable final OnFormViewClickListener l) {
        // Ignored when the content view or the listener is null, so a null listener does not clear
        // an earlier one. The callback receives this form view, not the inner TextView.
        if (null != mContentTv && null != l) {
            mContentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onFormViewClick(SelectFormView.this);
                }
            });
        }

    }
}
