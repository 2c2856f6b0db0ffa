/*
 * Lays out a vertical list of form children under a title row and can collapse it so that only the
 * first mMaxCount children fit in its height. The constructor reads styled attributes, then builds
 * the title row at index 0 (a title plus an optional toggle label with a compound drawable) and an
 * optional divider at index 1. Tapping the toggle flips mIsUnfold and requests layout. onMeasure
 * keeps the normal size while unfolded, and while collapsed it cuts the height to the header views
 * plus the leading children. setMaxChildViewCount changes the limit at runtime.
 */
package com.framework.form.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.form.R;

public class ShrinkFormLayout extends LinearLayout implements View.OnClickListener {

    protected String mTitleTxtContent;
    private int mPaddingLR;
    private int mMiddleLineHeight;
    private int mMiddleLineColor;
    private int mShrinkTxtColor;
    private int mShrinkTxtSize;
    private String mContentCollapseTxt;
    private String mContentUnfoldTxt;
    /**
     * Defaults to 0; onMeasure explains how small values behave.
     */
    private int mMaxCount;
    /**
     * false means collapsed; the initial value comes from formIsUnfold.
     */
    private boolean mIsUnfold;
    private int mTitleTxtColor;
    private int mTitleTxtSize;
    private int mTitleLayoutHeight;
    /**
     * Null unless both toggle labels are set; the click listener is attached only to this view.
     */
    private TextView mShrinkTv;
    private Drawable mShrinkCollapseDrawable;
    private Drawable mShrinkUnfoldDrawable;
    private int mDrawablePadding;

    public ShrinkFormLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShrinkFormLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context, attrs);
        initView(context);
    }

    private void initParams(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ShrinkFormLayout);
        // middle line is visible
        mMiddleLineHeight = typeArray.getDimensionPixelSize(R.styleable.ShrinkFormLayout_formMiddleLineHeight, 0);
        // The colour is read only when the line will be shown.
        if (mMiddleLineHeight > 0) {
            mMiddleLineColor = typeArray.getColor(R.styleable.ShrinkFormLayout_formMiddleLineColor, Color.GRAY);
        }

        // These fallback sizes are raw pixels (30, 32, 88 and later 10), not dp.
        mPaddingLR = typeArray.getDimensionPixelSize(R.styleable.ShrinkFormLayout_formPaddingLR, 30);
        mTitleTxtContent = typeArray.getString(R.styleable.ShrinkFormLayout_formTitleTxt);
        mTitleTxtColor = typeArray.getColor(R.styleable.ShrinkFormLayout_formTitleTxtColor, Color.BLACK);
        mTitleTxtSize = typeArray.getDimensionPixelSize(R.styleable.ShrinkFormLayout_formTitleTxtSize, 32);
        mTitleLayoutHeight = typeArray.getDimensionPixelSize(R.styleable.ShrinkFormLayout_formTitleLayoutHeight, 88);
        mContentUnfoldTxt = typeArray.getString(R.styleable.ShrinkFormLayout_formContentUnfoldTxt);
        mContentCollapseTxt = typeArray.getString(R.styleable.ShrinkFormLayout_formContentCollapseTxt);
        mShrinkTxtSize = typeArray.getDimensionPixelSize(R.styleable.ShrinkFormLayout_formContentTxtSize, 32);
        mShrinkTxtColor = typeArray.getColor(R.styleable.ShrinkFormLayout_formContentTxtColor, Color.BLACK);
        mMaxCount = typeArray.getInt(R.styleable.ShrinkFormLayout_formMaxNum, 0);
        mIsUnfold = typeArray.getBoolean(R.styleable.ShrinkFormLayout_formIsUnfold, false);
        mDrawablePadding = typeArray.getDimensionPixelSize(R.styleable.ShrinkFormLayout_formDrawablePadding, 10);
        // Drawables are loaded under the same condition that later creates mShrinkTv.
        if (!TextUtils.isEmpty(mContentUnfoldTxt) && !TextUtils.isEmpty(mContentCollapseTxt)) {
            mShrinkUnfoldDrawable = typeArray.getDrawable(R.styleable.ShrinkFormLayout_formSelectedBtnDrawable);
            mShrinkCollapseDrawable = typeArray.getDrawable(R.styleable.ShrinkFormLayout_formNoSelectBtnDrawable);
            // setCompoundDrawables uses each drawable's bounds as given, so the bounds are set to
            // the minimum size up front.
            mShrinkUnfoldDrawable.setBounds(0, 0, mShrinkUnfoldDrawable.getMinimumWidth(), mShrinkUnfoldDrawable.getMinimumHeight());
            mShrinkCollapseDrawable.setBounds(0, 0, mShrinkCollapseDrawable.getMinimumWidth(), mShrinkCollapseDrawable.getMinimumHeight());
        }
        // Every attribute is read before recycle, since the TypedArray must not be used
        // afterwards.
        typeArray.recycle();
    }

    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        LayoutParams params;
        // title layout
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setId(R.id.form_shrink_title_layout);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, mTitleLayoutHeight);
        titleLayout.setLayoutParams(params);
        titleLayout.setPadding(mPaddingLR, 0, mPaddingLR, 0);
        titleLayout.setOrientation(HORIZONTAL);
        // Inserting at index 0 keeps the row first, ahead of children the inflater appends after
        // the constructor returns.
        addView(titleLayout, 0);

        // title
        TextView titleTv = new TextView(context);
        // Zero width with weight 1 gives the title the remaining width, which pushes the toggle to
        // the right end.
        params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        titleTv.setLayoutParams(params);
        titleTv.setText(mTitleTxtContent);
        titleTv.setTextColor(mTitleTxtColor);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTxtSize);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.addView(titleTv);

        if (!TextUtils.isEmpty(mContentUnfoldTxt) && !TextUtils.isEmpty(mContentCollapseTxt)) {
            mShrinkTv = new TextView(context);
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mShrinkTv.setGravity(Gravity.CENTER_VERTICAL);
            mShrinkTv.setLayoutParams(params);
            mShrinkTv.setTextColor(mShrinkTxtColor);
            mShrinkTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mShrinkTxtSize);
            mShrinkTv.setText(mIsUnfold ? mContentUnfoldTxt : mContentCollapseTxt);
            mShrinkTv.setCompoundDrawablePadding(mDrawablePadding);
            mShrinkTv.setCompoundDrawables(null, null, mIsUnfold ? mShrinkUnfoldDrawable : mShrinkCollapseDrawable, null);
            mShrinkTv.setOnClickListener(this);
            titleLayout.addView(mShrinkTv);
        }

        if (mMiddleLineHeight > 0) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, mMiddleLineHeight);
            View line = new View(context);
            line.setId(R.id.form_middle_line);
            line.setBackgroundColor(mMiddleLineColor);
            line.setLayoutParams(params);
            // Index 1 places the divider right after the title row; onMeasure recognises it by its
            // id.
            addView(line, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // The label and drawable are swapped to match the new state.
        mIsUnfold = !mIsUnfold;
        mShrinkTv.setCompoundDrawables(null, null, mIsUnfold ? mShrinkUnfoldDrawable : mShrinkCollapseDrawable, null);
        mShrinkTv.setText(mIsUnfold ? mContentUnfoldTxt : mContentCollapseTxt);
        // Re-measuring is what actually shows or hides the extra children.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so each child's measured height is available; when unfolded, its result
        // is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mIsUnfold) {
            // collapsed: height covers the title layout and at most mMaxCount form children
            int height = 0;
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int viewCount = 0;
            int parentLayoutCount = getChildCount();
            for (int i = 0; i < parentLayoutCount; i++) {
                View formView= getChildAt(i);
                // Heights come from the sizes measured by super, so wrap-content and
                // match-parent children are counted correctly.
                if (R.id.form_shrink_title_layout == formView.getId() || R.id.form_middle_line == formView.getId()) {
                    // Children of this LinearLayout carry LinearLayout.LayoutParams, so their
                    // vertical margins are included.
                    LayoutParams param = (LayoutParams) formView.getLayoutParams();
                    height += formView.getMeasuredHeight() + param.bottomMargin + param.topMargin;
                } else {
                    viewCount++;
                    LayoutParams param = (LayoutParams) formView.getLayoutParams();
                    height += formView.getMeasuredHeight() + param.bottomMargin + param.topMargin;
                    // The check runs after the child is added, so the child that reaches the limit
                    // is counted, and with mMaxCount of 0 or less the first form child is still
                    // counted. Example: mMaxCount 2, header 88, divider 1, children 100, 120 and
                    // 90 with no margins gives 88 + 1 + 100 + 120 = 309.
                    if (viewCount >= mMaxCount) {
                        break;
                    }
                }
            }
            // Vertical padding is added once, after the loop.
            height += getPaddingTop() + getPaddingBottom();
            // Children past the limit stay attached but fall outside the measured height.
            setMeasuredDimension(width, height);
        }
    }

    public void setMaxChildViewCount(int max) {
        mMaxCount = max;
        // Re-measures so the new limit takes effect; it changes the height only while collapsed.
        requestLayout();
    }

}
