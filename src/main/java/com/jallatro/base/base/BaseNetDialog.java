/*
 * Base for network dialogs, using the CustomDialog style by default. Its loading dialog is a
 * CustomProgressDialog, created on first use and then reused with an updated message and
 * cancelability.
 */
package com.jallatro.base.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.framework.lib.dialog.BaseNetFrameworkDialog;
import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;

public abstract class BaseNetDialog extends BaseNetFrameworkDialog {

    public BaseNetDialog(@NonNull Context context) {
        // The one-argument constructor delegates here with R.style.CustomDialog; the cancelBackKey
        // constructor passes no theme of its own.
        this(context, R.style.CustomDialog);
    }

    public BaseNetDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected BaseNetDialog(@NonNull Context context, boolean cancelBackKey) {
        super(context, cancelBackKey);
    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
        // Any dialog that is showing is dismissed first, so a reused instance is updated while
        // hidden; this method never shows it again.
        dismissLoadingDialog();

        if (null == mLoadingDialog) {
            mLoadingDialog = new CustomProgressDialog(getContext(), canCloseable, msg);
        }
        else {
            setLoadingDialogMessage(msg);
            setLoadingDialogCanelable(canCloseable);
        }
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {
        if (null != mLoadingDialog) {
            ((CustomProgressDialog)mLoadingDialog).setMessage(msg);
        }
    }

    @Override
    protected void setLoadingDialogCanelable(boolean cancelable) {
        if (null != mLoadingDialog) {
            mLoadingDialog.setCancelable(cancelable);
        }
    }
}
