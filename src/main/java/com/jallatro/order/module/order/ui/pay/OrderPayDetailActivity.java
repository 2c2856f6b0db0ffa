/*
 * Lists an order's service and material fee items and its total, in one of four modes chosen by
 * extra_data1. Confirm mode loads the items locally through QUERY_PAY_DETAIL_LIST_DB and shows a
 * submit button that only returns RESULT_OK. Detail mode receives an AttrValueM parcel from
 * OrderPayMethodActivity and is read-only. The two track modes turn a JSON extra into items
 * through HANDLE_FEE_FROM_TRACK and hide the section headers. Every mode ends in updateUI, which
 * only ever makes views visible.
 */
package com.jallatro.order.module.order.ui.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.value.AttrValueM;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.DetailMaterialAdapter;
import com.jallatro.order.module.order.adapter.DetailServiceAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

/**
 * 费用预览页、费用支付详情等
 *
 */
public class OrderPayDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * 确认订单
	 */
	public static final int SURE_ORDER_TYPE = 2;
	/**
	 * 支付详情 - 查看明细
	 */
	public static final int LOOK_DETAIL_TYPE = 3;
	/**
	 * 是否来自巡检
	 * 巡检服务
	 */
	public static final int FROM_TRACK_SERVICE_TYPE = 4;
	/**
	 * 巡检物料
	 */
	public static final int FROM_TRACK_MATERIEL_TYPE = 5;
	/**
	 * updateUI reads this to decide whether headers and the submit button appear.
	 */
	private int mType = SURE_ORDER_TYPE;
	
	private TextView mServiceTitle;
	private View mServiceTopLine;	
	private NoScrollListView mServiceLv;
	private View mServiceBottomLine;
	private TextView mMaterialTitle;
	private View mMaterialTopLine;	
	private NoScrollListView mMaterialLv;
	private View mMaterialBottomLine;
	private TextView mTotalPriceTv;
	
	private TextView mSubmitBtn;	
	// 服务项目
	private DetailServiceAdapter mDetailServiceAdapter;
	// 材料项目
	private DetailMaterialAdapter mDetailMaterialAdapter;
	
	@Override
	protected int bindLayoutId()
	{
		return R.layout.order_pay_detail_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		mServiceTitle = (TextView)findViewById(R.id.service_title);
		mServiceTopLine = findViewById(R.id.service_top_line);		
		mServiceLv = (NoScrollListView)findViewById(R.id.service_lv);
		mServiceBottomLine = findViewById(R.id.service_bottom_line);
		
		mMaterialTitle = (TextView)findViewById(R.id.material_title);
		mMaterialTopLine = findViewById(R.id.material_top_line);
		mMaterialLv = (NoScrollListView)findViewById(R.id.material_lv);
		mMaterialBottomLine = findViewById(R.id.material_bottom_line);
		
		mTotalPriceTv = (TextView)findViewById(R.id.total_price_tv);
		
		mSubmitBtn = (TextView)findViewById(R.id.submit_btn);		
	}

	@Override
	protected void initEvents()
	{
		findViewById(R.id.LButton).setOnClickListener(this);
		
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	protected void initDatas()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// getInt returns 0 when the key is absent, and 0 matches no mode, so the page falls
			// through to finish().
			mType = bundle.getInt("extra_data1");
			
			if (SURE_ORDER_TYPE == mType)
			{
				((TextView)findViewById(R.id.title)).setText(R.string.order_sure_order_title);
				findViewById(R.id.tip_tv).setVisibility(View.VISIBLE);
				// In this mode extra_data2 is a JSON string, while in detail mode it is a
				// Parcelable, so the type stored under the key depends on the mode.
				String jsonData = bundle.getString("extra_data2");
				// 读取本地支付费用信息
				processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PAY_DETAIL_LIST_DB, jsonData);				
			}
			else if (LOOK_DETAIL_TYPE == mType)
			{
				((TextView)findViewById(R.id.title)).setText(R.string.order_payment_detail_title);
				findViewById(R.id.tip_tv).setVisibility(View.GONE);
				findViewById(R.id.line_view).setVisibility(View.GONE);
				mSubmitBtn.setVisibility(View.GONE);
				
				// No request is made in this mode, because the AttrValueM already carries the
				// items and the total.
				AttrValueM mValue = bundle.getParcelable("extra_data2");
				if (mValue != null)
				{
					updateUI(mValue);
				}
			}
			else if (FROM_TRACK_SERVICE_TYPE == mType || FROM_TRACK_MATERIEL_TYPE == mType)
			{
				((TextView)findViewById(R.id.title)).setText(FROM_TRACK_SERVICE_TYPE == mType ? R.string.order_pay_service_list_title : R.string.order_pay_materiel_list_title);
				findViewById(R.id.tip_tv).setVisibility(View.GONE);
				findViewById(R.id.line_view).setVisibility(View.GONE);
				findViewById(R.id.total_bg_iv).setVisibility(View.GONE);
				mSubmitBtn.setVisibility(View.GONE);
								
				String jsonData = bundle.getString("extra_data2");
				// Both track modes share one action and differ only in the title.
				processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.HANDLE_FEE_FROM_TRACK, jsonData);				
			}
			else
				finish();
		}		
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.LButton == v.getId())
		{	
			finish();
		}else if (R.id.submit_btn == v.getId())
		{
			// The caller takes RESULT_OK as the confirmation, and nothing is sent from this page.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	private void updateUI(AttrValueM mValue)
	{
		// A section is shown only when its list is non-null and non-empty, otherwise it stays as
		// laid out.
		if (mValue.serviceItemV2s != null && mValue.serviceItemV2s.size() > 0)
		{
			mDetailServiceAdapter = new DetailServiceAdapter(this, mValue.serviceItemV2s);
			mServiceLv.setAdapter(mDetailServiceAdapter);
			
			// In the track modes the list is shown alone, without its title and top line.
			if ((FROM_TRACK_SERVICE_TYPE != mType) && (FROM_TRACK_MATERIEL_TYPE != mType))
			{
				mServiceTitle.setVisibility(View.VISIBLE);
				mServiceTopLine.setVisibility(View.VISIBLE);
			}
			
			mServiceLv.setVisibility(View.VISIBLE);
			mServiceBottomLine.setVisibility(View.VISIBLE);
		}
		
		if (mValue.partsItemV2s != null && mValue.partsItemV2s.size() > 0)
		{
			mDetailMaterialAdapter = new DetailMaterialAdapter(this, mValue.partsItemV2s);
			mMaterialLv.setAdapter(mDetailMaterialAdapter);
			
			if ((FROM_TRACK_SERVICE_TYPE != mType) && (FROM_TRACK_MATERIEL_TYPE != mType))
			{
				mMaterialTitle.setVisibility(View.VISIBLE);
				mMaterialTopLine.setVisibility(View.VISIBLE);
			}
			
			mMaterialLv.setVisibility(View.VISIBLE);
			mMaterialBottomLine.setVisibility(View.VISIBLE);
		}
		
		// totalFee is divided by 100.0 before formatting, so a totalFee of 1250 reaches
		// order_price_format as the formatted 12.5.
		mTotalPriceTv.setText(String.format(getString(R.string.order_price_format), NumberOperUtils.formatDoubleNumber(mValue.totalFee/100.0)));
		
		// initDatas hides the button in detail and track modes, and confirm mode shows it only
		// once the items have arrived.
		if (SURE_ORDER_TYPE == mType)
			mSubmitBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response)
	{
		// Both local actions return an AttrValueM. The result code is not checked here, only
		// whether any data came back.
		if (OrderRequestSetting.QUERY_PAY_DETAIL_LIST_DB == request.getActionId() || OrderRequestSetting.HANDLE_FEE_FROM_TRACK == request.getActionId())
		{
			AttrValueM mValue = (AttrValueM)response.getResultData();
			if (mValue != null)
			{
				updateUI(mValue);
			}				
		}
	}

}
