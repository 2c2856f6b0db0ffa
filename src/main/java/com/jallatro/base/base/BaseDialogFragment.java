/*
 * Gives dialog fragments a CustomProgressDialog as their loading dialog. createLoadingDialog first
 * dismisses any dialog that is showing, builds one only on first use, and otherwise reuses it by
 * updating its message and cancelability through the two setters, which do nothing while no dialog
 * exists.
 */
package com.jallatro.base.base;

import com.framework.lib.dialog.BaseFrameworkDialogFragment;
import com.framework.view.dialog.CustomProgressDialog;

public abstract class BaseDialogFragment extends BaseFrameworkDialogFragment {
    @Override
    @Deprecated
    public boolean isDoubleRequest() {
        // Makes any existing loading dialog non-cancelable before the inherited check runs.
        setLoadingDialogCanelable(false);

        return super.isDoubleRequest();
    }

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
