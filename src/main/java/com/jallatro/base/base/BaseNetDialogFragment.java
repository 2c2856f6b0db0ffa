/*
 * Gives network dialog fragments a CustomProgressDialog as loading dialog, built on the fragment's
 * context on first use and then reused, with the message and cancelability updated through the
 * setters. Unlike BaseDialogFragment, it keeps the inherited isDoubleRequest.
 */
package com.jallatro.base.base;

import com.framework.lib.dialog.BaseFrameworkDialogFragment;
import com.framework.view.dialog.CustomProgressDialog;

public abstract class BaseNetDialogFragment extends BaseFrameworkDialogFragment {

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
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
        // The cast assumes mLoadingDialog was created by createLoadingDialog above.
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
