/*
 * Reuses the inherited visitor form screen to approve or reject a pending visit request. The
 * VisitorInfo passed as "extra_data1" fills the form. Pass hands off to the inherited create
 * button, while reject sends the check id to the server. Dictionary and ID-type responses are
 * caught here so the form's selections can be set from the passed visitor's stored codes; every
 * other response goes to the parent.
 */
package com.jallatro.basicservices.module.visitor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.model.RoomInfo;
import com.jallatro.basicservices.module.visitor.action.VisitorSetting;
import com.jallatro.basicservices.module.visitor.logic.VisitorProcessor;
import com.jallatro.basicservices.module.visitor.model.VisitorInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitorApproveActivity extends VisitorActivity {
	private VisitorInfo mVisitorInfo;
	
	@Override
	protected int bindLayoutId() {
		return R.layout.visitor_approve_activity;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		
		findViewById(R.id.pass).setOnClickListener(this);
		findViewById(R.id.reject).setOnClickListener(this);

		// 接收参数
		mVisitorInfo = (VisitorInfo) getIntent().getSerializableExtra("extra_data1");
		// The extra must be present, since the dictionary and ID-type handlers read mVisitorInfo's
		// fields without a null check.
		updateVisitorData(mVisitorInfo);
		
		((TextView)findViewById(R.id.title)).setText(R.string.visitor_approve_title);
		findViewById(R.id.RButton).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.pass){
			// Approval runs through the create button's own click handling, so whatever checks and
			// request that path makes apply here unchanged.
			findViewById(R.id.create).performClick();
		}else if(v.getId() == R.id.reject){
			HashMap<String, String> requestData = new HashMap<String, String>();
			// mCheckId is an inherited field.
			requestData.put("visitCheckId", mCheckId);
			processNetAction(VisitorProcessor.getInstance(), VisitorSetting.VISITOR_REJECT_APPROVE, requestData);
		}else{
			super.onClick(v);
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		if (request.getActionId() == VisitorSetting.VISITOR_REJECT_APPROVE) {
			show(response.getResultDesc());
			// The description is shown either way, but only a zero result code returns RESULT_OK
			// and closes the screen.
			if(response.getResultCode() == 0){
				setResult(RESULT_OK);
				finish();
			}
		}else if(request.getActionId() == VisitorSetting.DICTIONARY_INFO){
			if(response.getResultData() != null){
				// The request data holds the dictionary type, which decides which form field the
				// response fills.
				if(request.getRequestData().equals("TEMPORARY_PASS")){
					mNumList = (ArrayList<RoomInfo>) response.getResultData();
					if(mNumList != null && mNumList.size() > 0){
						// The first temporary-pass option becomes the default selection.
						mNumberSf.updateContentTvTxtValue(mNumList.get(0).name, mNumList.get(0).id);
					}
				}else if(request.getRequestData().equals("CUSTOMER_VISIT_REASON")){
					mReasonList = (ArrayList<RoomInfo>) response.getResultData();
					if(!TextUtils.isEmpty(mVisitorInfo.vistNote) && mReasonList.size() > 0){
						for (RoomInfo info : mReasonList) {
							// The stored reason is an id as text; for example vistNote "3" selects
							// the entry whose id is 3. The loop does not stop at a match, so a
							// later duplicate id wins.
							if(Integer.toString(info.id).equals(mVisitorInfo.vistNote)){
								mVisitReasonSf.updateContentTvTxtValue(info.name, info.id);
							}
						}
					}
				}
			}
		}else if(request.getActionId() == VisitorSetting.GET_PID_TYPE){
			if(response.getResultData() != null){
				mTypeList = (ArrayList<RoomInfo>) response.getResultData();
				if(!TextUtils.isEmpty(mVisitorInfo.cardType) && mTypeList.size() > 0){
					for (RoomInfo info : mTypeList) {
						// Same id-as-text match for the card type, e.g. cardType "1" selects the
						// entry with id 1.
						if(Integer.toString(info.id).equals(mVisitorInfo.cardType)){
							mPidTypeSf.updateContentTvTxtValue(info.name,Integer.toString(info.id));
						}
					}
				}
			}
		}else {
			super.onProcessSuccessResult(request, response);
		}
	}
}
