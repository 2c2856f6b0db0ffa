package com.jallatro.base.base;

import android.content.Context;

import com.framework.lib.popup.BaseFrameworkPopupWindow;
import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;

/**
 * 仅支持本地操作的弹窗父类 (the local-only counterpart of BaseNetPopupWindow)
 */
public abstract class BasePopupWindow extends BaseFrameworkPopupWindow {

    public BasePopupWindow(Context context) {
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
