/*
 * Alert dialog that uses the app's own layout and can only be built through its Builder, because
 * the constructor is private. Once the base class has bound the views, it fixes the panel width
 * and hides the separator lines that would otherwise sit next to an empty title or a missing
 * button.
 */
package com.jallatro.base.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.framework.lib.util.WindowDispaly;
import com.framework.view.dialog.CustomAlterDialog;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;

public class JallatroAlertDialog extends CustomAlterDialog {

	private JallatroAlertDialog(Context context,
			OnDailogListener onDailogListener, String title, String contentStr,
			String lBtnStr, String rBtnStr,  boolean isCancelable,int gravity,boolean isOK,
			boolean isRBtnTxtBold, int rBtnTxtColor) {
		super(context, onDailogListener, title, contentStr, lBtnStr, rBtnStr, isCancelable,gravity,isOK,isRBtnTxtBold,rBtnTxtColor);
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_alert_dialog;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		View bg = findViewById(R.id.alert_ll);
		// The (int) cast truncates: 1080*0.75 = 810, while 1001*0.75 = 750.75 becomes 750. The new
		// params replace any that were set in XML.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (WindowDispaly.getWidth()*0.75), FrameLayout.LayoutParams.WRAP_CONTENT);
		bg.setLayoutParams(params);
		
		findViewById(R.id.title_line).setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
		// The line between the buttons shows only when both button labels are non-empty.
		findViewById(R.id.middle_line_view).setVisibility((TextUtils.isEmpty(mLBtnName) || TextUtils.isEmpty(mRBtnName)) ? View.GONE : View.VISIBLE);
	}

	public static class Builder extends CustomAlterDialog.Builder<Builder>{

		public Builder(Context context) {
			super(context);
		}

		@Override
		public JallatroAlertDialog build() {
			// The builder's auto-close flag is passed in the isOK slot.
			JallatroAlertDialog dialog = new JallatroAlertDialog(mContext, mOnDailogListener, mTitleStr, mContentStr, mLBtnStr, mRBtnStr, mIsCancelable, mContentGravity, mIsClickAutoClose ,mIsRBtnTxtBold, mRBtnTxtColor);
			return dialog;
		}
	}

}
