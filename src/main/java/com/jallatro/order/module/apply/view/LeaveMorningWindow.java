/*
 * A popup with two text options, read from the layout's morning and afternoon views. Tapping
 * either one passes that view's trimmed text to the registered listener and closes the popup.
 */
package com.jallatro.order.module.apply.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

public class LeaveMorningWindow extends BasePopupWindowV2 {
	private TextView mMorningTv;
	private TextView mAfternoonTv;
	
	private SelectedResultListener mListener;
	
	public LeaveMorningWindow(Context context) {
		super(context);
		init();
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.leave_morning_ppw;
	}

	@Override
	protected void initViews() {
		mMorningTv = (TextView) findViewById(R.id.morning_tv);
		mAfternoonTv = (TextView) findViewById(R.id.afternoon_tv);
	}

	@Override
	protected void initEvents() {
		mMorningTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txtMorning = mMorningTv.getText().toString().trim();
				// With no listener set, the tap does nothing and the popup stays open, because
				// dismiss is only called inside this check.
				if (mListener != null) {
					mListener.selectedResult(txtMorning);
					dismiss();
				}
			}
		});
		mAfternoonTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txtAfternoon = mAfternoonTv.getText().toString().trim();
				if (mListener != null) {
					mListener.selectedResult(txtAfternoon);
					dismiss();
				}
				
			}
		});
	}

	@Override
	protected void initDatas() {
	}

	public void setSelectedResultListener(SelectedResultListener listener){
		this.mListener = listener;
	}
	
	public interface SelectedResultListener{
		/**
		 * Receives the trimmed text of the option that was tapped, exactly as it is displayed.
		 */
		public void selectedResult(String reason);
	}

}
