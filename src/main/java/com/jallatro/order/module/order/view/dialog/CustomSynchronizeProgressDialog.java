/*
 * Shows synchronization progress as a percentage on a progress bar and in a text line, with a
 * cancel action. Callers set the total with setMax, then push raw counts through setProgress,
 * which turns each count into a 0–100 value for the views. The cancel text notifies the listener
 * and then closes the dialog.
 */
package com.jallatro.order.module.order.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.order.R;

/**
 * 自定义同步进度
 *
 */
public class CustomSynchronizeProgressDialog extends BaseFrameworkDialog {
	/**
	 * Both views stay null until initViews, which is why setProgress checks them before use.
	 */
	private ProgressBar mProgressBar;
	private TextView mTipsTv;
	/** 最大值 */
	private int mMax = 1;
	/** 当前进度 */
	private int mProgress = 0;

	/**
	 * Told when the cancel text is tapped. It may be null.
	 */
	private ProgressDialogListener mProgressDialogListener;

	/**
	 * Sets cancelability and the cancel listener for the platform dialog itself, separate from the
	 * cancel-text listener.
	 */
	protected CustomSynchronizeProgressDialog( Context context, boolean cancelable, OnCancelListener cancelListener, ProgressDialogListener progressDialogListener ) {
		super( context, R.style.CustomDialog );
		this.setCancelable( cancelable );
		this.setOnCancelListener( cancelListener );
		this.mProgressDialogListener = progressDialogListener;
	}

	/**
	 * Creates a dialog that cannot be cancelled from outside (for example, with the back key) and
	 * has no platform cancel listener.
	 */
	public CustomSynchronizeProgressDialog( Context context, ProgressDialogListener progressDialogListener ) {
		this( context, false, null, progressDialogListener );
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_synchronize_progress_dialog;
	}

	@Override
	protected void initViews( Bundle savedInstanceState ) {
		mTipsTv = ( TextView ) findViewById( R.id.tip_tv );
		mProgressBar = ( ProgressBar ) findViewById( R.id.progress_pb );
		View layout = findViewById( R.id.bg_ll );

		// 设置对话框长度
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ( int ) ( WindowDispaly.getWidth() * 0.72 ), ViewGroup.LayoutParams.WRAP_CONTENT );
		// The container is 72% of the screen width, for example 777 pixels on a 1080-pixel screen.
		layout.setLayoutParams( params );

		// 设置ProgressBar长度
		LinearLayout.LayoutParams pbParams = ( android.widget.LinearLayout.LayoutParams ) mProgressBar.getLayoutParams();
		// Casts to LinearLayout params, so the progress bar must sit in a LinearLayout in the
		// layout file.
		pbParams.width = ( int ) ( WindowDispaly.getWidth() * 0.45 );
		mProgressBar.setLayoutParams( pbParams );
	}

	@Override
	protected void initEvents() {
		// 取消按钮事件
		findViewById( R.id.cancel_tv ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The listener runs before the dialog is dismissed.
				if( mProgressDialogListener != null ) {
					mProgressDialogListener.onCancel();
				}
				// 关闭对话框
				CustomSynchronizeProgressDialog.this.dismiss();
			}
		} );
	}

	@Override
	protected void initDatas() {

	}

	/**
	 * 设置进度
	 *
	 * @param progress
	 */
	public void setProgress( int progress ) {
		// Stores the raw count, not the percentage.
		this.mProgress = progress;

		// 刷新view
		int _progress = ( int ) ( ( ( float ) progress / mMax ) * 100 );
		// The percentage is truncated: 3 of 8 gives 37.5, which is shown as 37.
		if( mProgressBar != null ) {
			mProgressBar.setProgress( _progress );
		}

		if( mTipsTv != null ) {
			// The percent sign is appended to the number before formatting into the synchronizing
			// string.
			mTipsTv.setText( String.format( getContext().getString( R.string.synchronizing ), _progress + "%" ) );
		}
	}

	/**
	 * 设置最大值
	 *
	 * @param max
	 */
	public void setMax( int max ) {
		// Does not refresh the views; the new total takes effect on the next setProgress call.
		this.mMax = max;
	}

	/**
	 * 获取当前进度
	 *
	 * @return
	 */
	public int getProgress() {
		// Returns the last raw count passed to setProgress.
		return this.mProgress;
	}

	/**
	 * 获取最大值
	 *
	 * @return
	 */
	public int getMax() {
		return this.mMax;
	}

	/**
	 * Implemented by callers that need to stop work when the user cancels.
	 */
	public interface ProgressDialogListener {
		/**
		 *    取消
		 */
		public void onCancel();
	}
}
