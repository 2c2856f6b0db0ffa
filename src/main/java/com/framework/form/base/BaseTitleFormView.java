/*
 * Builds the title part of a form row with RelativeLayout rules: an optional top line, a title
 * text with an optional red required mark, an optional middle line and an optional bottom line.
 * Each init hook overridden from the base class creates its view and chains it to the others
 * through BELOW and RIGHT_OF rules on the form_top_line, form_title, form_requird_sign and
 * form_content ids. initBottomLine reads mTitleTv, so its anchor correction after layout happens
 * only if initTitleTv has already created a title. After construction, updateIsRequired and
 * updateTitleTvTxt change the required mark and the title text.
 */
package com.framework.form.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.R;

public abstract class BaseTitleFormView extends BaseFormView {

    /**
     * Stays null when the title text is empty, because initTitleTv then builds nothing.
     */
    protected TextView mTitleTv;
    /**
     * Created only in horizontal orientation with mHasRequiredSign set, so it is null in every
     * other case.
     */
    protected TextView mRequiredSign;
    protected View mBottomLine;

    protected BaseTitleFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected BaseTitleFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * init top line
     *
     * @param context
     */
    @Override
    protected void initTopLine(Context context) {
        if (mTopLineHeight > 0) {
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, mTopLineHeight);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            View line = new View(context);
            line.setId(R.id.form_top_line);
            line.setBackgroundColor(mTopLineColor);
            line.setLayoutParams(lineParams);
            addView(line);
        }
    }

    /**
     * init title
     *
     * @param context
     */
    @Override
    protected void initTitleTv(Context context) {
        // A null or empty title skips the title, the required mark and the middle line together.
        if (!TextUtils.isEmpty(mTitleTxtContent)) {
            RelativeLayout.LayoutParams tvParams = null;
            // 0: horizontal, 1: vertical
            if (mOrientation == 0) {
                tvParams = new RelativeLayout.LayoutParams(
                        mTitleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvParams.addRule(RelativeLayout.BELOW, R.id.form_top_line);
                // The mark takes the mPaddingLR left gutter, and the title shrinks by the same
                // amount so the column keeps mTitleWidth: with mTitleWidth 200 and mPaddingLR 30,
                // the mark is 30 wide and the title 170.
                if (mHasRequiredSign) {
                    mRequiredSign = new TextView(context);
                    mRequiredSign.setText("*");
                    mRequiredSign.setTextColor(getResources().getColor(R.color.red));
                    RelativeLayout.LayoutParams signParams = new RelativeLayout.LayoutParams(
                            mPaddingLR, LayoutParams.WRAP_CONTENT);
                    signParams.addRule(RelativeLayout.BELOW, R.id.form_top_line);
                    mRequiredSign.setLayoutParams(signParams);
                    mRequiredSign.setPadding(0, mPaddingT, 0, mPaddingB);
                    mRequiredSign.setId(R.id.form_requird_sign);
                    mRequiredSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTxtSize);
                    mRequiredSign.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                    addView(mRequiredSign);
                    // INVISIBLE rather than GONE keeps the gutter occupied, so the title does not
                    // shift when the required state toggles.
                    mRequiredSign.setVisibility(mIsRequired ? View.VISIBLE : View.INVISIBLE);
                    tvParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_requird_sign);
                    tvParams.width = mTitleWidth - mPaddingLR;
                }
            } else if (1 == mOrientation) {
                // Vertical orientation gives the title the full width and never creates a required
                // mark.
                tvParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvParams.addRule(RelativeLayout.BELOW, R.id.form_top_line);
            }
            mTitleTv = new TextView(context);
            mTitleTv.setId(R.id.form_title);
            // The left padding drops to 0 when the mark exists, because the mark already fills the
            // left gutter.
            mTitleTv.setPadding(mRequiredSign != null ? 0 : mPaddingLR, mPaddingT, mTitlePaddingRight, mPaddingB);
            mTitleTv.setLayoutParams(tvParams);
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTxtSize);
            mTitleTv.setTextColor(mTitleTxtColor);
            mTitleTv.getPaint().setFakeBoldText(mTitleTxtBold);
            // Codes 0 to 3 pick top-left, top-right, center-left and center-right; any other value
            // keeps the TextView's default gravity.
            if (mTitleTxtGravity == 0) {
                mTitleTv.setGravity(Gravity.TOP | Gravity.LEFT);
            } else if (1 == mTitleTxtGravity) {
                mTitleTv.setGravity(Gravity.TOP | Gravity.RIGHT);
            } else if (2 == mTitleTxtGravity) {
                mTitleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (3 == mTitleTxtGravity) {
                mTitleTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            mTitleTv.setText(mTitleTxtContent);
            addView(mTitleTv);

            // The middle line exists only in vertical orientation and sits directly under the
            // title.
            if (1 == mOrientation && mMiddleLineHeight > 0) {
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, mMiddleLineHeight);
                lineParams.addRule(RelativeLayout.BELOW, R.id.form_title);
                View line = new View(context);
                line.setId(R.id.form_middle_line);
                line.setBackgroundColor(mMiddleLineColor);
                line.setLayoutParams(lineParams);
                addView(line);
            }
        }
    }

    /**
     * init bottom line
     *
     * @param context
     */
    @Override
    protected void initBottomLine(Context context) {
        if (mBottomLineHeight > 0) {
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, mBottomLineHeight);
            // The title's line count is only known after layout, so the anchor choice is posted to
            // run later on the UI thread.
            if (mTitleTv != null) {
                mTitleTv.post(new Runnable() {
                    @Override
                    public void run() {
                        // A wrapped title (more than one line) anchors the line under the title;
                        // otherwise it stays under the content.
                        if (mTitleTv.getLineCount() > 1) {
                            lineParams.addRule(RelativeLayout.BELOW, R.id.form_title);
                        } else {
                            lineParams.addRule(RelativeLayout.BELOW, R.id.form_content);
                        }
                        // mBottomLine has been assigned by the time this runs, since the posted
                        // runnable executes after this method returns.
                        mBottomLine.setLayoutParams(lineParams);
                    }
                });
            }
            // This anchor applies until the posted runnable runs; calling addRule(BELOW) on the
            // same params object there replaces it.
            lineParams.addRule(RelativeLayout.BELOW, R.id.form_content);
            mBottomLine = new View(context);
            mBottomLine.setId(R.id.form_bottom_line);
            mBottomLine.setBackgroundColor(mBottomLineColor);
            mBottomLine.setLayoutParams(lineParams);
            addView(mBottomLine);
        }
    }

    @Override
    public void updateIsRequired(boolean isRequired) {
        super.updateIsRequired(isRequired);
        // The mark is toggled only when the row was configured to have one.
        if (mHasRequiredSign) {
            updateRequiredSign();
        }
    }

    protected void updateRequiredSign() {
        // The null check covers vertical orientation and empty titles, where no mark was created.
        if (mRequiredSign != null) {
            mRequiredSign.setVisibility(mIsRequired ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateTitleTvTxt(CharSequence content) {
        // With no title view, the new text is silently dropped.
        if (mTitleTv != null) {
            mTitleTv.setText(content);
        }
    }



}
