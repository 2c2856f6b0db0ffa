/*
 * Single-button dialog on the no_new_version_dialog layout; its confirm button only dismisses it.
 */
package com.jallatro.base.module.owner.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.jallatro.base.R;

public class NoNewVersionDilog extends BaseFrameworkDialog {

    private Button mConfirmBtn;

    public NoNewVersionDilog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.no_new_version_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mConfirmBtn = findViewById(R.id.confirm_btn);
    }

    @Override
    protected void initEvents() {
        // The dialog takes no listener, so confirming does nothing beyond closing it.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {

    }
}
