/*
 * Dialog that shows a text supplied by the caller with two buttons, and passes each press to the
 * listener given at construction: the left button goes to onNegativeButton and the right to
 * onPositiveButton.
 */
package com.jallatro.base.module.owner.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;

public class HaveNewVersionDialog extends BaseFrameworkDialog{

    private Button mLeftBtn;
    private Button mRightBtn;
    private String mContent;
    private OnDailogListener mOnDailogListener;

    /**
     * The content and listener are stored here and used later by initViews and initEvents. Neither
     * button dismisses the dialog, so the listener has to close it if needed.
     */
    public HaveNewVersionDialog(@NonNull Context context,String content,OnDailogListener listener) {
        super(context, R.style.CustomDialog);
        this.mContent = content;
        this.mOnDailogListener = listener;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.have_new_version_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLeftBtn = findViewById(R.id.left_btn);
        mRightBtn = findViewById(R.id.right_btn);
        TextView contentTv = findViewById(R.id.content_tv);
        contentTv.setText(mContent);
    }

    @Override
    protected void initEvents() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDailogListener.onNegativeButton();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDailogListener.onPositiveButton();
            }
        });
    }

    @Override
    protected void initDatas() {

    }
}
