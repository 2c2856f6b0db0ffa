/*
 * Final screen after a payment, whose message depends on the pay code that OrderPayMethodActivity
 * passes as extra_data1. Both buttons and the back key first call notifyUpdatePendingOrder for the
 * stored order id. Back then returns to PendingOrderActivity, while the detail button opens
 * OrderInfoActivity for the same order, built from the ids in CommonPreferences.
 */
package com.jallatro.order.module.order.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.ui.OrderInfoActivity;
import com.jallatro.order.module.order.ui.PendingOrderActivity;

public class OrderPaidResultActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * A missing extra shows the cash wording.
	 */
	private int mPayType = OrderPayMethodActivity.CASH_RECEIPT_REQUEST_CODE;
	
	@Override
	protected int getSystemBarColor()
	{
		return R.color.white;
	}
	
	@Override
	protected int bindLayoutId()
	{
		return R.layout.order_paid_result_activity;
	}

	@Override
	protected void initBundles(Bundle bundle)
	{
		if (bundle != null)
			mPayType = bundle.getInt("extra_data1", OrderPayMethodActivity.CASH_RECEIPT_REQUEST_CODE);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{		
		
	}

	@Override
	protected void initEvents()
	{
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.look_detail_btn).setOnClickListener(this);
	}

	@Override
	protected void initDatas()
	{
		// The QR and cash codes share one message, and MERGE_RECEIPT_REQUEST_CODE gets the
		// signature wording. Any other code keeps the text from the layout.
		if (OrderPayMethodActivity.CASH_RECEIPT_REQUEST_CODE == mPayType || OrderPayMethodActivity.QR_RECEIPT_REQUEST_CODE == mPayType)
		{
			((TextView) findViewById(R.id.pay_result_tv)).setText(R.string.order_pay_cash_btn);
		}
		else if (OrderPayMethodActivity.MERGE_RECEIPT_REQUEST_CODE == mPayType)
		{
			((TextView) findViewById(R.id.pay_result_tv)).setText(R.string.order_success_signature_tip);
		}		
	}

	@Override
	public void onClick(View v)
	{
		// This runs before the id check, so either button triggers the pending-order refresh.
		OrderInfoActivity.notifyUpdatePendingOrder(CommonPreferences.getInstance().getOrderId());
		
		if (R.id.back_btn == v.getId())
		{
			backToMainActivity();
		}else if (R.id.look_detail_btn == v.getId())
		{
			// Only the order and organ ids are filled in on this OrderInfoV2, both read from
			// CommonPreferences.
			OrderInfoV2 orderInfoV2 = new OrderInfoV2();
			orderInfoV2.serviceOrderId = CommonPreferences.getInstance().getOrderId();
			orderInfoV2.organId = CommonPreferences.getInstance().getOrderCommunityId();
			
			Intent in = new Intent(this, OrderInfoActivity.class);
			in.putExtra("orderInfo", orderInfoV2);
			in.putExtra("show_model", 2);
			in.putExtra("entrance_type", 0);
			// CLEAR_TOP closes the activities above an existing OrderInfoActivity in the task,
			// this page included, instead of stacking a new copy on top.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response)
	{
		
	}
	
	@Override
	public void onBackPressed()
	{
		// Back behaves like the back button instead of simply finishing, so the order refresh also
		// happens here.
		OrderInfoActivity.notifyUpdatePendingOrder(CommonPreferences.getInstance().getOrderId());
		
		backToMainActivity();
	}
	
	private void backToMainActivity()
	{
		Intent in = new Intent(this, PendingOrderActivity.class);
		// If a PendingOrderActivity is already in the task, CLEAR_TOP closes everything above it
		// and SINGLE_TOP reuses that instance rather than creating a new one.
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(in);
	}
}
