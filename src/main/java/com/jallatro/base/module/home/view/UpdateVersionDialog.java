/*
 * Shows a version update dialog with the new version name and message from VersionInfo. A forced
 * update shows one update button and blocks every other way out. An optional update shows a close
 * icon and a two-button row. Button clicks are passed to OnDailogListener.
 */
package com.jallatro.base.module.home.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;
import com.jallatro.base.common.model.VersionInfo;

/**
 * 版本更新弹框
 */

public class UpdateVersionDialog extends BaseFrameworkDialog {
    private Button mLeftBtn;
    private Button mRightBtn;
    private OnDailogListener mOnDailogListener;
    private VersionInfo mVersionInfo;
    private ImageView mIvFork;
    private Button mMustUpdateBtn;

    /**
     * versionInfo is read without a null check in initViews, so it must not be null; the listener
     * is called from the button handlers.
     */
    public UpdateVersionDialog(@NonNull Context context, VersionInfo versionInfo, OnDailogListener onDailogListener) {
        super(context,R.style.CustomDialog);
        this.mOnDailogListener=onDailogListener;
        this.mVersionInfo=versionInfo;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.update_version_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLeftBtn=(Button)findViewById(R.id.left_btn);
        mRightBtn=(Button)findViewById(R.id.right_btn);
        TextView contentTv = (TextView) findViewById(R.id.content_tv);
        TextView versionTv = (TextView) findViewById(R.id.version_tv);
        mIvFork = (ImageView) findViewById(R.id.iv_fork);
        mMustUpdateBtn = (Button) findViewById(R.id.must_update_btn);
        LinearLayout btnLl = (LinearLayout) findViewById(R.id.btn_ll);

        versionTv.setText(mVersionInfo.versionName);
        contentTv.setText(mVersionInfo.message);
        // isMustUpdate() chooses the layout: forced shows only must_update_btn, optional shows the
        // close icon and the left/right buttons.
        if (mVersionInfo.isMustUpdate()){
            mMustUpdateBtn.setVisibility(View.VISIBLE);
            mIvFork.setVisibility(View.GONE);
            btnLl.setVisibility(View.GONE);
            // With back press and outside touches disabled, the must-update button is the only way
            // to close a forced update.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            mMustUpdateBtn.setVisibility(View.GONE);
            mIvFork.setVisibility(View.VISIBLE);
            btnLl.setVisibility(View.VISIBLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected void initEvents() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button does not dismiss the dialog itself; closing is left to the
                // listener.
                mOnDailogListener.onNegativeButton();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDailogListener.onPositiveButton();
                dismiss();
            }
        });
        mMustUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the right button, for the single forced-update button.
                mOnDailogListener.onPositiveButton();
                dismiss();
            }
        });
        mIvFork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses without telling the listener.
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {

    }


}
