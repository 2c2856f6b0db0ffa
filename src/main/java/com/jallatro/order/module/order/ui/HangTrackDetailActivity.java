/*
 * Shows the hang track history of one service order in a list. initDatas reads the order id from
 * the extra_data1 extra and sends QUERY_HANG_TRACK_INFO with the stored community and track ids.
 * onProcessSuccessResult then fills the list from the returned HangTrackinfo items, or shows the
 * server message when the result code is not 0.
 */
package com.jallatro.order.module.order.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.HangTrackAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.HangTrackinfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HangTrackDetailActivity extends BaseActivity {

	ListView mTrackList;

	String mServiceOrderId;

	@Override
	protected int bindLayoutId() {
		return R.layout.common_page_with_lv;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.order_hang_track_title);
		mTrackList = (ListView) findViewById(R.id.list);
		mTrackList.setDivider(null);
		mTrackList.setBackgroundResource(R.color.white);
		createLoadingDialog(false, R.string.loading);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initDatas() {
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is sent, and the list stays empty with no empty view attached.
		if (bundle != null) {
			mServiceOrderId = bundle.getString("extra_data1");
			try {
				getHangTrackDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * organId and trackId come from preferences rather than the intent; only serviceOrderId is
	 * specific to this page.
	 */
	private void getHangTrackDetail() throws JSONException {
		showLoadingDialog();

		JSONObject requestData = new JSONObject();
		requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
		requestData.put("serviceOrderId", mServiceOrderId);
		requestData.put("trackId", CommonPreferences.getInstance().getOrderTrackId());

		processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_HANG_TRACK_INFO,
				requestData.toString());
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		if (response.getResultCode() == 0) {
			List<HangTrackinfo> data = (List<HangTrackinfo>) response.getResultData();
			mTrackList.setAdapter(new HangTrackAdapter(this, data));
			// The adapter is set even for a null or empty result, and the empty view is attached
			// only in that case.
			if (data == null || data.isEmpty()) {
				mTrackList.setEmptyView(findViewById(R.id.list_empty));
			}
		} else {
			show(response.getResultDesc());
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
		// A failed request also attaches the empty view, so the page shows the empty state instead
		// of a blank list.
		mTrackList.setEmptyView(findViewById(R.id.list_empty));
	}
}
