/*
 * Deprecated popup base that adds a bottom-to-top animation, a half-transparent background and a
 * CustomProgressDialog loading indicator to the framework's networked popup. The dialog is created
 * on first use and then reused, with only its message and cancel flag changed.
 */
package com.jallatro.base.base;

import android.content.Context;

import com.framework.lib.popup.BaseNetFragmeworkPopupWindow;
import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;

/**
 * 支持联网操作的弹窗父类
 */
@Deprecated
public abstract class BaseNetPopupWindow extends BaseNetFragmeworkPopupWindow {

    public BaseNetPopupWindow(Context context) {
        super(context);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.BottomToTopAnim;
    }

    @Override
    public int getBackgroundColor() {
        return findColor(R.color.transparent_half);
    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
        // The current dialog is dismissed before it is built or updated, so a dialog that is
        // already showing is not changed while visible.
        dismissLoadingDialog();
        if (mLoadingDialog == null) {
            mLoadingDialog = new CustomProgressDialog(getContext(), canCloseable, msg);
        } else {
            setLoadingDialogMessage(msg);
            setLoadingDialogCanelable(canCloseable);
        }
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {
        // The cast holds as long as every dialog stored here comes from createLoadingDialog, which
        // only builds CustomProgressDialog.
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
