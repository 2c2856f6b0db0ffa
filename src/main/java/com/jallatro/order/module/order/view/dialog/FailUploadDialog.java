/*
 * Shows an upload failure message in a scrollable text area with one button, which notifies an
 * optional listener and closes the dialog. The content string is fixed at construction and written
 * into the view in initViews.
 */
package com.jallatro.order.module.order.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.WindowDispaly;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.order.R;

/**
* @Description:显示上传失败原因
*/
public class FailUploadDialog extends BaseFrameworkDialog implements View.OnClickListener {

	/**
	 * Public, so it can also be set after construction. It may be null.
	 */
	public OnDailogListener mOnDailogListener=null;
	private String mContent;

	/**
	 * Leaves the content null, so the message area shows no text.
	 */
	public FailUploadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Cancelability is set on the platform dialog before any views exist.
	 */
	public FailUploadDialog(Context context, OnDailogListener listener, String content, boolean isCancelable){
		super(context, R.style.CustomDialog);
		this.setCancelable( isCancelable );
		mOnDailogListener = listener;
		mContent = content;
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_alert_fail_upload_dialog;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		View layout=findViewById(R.id.alert_layout);

		// Three quarters of the screen width, for example 810 pixels on a 1080-pixel screen.
		int w = WindowDispaly.getWidth()* 3 / 4;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);

		TextView contentTv = (TextView) findViewById(R.id.alert_content);
		//设置滑动条
		contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Long messages stop growing at a third of the screen height and scroll through the
		// movement method set above.
		contentTv.setMaxHeight(WindowDispaly.getHeight() / 3);

		contentTv.setText(mContent);

	}

	@Override
	protected void initEvents() {
		findViewById(R.id.alert_btn).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
	}

	@Override
	public void onClick(View v) {
		if (R.id.alert_btn == v.getId()) {
			if( mOnDailogListener != null ){
				// Called before dismiss, so the listener runs while the dialog is still showing.
				mOnDailogListener.onPositiveButton();
			}
			this.dismiss();
		}

	}
}
