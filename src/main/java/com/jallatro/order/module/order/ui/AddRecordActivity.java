/*
 * Collects a text entry and optional photos for one service order and posts it as one of three
 * order actions, chosen by the business type passed in the launch bundle. initBundles must run
 * before initViews, because the title, the hint and whether the photo field shows all depend on
 * that type. The right button goes through submit. When local photos are pending they are uploaded
 * first, and the success callback stores the returned server paths and calls submit again so that
 * the action request carries them. A successful action sets RESULT_OK and closes the screen.
 */
package com.jallatro.order.module.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.common.view.ImageFormView;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRecordActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Service order id read from the launch bundle and sent as serviceOrderId in every request.
	 */
	String mServiceOrderid;
	int mBusinessType;			// 业务类型码，用于区分此活动是 补充记录、催单 或 挂起跟踪
	EditText mRecordEt;
	ImageFormView mUploadPicIfv;
	
	@Override
	protected int bindLayoutId()
	{
		return R.layout.order_add_record_activity;
	}

	@Override
	protected void initBundles(Bundle bundle)
	{
		// Without a bundle both fields keep their defaults (null and 0). A type of 0 matches none
		// of the cases in submit, so submitting does nothing.
		if(bundle != null)
		{
			mServiceOrderid = bundle.getString("extra_data1");
			mBusinessType = bundle.getInt("extra_data2");
		}
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		mRecordEt = (EditText) findViewById(R.id.record_et);
		mUploadPicIfv = (ImageFormView) findViewById(R.id.upload_pic_ifv);
		Button rbtn = (Button)findViewById(R.id.RButton);
		rbtn.setVisibility(View.VISIBLE);
		rbtn.setText(R.string.submit);
		
		// Only 1622 and 1624 keep the photo field. Every other type gets the urging title and a
		// hidden photo field, including codes that submit ignores.
		if( 1622 == mBusinessType ){
			((TextView)findViewById(R.id.title)).setText(R.string.order_add_record);
			mUploadPicIfv.setDefaultRelativeUrl(FusionConfig.IMAGE_URL);
		}
		else if( 1624 == mBusinessType ){
			((TextView)findViewById(R.id.title)).setText(R.string.order_hang_track);
			mRecordEt.setHint(R.string.order_hang_track_hint);
		}
		else{
			((TextView)findViewById(R.id.title)).setText(R.string.order_urging_order);
			mRecordEt.setHint(R.string.order_urging_order_hint);
			//急派单不需要上传图片
			mUploadPicIfv.setVisibility(View.GONE);
		}
		
		mRecordEt.requestFocus();
		createLoadingDialog(false,R.string.submiting);
	}

	@Override
	protected void initEvents()
	{
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.RButton).setOnClickListener(this);
	}

	@Override
	protected void initDatas()
	{
		
	}

	@Override
	public void onClick(View v)
	{
		if(R.id.RButton == v.getId()){
			submit();
		}
		else if(R.id.LButton == v.getId()){
			finish();
		}
	}
	
	/**
	 * Only 1622, 1623 and 1624 send anything; for any other type the submit button does nothing.
	 * It is also re-entered from the upload callback once local photos are on the server.
	 */
	private void submit(){
		if( 1622 == mBusinessType ){
			addRecord();
        }
		else if( 1623 == mBusinessType ){
			urgingOrder();
        }
		else if( 1624 == mBusinessType ){
			addHangTrack();
        }
	}
	
	private void addRecord(){
		// An empty or whitespace-only entry is rejected by showing the field's hint as the
		// message, so no request or dialog starts.
		String content = mRecordEt.getText().toString().trim();
		if (TextUtils.isEmpty(content))
		{
			show(mRecordEt.getHint());
		}else{
			List<String> pics = mUploadPicIfv.getNeedUploadImgPaths();
			// Local photos that are not yet uploaded come first: the record is sent only once this
			// list is null or empty.
			if(pics == null || pics.isEmpty()){
				
				List<String> netPics = mUploadPicIfv.getImgNetPathsList();
				JSONArray picJsonArr = null;
				// photos is left out entirely when there are no server paths, rather than sent as
				// an empty array. For example, paths a.jpg and b.jpg become the JSON text
				// ["a.jpg","b.jpg"].
				if(netPics != null && !netPics.isEmpty()){
					picJsonArr = new JSONArray();
					for(String item : netPics){
						picJsonArr.put(item);
					}
				}
				
				showLoadingDialog();
				
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
				requestData.put("userId", UserInfoPreferences.getInstance().getUserInfo().userId);
				requestData.put("serviceOrderId", mServiceOrderid);
				requestData.put("parId", "0");
				requestData.put("comment", content);
				if(picJsonArr != null){
					requestData.put("photos", picJsonArr.toString());
				}
				
				// The map is wrapped as a JSONObject here, so photos travels as a string holding
				// the array text, not as a nested array.
				processNetAction(OrderProcessorV2.getInstance(),OrderRequestSetting.ADD_RECORD,new JSONObject(requestData));
			}else{											// 先上传本地图片
				showLoadingDialog();
				// The loading dialog stays up through the upload, and the record itself is sent
				// from onProcessSuccessResult after the upload returns.
				processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE, pics);
			}
		}
	}
	
	private void urgingOrder(){
		String content = mRecordEt.getText().toString().trim();
		if (TextUtils.isEmpty(content))
		{
			show(mRecordEt.getHint());
		}else{
			showLoadingDialog();
			
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
			requestData.put("userId", UserInfoPreferences.getInstance().getUserInfo().userId);
			requestData.put("serviceOrderId", mServiceOrderid);
			requestData.put("urgentMsg", content);
			
			// Unlike the record and track actions, urging sends the raw map without a JSONObject
			// wrapper and carries no photos.
			processNetAction(OrderProcessorV2.getInstance(),OrderRequestSetting.URGING_ORDER,requestData);
		}
	}
	
	private void addHangTrack(){
		String content = mRecordEt.getText().toString().trim();
		if (TextUtils.isEmpty(content))
		{
			show(mRecordEt.getHint());
		}else{
			List<String> pics = mUploadPicIfv.getNeedUploadImgPaths();
			if(pics == null || pics.isEmpty()){
				
				List<String> netPics = mUploadPicIfv.getImgNetPathsList();
				JSONArray picJsonArr = null;
				if(netPics != null && !netPics.isEmpty()){
					picJsonArr = new JSONArray();
					for(String item : netPics){
						picJsonArr.put(item);
					}
				}
				
				showLoadingDialog();
				
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
				requestData.put("userId", UserInfoPreferences.getInstance().getUserInfo().userId);
				requestData.put("serviceOrderId", mServiceOrderid);
				requestData.put("trackContent", content);
				// trackId comes from shared preferences, not from the launch bundle.
				requestData.put("trackId", CommonPreferences.getInstance().getOrderTrackId());
				if(picJsonArr != null){
					requestData.put("photos", picJsonArr.toString());
				}
				
				processNetAction(OrderProcessorV2.getInstance(),OrderRequestSetting.HANG_TRACK,new JSONObject(requestData));
			}else{		
				showLoadingDialog();
				processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE, pics);
			}		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards picker results to the photo field so that images chosen in another screen are
		// added to it.
		mUploadPicIfv.callBackFromActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// Only a result code of 0 counts as success. Any other code shows the server's message and
		// leaves the screen open for another try.
		if(response.getResultCode() == 0){
			if(OrderRequestSetting.ADD_RECORD == request.getActionId()
					|| OrderRequestSetting.URGING_ORDER == request.getActionId()
					|| OrderRequestSetting.HANG_TRACK == request.getActionId()){
				dismissLoadingDialog();
				show(response.getResultDesc());
				setResult(RESULT_OK);
				finish();
			} else if (CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE == request.getActionId()){
				if(response.getResultData() != null){
					// The upload result is one comma-joined path string; for example,
					// "p1.jpg,p2.jpg" becomes two paths added to the photo field.
					String[] paths = ((String)response.getResultData()).split(",");
					mUploadPicIfv.addImgNetPaths(Arrays.asList(paths));
				}
				// Calling submit again makes the action method re-check pending photos. It reaches
				// the request branch only if the photo field stops reporting local paths once the
				// new server paths are added.
				submit();
			}
		}else{
			show(response.getResultDesc());
			dismissLoadingDialog();
		}
	}

}
