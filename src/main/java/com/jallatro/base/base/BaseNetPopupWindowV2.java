/*
 * Popup base for networked popups on the V2 framework. It keeps the parent's settings, then adds a
 * half-transparent background, the bottom-to-top animation style and a CustomProgressDialog that
 * is reused across loading calls.
 */
package com.jallatro.base.base;

import android.content.Context;

import com.framework.lib.popup.base.BaseNetFragmeworkPopupWindowV2;
import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;

public abstract class BaseNetPopupWindowV2 extends BaseNetFragmeworkPopupWindowV2 {

    public BaseNetPopupWindowV2(Context context) {
        super(context);
    }

    public BaseNetPopupWindowV2(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void initSettings() {
        // The parent's defaults run first, so the background colour set next replaces any colour
        // they chose.
        super.initSettings();
        backgroundColorRes(R.color.transparent_half);
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.BottomToTopAnim;
    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
        dismissLoadingDialog();
        // The first call builds the dialog with the given message and cancel flag. Later calls
        // keep that instance and only update those two values through the setters below, which
        // skip a null dialog.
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
