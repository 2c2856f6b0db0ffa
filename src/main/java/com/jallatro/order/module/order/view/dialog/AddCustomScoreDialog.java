/*
 * Shows a dialog where the user types a name and a score, then passes a new custom ScoreItem to
 * the caller through its listener. initData can prefill both fields. On confirm, onClick checks
 * both fields and stores the parsed score as a double, with no unit conversion.
 */
package com.jallatro.order.module.order.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.T;
import com.framework.lib.util.WindowDispaly;
import com.framework.lib.util.input.CashierInputFilter;
import com.framework.template.model.score.ScoreItem;
import com.jallatro.order.R;

/**
 *
 * 自定义积分比对话框
 */
public class AddCustomScoreDialog extends BaseFrameworkDialog implements View.OnClickListener {
	/**
	 * 添加积分接口
	 */
	public interface AddCustomFeeListener {
		/**
		 * 添加自定义积分回调
		 *
		 * @param o
		 */
		void onCallBackCustomFee( Object o );
	}

	/** 添加积分接口 */
	private AddCustomFeeListener mAddCustomFeeListener;
	/** 积分信息 */
	private EditText             mRemarkEt;
	/**
	 * Score field. Its filter is set in initViews.
	 */
	private EditText             mPriceEt;

	/**
	 * The listener may be null. In that case confirm passes its checks but never builds an item or
	 * closes.
	 */
	public AddCustomScoreDialog( @NonNull Context context, AddCustomFeeListener addCustomFeeListener ) {
		super( context, R.style.CustomDialog );
		mAddCustomFeeListener = addCustomFeeListener;
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.order_add_custom_score_dialog;
	}

	@Override
	protected void initViews( Bundle savedInstanceState ) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowDispaly.getWidth() * 3 / 4;
		getWindow().setAttributes( lp );
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		mRemarkEt = ( EditText ) findViewById( R.id.remark_et );
		mPriceEt = ( EditText ) findViewById( R.id.price_et );
		// Uses different CashierInputFilter arguments from the fee dialog (4, 1 instead of 8, 2).
		mPriceEt.setFilters( new InputFilter[]{new CashierInputFilter( mPriceEt, 4, 1 )} );

		mRemarkEt.requestFocus();
	}

	@Override
	protected void initEvents() {
		findViewById( R.id.alert_lbtn ).setOnClickListener( this );
		findViewById( R.id.alert_rbtn ).setOnClickListener( this );
	}

	@Override
	protected void initDatas() {

	}

	/**
	 * Each field is written only if it exists, so calling this before initViews has created the
	 * views changes nothing.
	 */
	public void initData( String title, String score ) {
		if( mRemarkEt != null ) {
			mRemarkEt.setText( title );
		}

		if( mPriceEt != null ) {
			mPriceEt.setText( score );
		}

	}

	@Override
	public void onClick( View v ) {
		if( R.id.alert_lbtn == v.getId() ) {//取消
			this.dismiss();

		} else if( R.id.alert_rbtn == v.getId() ) {//确认

			// 项目名称
			String remark = mRemarkEt.getText().toString();
			if( TextUtils.isEmpty( remark ) ) {
				// An empty name shows the field's hint as the toast and keeps the dialog open.
				T.show( getContext(), mRemarkEt.getHint() );
				return;
			}

			// 积分
			String price = mPriceEt.getText().toString();
			if( TextUtils.isEmpty( price ) ) {
				T.show( getContext(), R.string.order_input_score_tip );
				return;
			}

			// Parses the raw text, so "12.5" becomes 12.5 points.
			double priceLong = Double.valueOf( price );
			// The long 0 widens to 0.0 for the comparison, so only negative values are rejected
			// here.
			if( priceLong < 0L ) {
				T.show( getContext(), R.string.order_input_score_tip );
				return;
			}

			// The item is sent and the dialog closed only when a listener was given.
			if( mAddCustomFeeListener != null ) {
				ScoreItem other = new ScoreItem();
				other.dataType = 1;// 自定义费用
				other.useCount = 1F;
				// Kept as the typed value, unlike the fee dialog, which multiplies its amount by
				// 100.
				other.score = priceLong;
				other.scoreName = remark;
				mAddCustomFeeListener.onCallBackCustomFee( other );
				dismiss();
			}

		}
	}
}
