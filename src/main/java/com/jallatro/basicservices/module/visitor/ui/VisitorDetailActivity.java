/*
 * Shows one visit record read-only and lets the user text the visitor their pass. The
 * VisitorHistoryItemInfo arrives under VISITOR_ITEM, and initDatas copies its fields into the form
 * rows. The share button is made visible only when isShare is "1". Confirming the dialog sends the
 * share code, visit log id and community id, and the server's result description is then shown.
 */
package com.jallatro.basicservices.module.visitor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.visitor.action.VisitorSetting;
import com.jallatro.basicservices.module.visitor.logic.VisitorProcessor;
import com.jallatro.basicservices.module.visitor.model.VisitorHistoryItemInfo;

import java.util.HashMap;
import java.util.Map;

public class VisitorDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent key for the record; VisitorHistoryActivity puts the tapped item under it.
	 */
	public static final String VISITOR_ITEM = "visitor_item";
	private InputFormView mNameIf;
	private InputFormView mTelIf;
	private InputFormView mReasonIf;
	private InputFormView mCarNumIf;
	private InputFormView mCarBrandIf;
	private InputFormView mCarColorIf;
	private InputFormView mHouseIf;
	private InputFormView mCreateDateIf;
	private InputFormView mRemarkIf;
	private Button mShare;
	/**
	 * Set in initDatas; it stays null when the extra is absent, and then no row is filled.
	 */
	private VisitorHistoryItemInfo mInfo;

	@Override
	protected int bindLayoutId() {
		return R.layout.visitor_detail_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.title)).setText(R.string.visitor_detail);
		mNameIf = (InputFormView)findViewById(R.id.name);
		mTelIf = (InputFormView)findViewById(R.id.tel);
		mReasonIf = (InputFormView)findViewById(R.id.reason);
		mCarNumIf = (InputFormView)findViewById(R.id.car_num);
		mCarBrandIf = (InputFormView)findViewById(R.id.car_brand);
		mCarColorIf = (InputFormView)findViewById(R.id.car_color);
		mHouseIf = (InputFormView)findViewById(R.id.house);
		mCreateDateIf = (InputFormView)findViewById(R.id.create_date);
		mRemarkIf = (InputFormView)findViewById(R.id.remark);
		mShare = (Button)findViewById(R.id.share);
	}
	
	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		mShare.setOnClickListener(this);
	}
	
	@Override
	protected void initDatas() {
		mInfo = (VisitorHistoryItemInfo)getIntent().getSerializableExtra(VISITOR_ITEM);
		
		if(mInfo != null){
			// Calling equals on the literal handles a null isShare; any value other than "1", null
			// included, hides the button.
			mShare.setVisibility("1".equals(mInfo.isShare) ? View.VISIBLE : View.GONE);
			mNameIf.updateContentTvTxtValue(mInfo.visitorName);
			mTelIf.updateContentTvTxtValue(mInfo.visitorTel);
			// The reason is shown as stored, without the id-to-name lookup the approval screen
			// does.
			mReasonIf.updateContentTvTxtValue(mInfo.vistNote);
			mCarNumIf.updateContentTvTxtValue(mInfo.carNbr);
			mCarBrandIf.updateContentTvTxtValue(mInfo.carBrand);
			mCarColorIf.updateContentTvTxtValue(mInfo.carColor);
			mHouseIf.updateContentTvTxtValue(mInfo.houseName);
			mCreateDateIf.updateContentTvTxtValue(mInfo.createTime);
			mRemarkIf.updateContentTvTxtValue(mInfo.vistDesc);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.LButton){
			finish();
		}else if(id == R.id.share){
			new JallatroAlertDialog.Builder(this).content("是否发送短信将通行证分享给访客")
			.lbtn(R.string.cancel).rbtn(R.string.ok)
			.listener(new OnDailogListener() {
				
				@Override
				public void onPositiveButton() {
					requestSendSms();
				}
				
				@Override
				public void onNegativeButton() {}
			})
			.isCancelable(false).build().show();
		}
	}
	
	/**
	 * Reads mInfo without a null check. The int vistLogid is sent as decimal text, for example 42
	 * becomes "42".
	 */
	private void requestSendSms() {
		Map<String, String> params=new HashMap<String, String>();
		params.put("shareCode", mInfo.shareCode);
		params.put("vistLogid", String.valueOf(mInfo.vistLogid));
		params.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
		processNetAction(VisitorProcessor.getInstance(), VisitorSetting.SEND_VISTCUST_SMS, params);
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// A zero code shows the description only for the SMS action; a nonzero code shows it for
		// any action.
		if(response.getResultCode()==0){
			if (request.getActionId() == VisitorSetting.SEND_VISTCUST_SMS) {
				show(response.getResultDesc());
			}
		}else{
			show(response.getResultDesc());
		}
	}
	
}
