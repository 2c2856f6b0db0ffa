/*
 * Shows a small dialog where the user types a name and an amount, then passes a new custom fee
 * item to the caller through AddCustomFeeListener. The type given at construction decides which
 * item is built on confirm: a ServiceItemV2 for the service type or a MaterielItemV2 for the
 * materiel type. Before building it, onClick checks both fields and converts the amount to cents.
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
import com.framework.lib.util.NumberOperUtils;
import com.framework.lib.util.T;
import com.framework.lib.util.WindowDispaly;
import com.framework.lib.util.input.CashierInputFilter;
import com.framework.template.model.other.MaterielItemV2;
import com.framework.template.model.other.ServiceItemV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.ui.pay.SelectMaterielActivity;
import com.jallatro.order.module.order.ui.pay.SelectPayServiceActivity;

/**
 *
 * 自定义费用比对话框
 */
public class AddCustomFeeDialog extends BaseFrameworkDialog implements View.OnClickListener {
	/**
	 * 添加费用接口
	 */
	public interface AddCustomFeeListener {
		/**
		 * 添加自定义费用回调
		 *
		 * @param o
		 */
		void onCallBackCustomFee( Object o );
	}

	/** 类型：1 项目费用，2 材料费用 */
	private int mType;
	/** 添加费用接口 */
	private AddCustomFeeListener mAddCustomFeeListener;
	/** 费用信息 */
	private EditText               mRemarkEt;
	/**
	 * Amount field. Its input filter is set in initViews, and onClick reads it as a decimal
	 * amount.
	 */
	private EditText               mPriceEt;

	/**
	 * The type is compared against SelectPayServiceActivity.TYPE_PAY_SERVICE and
	 * SelectMaterielActivity.TYPE_PAY_MATERIEL. With any other value, confirm builds no item.
	 */
	public AddCustomFeeDialog( @NonNull Context context, int type, AddCustomFeeListener addCustomFeeListener ) {
		super( context, R.style.CustomDialog );
		mType = type;
		mAddCustomFeeListener = addCustomFeeListener;
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.order_add_custom_service_dialog;
	}

	@Override
	protected void initViews( Bundle savedInstanceState ) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Integer math, so a 1080-pixel-wide screen gives an 810-pixel dialog.
		lp.width = WindowDispaly.getWidth() * 3 / 4;
		getWindow().setAttributes( lp );
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		mRemarkEt = ( EditText ) findViewById( R.id.remark_et );
		mPriceEt = ( EditText ) findViewById( R.id.price_et );
		mPriceEt.setFilters( new InputFilter[]{new CashierInputFilter( mPriceEt, 8, 2 )} );

		// Focus starts on the name field, so the soft keyboard that SOFT_INPUT_STATE_VISIBLE opens
		// goes to that field.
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

	@Override
	public void onClick( View v ) {
		if( R.id.alert_lbtn == v.getId() ) {//取消
			this.dismiss();

		} else if( R.id.alert_rbtn == v.getId() ) {//确认

			// 项目名称
			String remark = mRemarkEt.getText().toString();
			// An empty name shows the field's own hint as the toast, and the dialog stays open.
			if( TextUtils.isEmpty( remark ) ) {
				T.show( getContext(), mRemarkEt.getHint());
				return;
			}

			// 金额
			String price = mPriceEt.getText().toString();
			if( TextUtils.isEmpty( price ) ) {
				T.show( getContext(), R.string.order_service_price_hint);
				return;
			}

			// 单位：分
			long mprice = NumberOperUtils.stringToLong( NumberOperUtils.formatDoubleNumber( NumberOperUtils.stringToDouble( price ) * 100 ) );
			// The amount has been multiplied by 100 into cents, so "12.34" reaches this check as
			// 1234.
			if( mprice < 0L ) {
				T.show( getContext(), R.string.order_service_price_hint);
				return;
			}

			// The limit is in cents, so 1000000000 allows at most 10,000,000 in currency units.
			if( mprice > 1000000000L ) {
				show( R.string.order_service_price_limit_hint);
				return;
			}

			// With no listener, nothing is built and the dialog stays open.
			if( mAddCustomFeeListener != null ) {
				if( SelectPayServiceActivity.TYPE_PAY_SERVICE == mType ) {// 项目费用
					ServiceItemV2 other = new ServiceItemV2();
					// dataType 1 marks the item as custom, and each custom fee counts once.
					other.dataType = 1;// 自定义费用
					other.useCount = 1F;
					other.price = mprice;
					other.serviceName = remark;
					mAddCustomFeeListener.onCallBackCustomFee( other );

				} else if( SelectMaterielActivity.TYPE_PAY_MATERIEL == mType ) {// 材料费用
					MaterielItemV2 other = new MaterielItemV2();
					other.type = 1;
					other.dataType = 1;// 自定义费用
					other.useCount = 1F;
					other.price = mprice;
					other.goodsName = remark;
					mAddCustomFeeListener.onCallBackCustomFee( other );
				}

				// Runs for any type once a listener is set, so an unmatched type still closes the
				// dialog without sending anything.
				dismiss();
			}

		}
	}
}
