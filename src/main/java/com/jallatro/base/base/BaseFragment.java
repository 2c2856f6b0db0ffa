/*
 * Gives fragments a loading dialog. When the host is a BaseFragmentActivity, the fragment asks the
 * activity to create the dialog and keeps the activity's instance, so fragment and activity hold
 * the same dialog. Any other host gets its own CustomProgressDialog. Later calls reuse the held
 * dialog and only update its message and cancelability.
 */
package com.jallatro.base.base;

import com.framework.lib.fragment.BaseFrameworkFragment;
import com.framework.view.dialog.CustomProgressDialog;

public abstract class BaseFragment extends BaseFrameworkFragment {
    @Override
    @Deprecated
    public boolean isDoubleRequest() {
        setLoadingDialogCanelable(false);

        return super.isDoubleRequest();
    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
        dismissLoadingDialog();

        if (null == mLoadingDialog) {
            // Borrows the activity's dialog instead of creating a second one in this fragment.
            if (getActivity() instanceof BaseFragmentActivity) {
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                activity.createLoadingDialog(canCloseable, msg);
                // Reads the dialog the activity's createLoadingDialog has just set and keeps that
                // same reference.
                mLoadingDialog = activity.getLoadingDialog();
            } else {
                mLoadingDialog = new CustomProgressDialog(getContext(), canCloseable, msg);
            }
        } else {
            setLoadingDialogMessage(msg);
            setLoadingDialogCanelable(canCloseable);
        }
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {
        if (null != mLoadingDialog) {
            ((CustomProgressDialog) mLoadingDialog).setMessage(msg);
        }
    }

    @Override
    protected void setLoadingDialogCanelable(boolean cancelable) {
        if (null != mLoadingDialog) {
            mLoadingDialog.setCancelable(cancelable);
        }
    }
}
