/*
 * Provides a form row with a title and a numeric stepper: an optional minus icon, a text field and
 * an optional plus icon, all inside one horizontal container. initParams reads the step, default,
 * bounds, icons and text style from XML attributes, and initContentTv builds the views from those
 * fields, so it relies on initParams having run first. Every value that comes from typing, the
 * plus or minus icons, or updateContentTvTxtValue is clamped into the min to max range. Changes
 * reach the single OnFormViewValueChangeListener, and mIsStepping keeps a click from being
 * reported twice.
 */
package com.framework.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.R;
import com.framework.form.base.BaseTitleFormView;
import com.framework.form.listener.OnFormViewValueChangeListener;
import com.framework.form.model.ViewModelType;
import com.framework.lib.util.NumberOperUtils;

public class AddSubFormView extends BaseTitleFormView implements View.OnClickListener
{
	private String mInitContentTxt;
	private Drawable mAddDrawable;
	private Drawable mSubDrawable;
	private Drawable mAddSubBgDrawable;
	/**
	 * Android InputType flags for the field; it defaults to the number class.
	 */
	private int mInputType;
	/**
	 * Amount added or taken away per icon click; defaults to 1.
	 */
	private float mStepSize;
	private float mDefaultValue;
	private float mMaxValue;
	/**
	 * Defaults to -Float.MAX_VALUE rather than Float.MIN_VALUE, because the latter is the smallest
	 * positive float and would block negative values.
	 */
	private float mMinValue;
	private int mContentTxtColor;
	private int mContentTxtSize;

	/**
	 * Becomes an EditText in WRITABLE mode and a plain TextView otherwise, so the code casts it to
	 * EditText only in editable paths.
	 */
	private TextView mContentEt;
	private OnFormViewValueChangeListener mOnValueChangeListener;
	/**
	 * True only around onClick's setText, so the text watcher skips its own notification and
	 * onClick reports the value once.
	 */
	private boolean mIsStepping;

	public AddSubFormView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AddSubFormView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void initParams(Context context, AttributeSet attrs)
	{
		super.initParams(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.AddSubFormView);
		mInitContentTxt = typeArray.getString(R.styleable.AddSubFormView_formContentTxt);
		mAddDrawable = typeArray.getDrawable(R.styleable.AddSubFormView_formAddIcon);
		mSubDrawable = typeArray.getDrawable(R.styleable.AddSubFormView_formSubIcon);
		mAddSubBgDrawable = typeArray.getDrawable(R.styleable.AddSubFormView_formAddSubBackgroud);

		mInputType = typeArray.getInt(R.styleable.AddSubFormView_formAddSubInputType, InputType.TYPE_CLASS_NUMBER);
		mStepSize = typeArray.getFloat(R.styleable.AddSubFormView_formAddSubStepSize, 1.f);
		mDefaultValue = typeArray.getFloat(R.styleable.AddSubFormView_formDefaultValue, 1.f);
		mMaxValue = typeArray.getFloat(R.styleable.AddSubFormView_formMaxValue, Float.MAX_VALUE);
		// Neither attribute lookup checks that min is below max.
		mMinValue = typeArray.getFloat(R.styleable.AddSubFormView_formMinValue, -Float.MAX_VALUE);

		mContentTxtColor = typeArray.getColor(R.styleable.AddSubFormView_formContentTxtColor, 0xFF000000);
		mContentTxtSize = typeArray.getDimensionPixelSize(R.styleable.AddSubFormView_formContentTxtSize, 32);

		typeArray.recycle();
	}

	@Override
	protected void initContentTv(Context context)
	{
		LinearLayout contentLL = new LinearLayout(context);
		contentLL.setId(R.id.form_content);
		contentLL.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams contentLayParams = null;
		// With no background, the container fills the width to the right of the title; with one,
		// it takes the background's minimum width and sits at the right edge.
		if (null == mAddSubBgDrawable)
		{
			contentLayParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			contentLayParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
			contentLayParams.addRule(RelativeLayout.CENTER_VERTICAL);
		} else
		{
			contentLayParams = new RelativeLayout.LayoutParams(mAddSubBgDrawable.getMinimumWidth(),
					getSuggestedMinimumHeight() - mPaddingLR);
			contentLayParams.addRule(RelativeLayout.CENTER_VERTICAL);
			contentLayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentLayParams.rightMargin = mPaddingLR;
			contentLayParams.topMargin = mPaddingLR / 2;
			contentLayParams.bottomMargin = mPaddingLR / 2;

			contentLL.setGravity(Gravity.CENTER);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				contentLL.setBackground(mAddSubBgDrawable);
			} else
			{
				contentLL.setBackgroundDrawable(mAddSubBgDrawable);
			}
		}

		contentLL.setLayoutParams(contentLayParams);
		addView(contentLL);

		if (null != mSubDrawable)
		{
			ImageView subImageView = new ImageView(context);
			subImageView.setId(R.id.form_sub);
			LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(mSubDrawable.getMinimumWidth()
					, LayoutParams.MATCH_PARENT);
			subImageView.setImageDrawable(mSubDrawable);
			subImageView.setLayoutParams(subParams);

			contentLL.addView(subImageView);
			// Clicks go to onClick, which tells the icons apart by the form_sub and form_add ids.
			subImageView.setOnClickListener(this);
		}

		if (mViewModel == ViewModelType.WRITABLE)
		{
			mContentEt = new EditText(context);
		} else
		{
			mContentEt = new TextView(context);
		}


		LinearLayout.LayoutParams contentParams = null;

		if (null != mAddSubBgDrawable)
		{
			// Leaves room for two icons as wide as the minus icon, so a background 300 wide with a
			// 60-wide minus icon leaves 180 for the text; with no minus icon the field takes the
			// full background width.
			contentParams = new LinearLayout.LayoutParams(mAddSubBgDrawable.getMinimumWidth() - (null == mSubDrawable ? 0 : mSubDrawable.getMinimumWidth() * 2), LayoutParams.MATCH_PARENT);
		} else
		{
			contentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}

		mContentEt.setLayoutParams(contentParams);
		mContentEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTxtSize);
		mContentEt.setTextColor(mContentTxtColor);
		// Must run after mContentEt exists, because it applies the input type to that view.
		setInputType();
		// Shows the default value first; the call below replaces it only when an initial text was
		// given.
		mContentEt.setText(NumberOperUtils.formatFloatNumber(mDefaultValue));
		mContentEt.setBackgroundResource(android.R.color.transparent);
		mContentEt.setGravity(Gravity.CENTER);
		mContentEt.setPadding(0, 0, 0, 0);
		contentLL.addView(mContentEt);
		if (null != mAddDrawable)
		{
			ImageView addImageView = new ImageView(context);
			addImageView.setId(R.id.form_add);
			LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(mAddDrawable.getMinimumWidth(),
					LayoutParams.MATCH_PARENT);
			addImageView.setLayoutParams(addParams);
			addImageView.setImageDrawable(mAddDrawable);

			contentLL.addView(addImageView);
			addImageView.setOnClickListener(this);
		}

		// Runs before the watcher is attached, so the initial text is clamped but never reported
		// to the listener.
		updateContentTvTxtValue(mInitContentTxt, null);
		// Only the editable field gets a watcher, which is why the watcher can cast mContentEt to
		// EditText.
		if (mViewModel == ViewModelType.WRITABLE)
		{
			mContentEt.addTextChangedListener(new TextWatcher()
			{
				// Last value the watcher wrote back, starting at 0; a later change that parses to
				// the same number is ignored.
				double numberPer;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					String tmp = s.toString();
					// Clearing the field writes "0", and the nested callback then parses 0, finds
					// it equal to numberPer and returns.
					if (TextUtils.isEmpty(tmp))
					{
						numberPer = 0;
						mContentEt.setText("0");
					} else
					{

						double numberCur = NumberOperUtils.stringToDouble(tmp);
						// Skip the change triggered by our own setText below
						if (numberCur == numberPer)
						{
							return;
						}


						// With a max of 10, typing 15 rewrites the field to 10, moves the cursor
						// to the end and reports 10.
						if (numberCur > mMaxValue)
						{
							numberCur = mMaxValue;
						} else if (numberCur < mMinValue)
						{
							numberCur = mMinValue;
						}

						numberPer = numberCur;
						// This setText re-enters afterTextChanged, and the numberPer check above
						// stops the loop there.
						mContentEt.setText(NumberOperUtils.formatDoubleNumber(numberCur));
						((EditText) mContentEt).setSelection(mContentEt.getText().toString().length());
						// While onClick is stepping, onClick reports the value itself, so this
						// report is skipped.
						if (null != mOnValueChangeListener && !mIsStepping)
						{
							mOnValueChangeListener.onFormViewValueChange(AddSubFormView.this, numberCur);
						}
					}
				}
			});
		}
	}

	@Override
	protected void initBottomLine(Context context)
	{
		// A line is added only for a positive height; it spans the full width under the title.
		if (mBottomLineHeight > 0)
		{
			RelativeLayout.LayoutParams bottomLineLayParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, mBottomLineHeight);
			bottomLineLayParams.addRule(RelativeLayout.BELOW, R.id.form_title);
			View bottomLineView = new View(context);
			bottomLineView.setId(R.id.form_bottom_line);
			bottomLineView.setBackgroundColor(mBottomLineColor);
			bottomLineView.setLayoutParams(bottomLineLayParams);
			addView(bottomLineView);
		}
	}

	@Override
	public void updateContentTvTxtValue(CharSequence content, Object obj)
	{
		// A null view or empty content does nothing; obj is not used.
		if (null != mContentEt && !TextUtils.isEmpty(content))
		{
			double val = NumberOperUtils.stringToDouble((String) content);
			if (val < mMinValue)
			{
				val = mMinValue;
			}

			if (val > mMaxValue)
			{
				val = mMaxValue;
			}
			// Double.toString writes a value such as 3 as "3.0"; in editable mode the watcher then
			// reformats it and reports it.
			mContentEt.setText(Double.toString(val));
		}
	}


	private void setInputType()
	{
		// Number flags alone need the number class to take effect
		if (InputType.TYPE_NUMBER_FLAG_DECIMAL == mInputType)
		{
			mInputType |= InputType.TYPE_CLASS_NUMBER;
		} else if (InputType.TYPE_NUMBER_FLAG_SIGNED == mInputType)
		{
			mInputType |= InputType.TYPE_CLASS_NUMBER;
		}

		mContentEt.setInputType(mInputType);
	}

	@Override
	public void updateContentTvTxtValue(CharSequence content)
	{
		updateContentTvTxtValue(content, null);
	}

	@Override
	public boolean isEmpty()
	{
		// Returns false when the content view has not been built yet.
		return null == mContentEt ? false : TextUtils.isEmpty(mContentEt.getText().toString());
	}

	@Override
	public String getUserInputData()
	{
		// Returns the raw field text, or null before the content view exists.
		return null == mContentEt ? null : mContentEt.getText().toString();
	}

	@Override
	public void onClick(View v)
	{
		String content = mContentEt.getText().toString();

		double numberCur;
		// An empty field counts as 0, so clicking plus with a step of 1 shows 1.
		if (TextUtils.isEmpty(content))
		{
			numberCur = 0;
		} else
		{
			numberCur = NumberOperUtils.stringToDouble(content);
		}

		// Any other view id leaves the number unchanged, though it is still clamped, written back
		// and reported.
		if (R.id.form_add == v.getId())
		{
			numberCur += mStepSize;
		} else if (R.id.form_sub == v.getId())
		{
			numberCur -= mStepSize;
		}

		// With the text "9", a step of 2 and a max of 10, plus gives 11, which is clamped to 10.
		if (numberCur > mMaxValue)
		{
			numberCur = mMaxValue;
		} else if (numberCur < mMinValue)
		{
			numberCur = mMinValue;
		}
		mIsStepping = true;
		mContentEt.setText(NumberOperUtils.formatDoubleNumber(numberCur));
		mIsStepping = false;
		// A read-only TextView has no selection, so the cursor is moved to the end only for an
		// EditText.
		if (mContentEt instanceof EditText)
		{
			((EditText) mContentEt).setSelection(mContentEt.getText().toString().length());
		}

		// The listener is told even when clamping leaves the value as it was.
		if (null != mOnValueChangeListener)
		{
			mOnValueChangeListener.onFormViewValueChange(AddSubFormView.this, numberCur);
		}
	}

	/**
	 * Only one listener is kept; a new call replaces it and null turns reporting off.
	 */
	public void setOnFormViewValueChangeListener(OnFormViewValueChangeListener l)
	{
		mOnValueChangeListener = l;
	}
}
