/*
 * Alert dialog variant with an optional close icon that just dismisses it. The Builder adds
 * showCloseBtn to the inherited options and passes the flag into the private constructor.
 * initViews then looks up the icon and sets its visibility, and initEvents attaches the dismiss
 * handler to it.
 */
package com.jallatro.base.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.view.dialog.CustomAlterDialog;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;

public class JallatroAlertWithCloseIconDialog extends CustomAlterDialog {

	private TextView mCloseTv;
	private boolean mIsShowCloseBtn;

	private JallatroAlertWithCloseIconDialog(Context context,
			OnDailogListener onDailogListener, String title, String contentStr,
			String lBtnStr, String rBtnStr, boolean isCancelable, int gravity, boolean isOK,
			boolean isRBtnTxtBold,boolean isShowCloseBtn, int rBtnTxtColor) {
		super(context, onDailogListener, title, contentStr, lBtnStr, rBtnStr, isCancelable, gravity, isOK, isRBtnTxtBold, rBtnTxtColor);
		mIsShowCloseBtn = isShowCloseBtn;
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_alert_with_closeicon_dialog;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		mCloseTv = (TextView) findViewById(R.id.close_tv);
		mCloseTv.setVisibility(mIsShowCloseBtn ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		// Relies on initViews having assigned mCloseTv first; the handler is attached even when
		// the icon is hidden.
		mCloseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public static class Builder extends CustomAlterDialog.Builder<Builder>{

		/**
		 * Defaults to false, so the icon stays hidden unless showCloseBtn(true) is called.
		 */
		private boolean mIsShowCloseBtn;

		public Builder(Context context) {
			super(context);
		}
		
		public Builder showCloseBtn(boolean isShowCloseBtn) {
			mIsShowCloseBtn = isShowCloseBtn;
			return this;
		}

		@Override
		public JallatroAlertWithCloseIconDialog build() {
			// This constructor takes the close flag before the text colour, an order that differs
			// from the base constructor's argument list.
			JallatroAlertWithCloseIconDialog dialog = new JallatroAlertWithCloseIconDialog(mContext, mOnDailogListener, mTitleStr, mContentStr, mLBtnStr, mRBtnStr, mIsCancelable, mContentGravity, mIsClickAutoClose,mIsRBtnTxtBold, mIsShowCloseBtn,mRBtnTxtColor);
			return dialog;
		}
	}
}
