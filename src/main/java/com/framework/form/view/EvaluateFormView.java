/*
 * Shows a title plus a star RatingBar as one form row and reports the chosen rating as a Float.
 * initParams reads the step, star count, starting rating and star height from XML and creates the
 * bar, and initContentTv later sizes, configures and adds it, so the bar must exist before
 * initContentTv runs. When mViewModel is 0 the bar is editable and forwards changes to the form
 * listener; any other value makes it a read-only indicator.
 */
package com.framework.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.framework.form.R;
import com.framework.form.base.BaseTitleFormView;
import com.framework.form.listener.OnFormViewRatingBarChangeListener;
import com.framework.lib.util.NumberOperUtils;

/**
 * 类功能描述：评价表单栏
 */
public class EvaluateFormView extends BaseTitleFormView {
    /**
     * Created in initParams with this view's own XML attributes, so RatingBar attributes written
     * on this view also reach the bar.
     */
    private RatingBar mRatingBar;
    private float mStepSize; //显示精度(评分只能是step的整倍数)
    private int mNumStart; //总星数
    private float mDefaultRating; //初始选中值
    private int mDrawableHeight; //星大小

    /**
     * Set through setOnFormViewRatingBarChangeListener; while it is null, rating changes are
     * simply not reported.
     */
    private OnFormViewRatingBarChangeListener mOnRatingBarChangeListener;

    public EvaluateFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateFormView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParams(Context context, AttributeSet attrs) {
        super.initParams(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.EvaluateFromView);
        // Defaults when an attribute is absent: step 1, five stars, starting rating 5 and a 32px
        // star height.
        mStepSize = typeArray.getFloat(R.styleable.EvaluateFromView_formStepSize, 1.0f);
        mNumStart = typeArray.getInt(R.styleable.EvaluateFromView_formNumStart, 5);
        mDefaultRating = typeArray.getFloat(R.styleable.EvaluateFromView_formDefaultValue, 5f);
        mDrawableHeight = typeArray.getDimensionPixelSize(R.styleable.EvaluateFromView_formDrawableHeight, 32);
        typeArray.recycle();
        mRatingBar = new RatingBar(context, attrs);
    }

    @Override
    protected void initContentTv(Context context) {
        // Row height is the star height plus both vertical paddings, and the same paddings are
        // applied to the bar below, so the stars get exactly mDrawableHeight; e.g. 10 + 32 + 10
        // gives a 52px bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mPaddingT + mDrawableHeight + mPaddingB);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The bar sits to the right of the title, so it needs its own left margin only when no
        // title text is shown.
        params.leftMargin = TextUtils.isEmpty(mTitleTxtContent) ? mPaddingLR : 0;
        params.rightMargin = mPaddingLR;
        mRatingBar.setLayoutParams(params);
        mRatingBar.setPadding(0, mPaddingT, 0, mPaddingB);
        mRatingBar.setId(R.id.form_content);

        mRatingBar.setNumStars(mNumStart);
        mRatingBar.setStepSize(mStepSize);
        mRatingBar.setRating(mDefaultRating);
        mRatingBar.setIsIndicator(0 != mViewModel);
        addView(mRatingBar);
        if (0 == mViewModel) {
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A zero rating is pushed back to one step instead of being reported, so the
                    // outside listener is never handed 0 from this branch.
                    if (0.0f == rating) {
                        //评分不能为0，回到最小刻度
                        mRatingBar.setRating(mStepSize);
                    } else {
                        if (null != mOnRatingBarChangeListener) {
                            mOnRatingBarChangeListener.onFormViewRatingChanged(EvaluateFormView.this, rating, fromUser);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initBottomLine(Context context) {
        // A height of 0 or less means no divider at all. The line is anchored below the title, not
        // below the bar.
        if (mBottomLineHeight > 0) {
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBottomLineHeight);
            lineParams.addRule(RelativeLayout.BELOW, R.id.form_title);
            View lineView = new View(context);
            lineView.setId(R.id.form_bottom_line);
            lineView.setBackgroundColor(mBottomLineColor);
            lineView.setLayoutParams(lineParams);
            addView(lineView);
        }
    }

    @Override
    public void updateContentTvTxtValue(CharSequence content, Object object) {
        // Empty text leaves the current rating unchanged, and the extra object is not used.
        if (null != mRatingBar && !TextUtils.isEmpty(content)) {
            float val = NumberOperUtils.stringToFloat(content.toString());
            mRatingBar.setRating(val);
        }
    }

    @Override
    public void updateContentTvTxtValue(CharSequence content) {
        updateContentTvTxtValue(content, null);
    }

    @Override
    public boolean isEmpty() {
        // True only when the bar reads exactly 0; false when the bar was never built.
        return null != mRatingBar && 0.0f == mRatingBar.getRating();
    }

    @Override
    public Float getUserInputData() {
        // Falls back to 0 instead of null when there is no bar, so the result is never null.
        return null == mRatingBar ? 0.0f : mRatingBar.getRating();
    }

    /**
     * description:设置表单栏内容改变监听
     */
    public void setOnFormViewRatingBarChangeListener(OnFormViewRatingBarChangeListener l) {
        mOnRatingBarChangeListener = l;
    }
}
