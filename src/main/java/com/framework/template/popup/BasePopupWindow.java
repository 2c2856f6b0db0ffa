/*
 * Shared setup for the template popups: a right-to-left animation and a full-size window with a
 * half-transparent background. The window does not close on outside touches, and a
 * CustomProgressDialog serves as its loading indicator. Closing the popup also closes any loading
 * dialog it owns.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.framework.lib.popup.base.BaseFrameworkPopupWindowV2;
import com.framework.template.R;
import com.framework.view.dialog.CustomProgressDialog;

/**
 * 基类 弹出窗口
 */
public abstract class BasePopupWindow extends BaseFrameworkPopupWindowV2 {

	protected BasePopupWindow(Context context) {
		super(context);
	}

	@Override
	protected int bindAnimationOrRes() {
		return R.style.RightToLeftAnim;
	}

	@Override
	protected void initSettings() {
		super.initSettings();
		fullScreen(false);
		// Outside touches are ignored, so the window closes only through explicit dismiss calls.
		outSideDismissEnable(false);
		backgroundColorRes(R.color.transparent_half);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// A popup closed while still loading leaves no progress dialog behind.
		dismissLoadingDialog();
	}

	@Override	
	protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
		// Any showing dialog is closed first. An existing instance is reused with the new message
		// and cancelable flag instead of being rebuilt, and nothing is created without a Context.
		dismissLoadingDialog();
		if (null != getContext()) {
			if (null == mLoadingDialog) {
				mLoadingDialog = new CustomProgressDialog(getContext(), canCloseable, msg);
			} else {
				setLoadingDialogMessage(msg);
				setLoadingDialogCanelable(canCloseable);
			}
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
