/*
 * Draws a switch-style toggle: a LinearLayout holding a single circular knob view, sized by the
 * x40 dimension on both sides, which the layout's gravity pushes to the left or right end. A click
 * flips mChecked and passes it through setChecked, which notifies the listener and then restyles
 * the track and the knob position.
 */
package com.raltero.doorui.view.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.raltero.doorui.R;
import com.raltero.doorui.utils.WindowDisplay;

public class MyCheckView extends LinearLayout implements Checkable {

    private boolean mChecked = false;

    private View mCheckView;

    private OnCheckedChangeListener mOnChangeListener;

    private View.OnClickListener mOnClickListener;

    public MyCheckView(Context context) {
        super(context);
        init(context);
    }

    public MyCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mCheckView = new View(context);

        LayoutParams checkViewParams = new LayoutParams(WindowDisplay.getDimenSize(context, R.dimen.x40), WindowDisplay.getDimenSize(context, R.dimen.x40));

        mCheckView.setLayoutParams(checkViewParams);

        mCheckView.setBackgroundResource(R.drawable.shape_white_cirle);

        addView(mCheckView);

        // Runs before any listener can be set, so here it only applies the unchecked style.
        setChecked(false);

        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mChecked = !mChecked;

                // Toggling goes through setChecked so that the listener call and the restyling
                // follow every click.
                setChecked(mChecked);
            }
        };

        setOnClickListener(mOnClickListener);
    }

    // Always keeps the internal toggle listener; the argument is ignored
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(mOnClickListener);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {

    }

    @Override
    public void setChecked(boolean checked) {

        this.mChecked = checked;

        // The listener fires on every call, even when the value does not change.
        if (mOnChangeListener != null) {
            mOnChangeListener.onCheckedChanged(this, mChecked);
        }

        updateCheck();
    }

    private void updateCheck() {
        if (mChecked) {
            // Checked moves the knob to the right end on the theme-colour track. Unchecked puts it
            // at the left end on the grey track.
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            setBackgroundResource(R.drawable.shape_themecolor_corner40);
        } else {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setBackgroundResource(R.drawable.shape_gray4_corner40);
        }

        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener changeListener) {
        this.mOnChangeListener = changeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyCheckView myCheckView, boolean isOn);
    }

}
