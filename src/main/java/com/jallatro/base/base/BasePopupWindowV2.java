/*
 * Popup base for local-only popups on the V2 framework. Like the networked variant, it uses a
 * half-transparent background, the bottom-to-top animation and a reused CustomProgressDialog. It
 * also turns on auto locating and skips building the dialog when no context is available.
 */
package com.jallatro.base.base;

import android.content.Context;

import com.framework.lib.popup.base.BaseFrameworkPopupWindowV2;
import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;

/**
 * 仅支持本地操作的弹窗父类
 */
public abstract class BasePopupWindowV2 extends BaseFrameworkPopupWindowV2 {

    public BasePopupWindowV2(Context context) {
        super(context);
    }

    public BasePopupWindowV2(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // Both settings are applied after the parent's defaults, so they override them.
        autoLocateEnable(true);
        backgroundColorRes(R.color.transparent_half);
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.BottomToTopAnim;
    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
        dismissLoadingDialog();
        // Without a context no dialog can be built, so the call only dismisses. The setters below
        // already ignore a null dialog.
        if (getContext() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new CustomProgressDialog(getContext(), canCloseable, msg);
            } else {
                setLoadingDialogMessage(msg);
                setLoadingDialogCanelable(canCloseable);
            }
        }
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {
        if (mLoadingDialog != null) {
            ((CustomProgressDialog) mLoadingDialog).setMessage(msg);
        }
    }

    @Override
    protected void setLoadingDialogCanelable(boolean canelable) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(canelable);
        }
    }
}
