/*
 * Shows a progress bar fixed to a 0–100 scale with one line of tip text, in a panel sized from the
 * screen width. Tips given to the constructor wait in fields until initViews binds the views.
 * setProgress and setContent check the views for null. If the views are not bound yet, setContent
 * stores its text as the initial tip, while setProgress only records the value in mProgress.
 */
package com.framework.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.WindowDispaly;
import com.framework.view.R;

public class CustomDetermineProgressDialog extends BaseFrameworkDialog {
    private TextView mTips;
    private ProgressBar mProgressBar;
    /**
     * Last value passed to setProgress, stored even when the bar is not bound yet, so getProgress
     * returns it.
     */
    private int mProgress = 0;
    private String mInitTip;
    /**
     * Format pattern with one string slot, filled with the progress plus a percent sign, e.g. 40
     * becomes "40%". When empty, the progress_tip resource is used with the bare number instead.
     */
    private String mProgressTip;

    public CustomDetermineProgressDialog(@NonNull Context context, boolean isCancelable) {
        this(context, null, null, isCancelable);
    }

    public CustomDetermineProgressDialog(@NonNull Context context, String initTip) {
        this(context, initTip, null);
    }

    public CustomDetermineProgressDialog(@NonNull Context context) {
        this(context, null);
    }

    public CustomDetermineProgressDialog(@NonNull Context context, String initTip, String progressTip) {
        this(context, initTip, progressTip, false);
    }

    public CustomDetermineProgressDialog(@NonNull Context context, String initTip, String progressTip, boolean isCancelable) {
        super(context, R.style.CustomDialog);
        this.mInitTip = initTip;
        this.mProgressTip = progressTip;
        this.setCancelable(isCancelable);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.v_alert_determine_progress_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTips = findViewById(R.id.tip_tv);
        mProgressBar = findViewById(R.id.progress_pb);
        // Scale is fixed at 100, so setProgress takes a percentage; e.g. 45 fills just under half
        // the bar.
        mProgressBar.setMax(100);
        View bg = findViewById(R.id.bg_ll);
        // Panel width is 72% of WindowDispaly.getWidth(), truncated; e.g. 1080 gives 777.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(WindowDispaly.getWidth()*0.72),ViewGroup.LayoutParams.WRAP_CONTENT);
        bg.setLayoutParams(params);
        // The cast requires the bar's parent to be a LinearLayout, or a ClassCastException is
        // thrown; the bar is then sized to 45% of the same width, e.g. 1080 gives 486.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        params1.width=(int)(WindowDispaly.getWidth()*0.45);
        mProgressBar.setLayoutParams(params1);
        // A null or empty tip leaves the text from the layout.
        if (!TextUtils.isEmpty(mInitTip)) {
            mTips.setText(mInitTip);
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
        if (mTips != null) {
            if (TextUtils.isEmpty(mProgressTip)) {
                mTips.setText(String.format(getContext().getString(R.string.progress_tip), Integer.toString(progress)));
            } else {
                mTips.setText(String.format(mProgressTip, (progress + "%")));
            }
        }
    }

    /**
     * Before initViews the text replaces mInitTip, so it is shown when the views bind. Afterwards
     * it overwrites whatever setProgress last wrote.
     */
    public void setContent(String tip) {
        if (mTips != null) {
            mTips.setText(tip);
        }else{
            mInitTip = tip;
        }
    }

    public int getProgress() {
        return this.mProgress;
    }
}
