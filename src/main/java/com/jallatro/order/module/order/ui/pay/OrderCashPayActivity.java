/*
 * Confirms a cash payment for the order whose ids are held in CommonPreferences. Submit posts a
 * MERGE_OR_CASH_PAY request, the reply's description is always shown, and only result code 0 sets
 * RESULT_OK and closes the page. OrderPayMethodActivity waits for that result under
 * CASH_RECEIPT_REQUEST_CODE before it opens the paid-result page.
 */
package com.jallatro.order.module.order.ui.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderCashPayActivity extends BaseActivity implements View.OnClickListener
{

	@Override
	protected int bindLayoutId()
	{
		return R.layout.order_pay_cash_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		((TextView) findViewById(R.id.title)).setText(R.string.order_pending_pay_title);
	}

	@Override
	protected void initEvents()
	{
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	protected void initDatas()
	{
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.LButton == v.getId())
		{	
			finish();
		}else if (R.id.submit_btn == v.getId())
		{
			// A new dialog with the submitting message is created on every submit, and it stays up
			// until the pay reply arrives.
			createLoadingDialog(false, R.string.submiting);
			showLoadingDialog();
			
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
			requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
			requestData.put("payMethod", "1");
			requestData.put("trackId", CommonPreferences.getInstance().getOrderTrackId());
			// The body is sent as a JSON string, the same shape the signature path uses with
			// payMethod "2" plus sign and houseId.
			processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.MERGE_OR_CASH_PAY, new JSONObject(requestData).toString());			
		}
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response)
	{
		dismissLoadingDialog();
		show(response.getResultDesc());
		
		// A nonzero code leaves the page open for another try. The dialog has already been
		// dismissed in either case.
		if (response.getResultCode() == 0)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

}
