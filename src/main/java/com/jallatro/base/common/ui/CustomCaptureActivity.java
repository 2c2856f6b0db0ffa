/*
 * Runs a QR/barcode scan screen on top of a capture base activity and turns each decoded text into
 * one outcome: a routed page, a web page, a result handed back to the caller, or a message
 * followed by a restarted scan. Callers start it through the static navigation helpers, which put
 * the web flag, return-only flag, business type and title into the launch extras; initDatas reads
 * them back into the public fields before decodes are handled. handleDecode sorts the text by
 * shape (signed service URL, JSON, visitor link, other link) and passes type and code to
 * dealBusiness, which filters by the expected business type and then picks a target by type.
 * backToUpActivity either sets the caller's result or opens a routed page, and finishes in both
 * cases.
 */
package com.jallatro.base.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.framework.lib.log.Logger;
import com.framework.router.facade.Postcard;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.CustomProgressDialog;
import com.framework.view.zxing.CaptureActivity;
import com.google.zxing.Result;
import com.jallatro.base.R;
import com.jallatro.base.common.model.ScanResult;
import com.jallatro.base.config.FusionConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@Route(name = "二维码扫描", path = "/base/common/activity/qrscan")
public class CustomCaptureActivity extends CaptureActivity implements CompoundButton.OnCheckedChangeListener {

	/**使用扫码成功后，将结果通过intent返回给调用页面，Action_Code*/
	public static final int REQUEST_SCAN = 0X2222;
	/**就地返回结果时，返回CODE码的key值*/
	public static final String RESULT_DATA = "result_data";
	/**就地返回结果时，返回类型码的key值*/
	private static final String RESULT_TYPE = "result_type";

	private static final String CAN_GOTO_WEB = "can_goto_web";//是否可以打开网页
	private static final String JUST_RETURN_RESULT = "just_return_result";//是否只将扫描结果，不再做功能跳转
	private static final String BUSINESS_TYPE = "business_type";//扫描的业务类型

	/**巡更：设施扫码*/
	public final static String TYPE_EQUIPMENT = "equipment";
	/**有礼扫码*/
	public final static String TYPE_LOTTERY = "lottery";
	/**包裹扫码*/
	public final static String TYPE_EXPRESS = "express";
	/**巡更：巡更点扫码*/
	public final static String TYPE_PATROL = "patrol";
	
	/**到访：主页邀请码*/
	public final static String TYPE_VISITOR = "visitor";
	/**通行证验证*/
	public final static String TYPE_BUSINESS_ACCEPT_CRZ = "businessAccept-crz";
	/**物控*/
	public final static String TYPE_BUSINESS_ACCEPT_GOOD = "businessAccept-goodsPass";
	/**工程：施工证验证*/
	public final static String TYPE_ENGINE_MANAGER_CRZ = "businessAccept-engine-crz";
	/**工程：位置信息上报验证*/
	public final static String TYPE_LOCATION_INFO = "MT_LOCATION_INFO";

	/**
	 * Filled from the launch extras in initDatas; the defaults here match the defaults used there:
	 * no return-only mode, web pages allowed, no type filter.
	 */
	public boolean mJustReturnResult = false;
	public boolean mCanGotoWeb = true;
	public String mBussinessType;

	private CustomProgressDialog mDialog;

	/**
	 * Builds an explicit Intent rather than a route so it can start from a Fragment. Empty type or
	 * title are left out, so the screen reads null and applies its defaults. A requestCode of 0
	 * starts without a result, so the fragment gets no onActivityResult call.
	 */
	public static void navigationIntent(Fragment fragment, String title, String bussinessType, boolean canGotoWeb, boolean justReturnResult, int requestCode) {
		Intent in = new Intent(fragment.getContext(), CustomCaptureActivity.class);
		in.putExtra(CAN_GOTO_WEB, canGotoWeb);
		in.putExtra(JUST_RETURN_RESULT, justReturnResult);
		if(!TextUtils.isEmpty(bussinessType))
			in.putExtra(BUSINESS_TYPE, bussinessType);
		if(!TextUtils.isEmpty(title))
			in.putExtra("sacn_title", title);
		if (requestCode == 0) {
			fragment.startActivity(in);
		} else {
			fragment.startActivityForResult(in, requestCode);
		}
	}
	
	/**
	 * Same extras as navigationIntent but through the router; 0 means a plain start, any other
	 * value asks the Activity for a result.
	 */
	public static void navigation(Activity activity, String title, String bussinessType, boolean canGotoWeb, boolean justReturnResult, int requestCode) {
		Postcard postcard = ARouter.getInstance().build("/base/common/activity/qrscan")
				.withBoolean(CAN_GOTO_WEB, canGotoWeb)
				.withBoolean(JUST_RETURN_RESULT, justReturnResult);
		if(!TextUtils.isEmpty(bussinessType))
			postcard.withString(BUSINESS_TYPE, bussinessType);
		if(!TextUtils.isEmpty(title))
			postcard.withString("sacn_title", title);
		if (requestCode == 0) {
			postcard.navigation(activity);
		} else {
			postcard.navigation(activity, requestCode);
		}
	}
	
	/**
	 * 有需要就地返回，并且使用到扫描功能的，调用此方法
	 * @param activity
	 * @param bussinessType
	 * @param canGotoWeb
	 * @param justReturnResult 是否就地返回结果
	 */
	public static void navigation(Activity activity, String title, String bussinessType, boolean canGotoWeb, boolean justReturnResult) {
		navigation(activity, title, bussinessType, canGotoWeb, justReturnResult, REQUEST_SCAN);
	}
	
	/**
	 * 没有需要就地返回，并且使用到扫描功能的，调用此方法跳转到扫描页面
	 * @param context
	 * @param bussinessType
	 * @param canGotoWeb
	 * @param justReturnResult 是否就地返回结果
	 */
	public static void navigation(Context context, String title, String bussinessType, boolean canGotoWeb, boolean justReturnResult) {
		// With only a Context no request code is passed, so even with justReturnResult set the
		// scan is started without asking for a result.
		Postcard postcard = ARouter.getInstance().build("/base/common/activity/qrscan")
				.withBoolean(CAN_GOTO_WEB, canGotoWeb)
				.withBoolean(JUST_RETURN_RESULT, justReturnResult);
		if(!TextUtils.isEmpty(bussinessType))
			postcard.withString(BUSINESS_TYPE, bussinessType);
		if(!TextUtils.isEmpty(title))
			postcard.withString("sacn_title", title);
		postcard.navigation(context);
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.view_camera;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		// The layout must hold a CheckBox with id light; its checked state drives the torch
		// through onCheckedChanged.
		CheckBox light = (CheckBox) findViewById(R.id.light);
		light.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		mJustReturnResult = getIntent().getBooleanExtra(JUST_RETURN_RESULT, false);
		// Defaults to true, so a launch that omits the extra still lets plain links open in
		// WebHtmlActivity.
		mCanGotoWeb = getIntent().getBooleanExtra(CAN_GOTO_WEB, true);
		mBussinessType = getIntent().getStringExtra(BUSINESS_TYPE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			buttonView.setText("关闭手电筒");
			// The camera manager can be null before the camera is open; the label still changes
			// but no torch call is made.
			if (getCameraManager() != null) {
				getCameraManager().setTorch(true);
			}
		} else {
			buttonView.setText("打开手电筒");
			if (getCameraManager() != null) {
				getCameraManager().setTorch(false);
			}
		}
	}


	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		inactivityTimer.onActivity();

		// The beep and vibration play only when a frame bitmap comes with the result.
		if (barcode != null) {
			beepManager.playBeepSoundAndVibrate();
		}

		String resultString = rawResult.getText();
		Logger.d(CustomCaptureActivity.class.getName(), resultString);
		if (TextUtils.isEmpty(resultString)) {
			show("扫描失败");
			restartScan();
		} else {
			// Signed service URLs are checked first, before the link test, so they never reach the
			// plain-link branch; a failed signature shows a message and resumes scanning instead
			// of finishing.
			if(resultString.contains("qrInfoApi/service.json")){
				ScanResult scanResult = handleUrlGetParams(resultString);
				if(scanResult.isOk){
					dealBusiness(resultString, scanResult.type,scanResult.code);
				}else{
					show("二维码无效");
					restartScan();
				}
				return;
			}
			
			// Text without a scheme is read as JSON with type and code fields; optString gives
			// empty strings for missing keys. Text that is not JSON goes on with null type and
			// code, which dealBusiness rejects when a business type is required and otherwise
			// returns only in return-only mode, else reports as unhandled.
			if(!resultString.contains("http://") && !resultString.contains("https://")){
				//不是超链接的
				try{
					JSONObject jsonObj = new JSONObject(resultString);
					String code = jsonObj.optString("code");
					String type = jsonObj.optString("type");
					dealBusiness(resultString, type, code);
				}catch(JSONException e){
					e.printStackTrace();
					dealBusiness(resultString,null,null);
				}
				return;
			}

			// Visitor links use the visitor type with an empty code, so RESULT_DATA is set to an
			// empty string rather than left out.
			if(resultString.contains("getVistCustInfoByLogId")){
				dealBusiness(resultString, TYPE_VISITOR, "");
				return;
			}

			// Any other link opens in the web screen when allowed; otherwise the raw text goes
			// back to the caller only when no business type filter is set, and with a filter the
			// scan is rejected and resumes.
			if (mCanGotoWeb) {
				WebHtmlActivity.navigation(this, null, resultString);
				finish();
			} else {
				if (TextUtils.isEmpty(mBussinessType)) {
					backToUpActivity(resultString, null, null, null);
				}else {
					if(!TextUtils.isEmpty(mBussinessType)){
						show("不是该业务类型二维码");
						restartScan();
					}
				}
			}
			
		}
	}
	
	/**
	 * 拆分url参数
	 * @param url
	 * @return
	 */
	public static ScanResult handleUrlGetParams(String url){
		// Reads the part after the first '?' and needs at least three '&'-separated params, else
		// isOk is false. sign is taken from any position (the last one wins); type and code only
		// from the second or third param. A value is cut at its next '=', so sign=ab=c yields ab,
		// and params with no value are skipped. isOk is only ever set to false here; a match
		// leaves it as ScanResult created it.
		ScanResult result = new ScanResult();
		String[] splits = url.split("\\?");
		if(splits.length>=2){
			String[] params = splits[1].split("\\&");
			if(params.length>=3){
				String sign = "";
				for(int i=0;i<params.length;i++){
					splits = params[i].split("=");
					if(splits.length>=2){
						if("sign".equals(splits[0])){
							sign = splits[1];
						}else if((i==1||i==2) && "type".equals(splits[0])){
							result.type = splits[1];
						}else if((i==1||i==2) && "code".equals(splits[0])){
							result.code = splits[1];
						}
					}
				}

				//校验签名
				try {
					MessageDigest mdInst = MessageDigest.getInstance("MD5");
					// Hashes exactly the second and third params with a leading '&' each: for
					// ?sign=ab&type=patrol&code=7 the input is &type=patrol&code=7.
					mdInst.update(("&"+params[1]+"&"+params[2]).getBytes());
					// digest() resets the MessageDigest, so this second update starts a fresh MD5
					// over the first hash's hex text plus a fixed suffix; the hex of that second
					// hash must equal sign.
					mdInst.update((byteToHexString(mdInst.digest())+"SIGN_SALT_PLACEHOLDER").getBytes());
					String compareSign = byteToHexString(mdInst.digest());

					if(!compareSign.equals(sign))
						result.isOk = false;
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					result.isOk = false;
				}
			}else{
				result.isOk = false;
			}
		}else{
			result.isOk = false;
		}

		return result;
	}

	/**
	 * Emits two lowercase hex digits per byte; the 0xFF mask maps negative bytes to 0..255 and
	 * single digits are padded, so -1 gives ff and 5 gives 05.
	 */
	public static String byteToHexString(byte[] b){
		StringBuffer hexString = new StringBuffer();
		for(int i=0;i<b.length;i++){
			String hex = Integer.toHexString(b[i]&0XFF);
			if(hex.length()==1){
				hex = '0'+hex;
			}
			hexString.append(hex.toLowerCase());
		}
		return hexString.toString();
	}
	
	/**
	 * With a business type set, only a non-empty, exactly equal type passes. Return-only mode then
	 * hands every passing scan back to the caller; otherwise the type picks a routed page, an H5
	 * page or a plain return.
	 */
	private void dealBusiness(String scanStr, String type, String code){
		if(!TextUtils.isEmpty(mBussinessType)){
			if(TextUtils.isEmpty(type)){
				show("类型为空");
				restartScan();
				return;
			}else if(!mBussinessType.equals(type)){
				show("不是该业务类型二维码");
				restartScan();
				return;
			}
		}
		
		if (mJustReturnResult) {
			backToUpActivity(scanStr, type, code, null);
		} else { //跳转
			if(TYPE_EQUIPMENT.equals(type)){
				backToUpActivity(scanStr, type, code, "/order/device/activity/device_or_room_detail");
			}else if(TYPE_LOTTERY.equals(type)){
				backToUpActivity(scanStr, type, code, "/basicservices/gift/activity/gift_info");
			}else if(TYPE_EXPRESS.equals(type)){
				backToUpActivity(scanStr, type, code, "/basicservices/express/activity/send_express");
			}else if(TYPE_VISITOR.equals(type)){
				backToUpActivity(scanStr, type, code, "/basicservices/visitor/activity/visitor_apply");
			}else if(TYPE_PATROL.equals(type)){
				// Patrol codes open the spot report page only when no business type filter is set;
				// a filtered patrol scan is returned to the caller.
				if(TextUtils.isEmpty(mBussinessType)){
					backToUpActivity(scanStr, type, code, "/order/patrol/activity/scan_spot_report_detail");
				}else{
					backToUpActivity(scanStr, type, code, null);
				}
			}else if(TYPE_BUSINESS_ACCEPT_CRZ.equals(type)){
				// The code is appended as cardCode to the H5 URL; the goods-pass case below
				// appends it as the whole query string.
				WebHtmlActivity.navigation(this, null, FusionConfig.C_SERVER_URL+"h5/transaction-sys-h5/#/Jallatro/trafficPermitMessage?cardCode="+code);
				finish();
			}else if(TYPE_BUSINESS_ACCEPT_GOOD.equals(type)){
				WebHtmlActivity.navigation(this, null, FusionConfig.C_SERVER_URL+"h5/transaction-sys-h5/#/Jallatro/ReleasePassCheck?"+code);
				finish();
			}else if(TYPE_ENGINE_MANAGER_CRZ.equals(type)){
				WebHtmlActivity.navigation(this, null, FusionConfig.C_SERVER_URL+"h5/engineering-management-h5/#/Jallatro/passCheckDetail?cardCode="+code);
				finish();
			}else if(TYPE_LOCATION_INFO.equals(type)){
				backToUpActivity(scanStr, type, code, null);
			}else {
				show("无法处理该业务类型");
				restartScan();
			}
		}
	}
	
	/**
	 * A null action reuses the launching Intent as the result, so the caller's original extras
	 * come back with result_code and the type and data keys. A non-null action routes to that path
	 * with the same keys. Null type or code are left out, not written as null.
	 */
	private void backToUpActivity(String scanStr, String type, String code, String action) {
		Intent in = null;
		Postcard postcard = null;
		if (action == null) {
			in = getIntent();
		}else{
			postcard = ARouter.getInstance().build(action);
		}
		
		if (in == null) {
			postcard.withString("result_code", scanStr);
			if (type != null) {
				postcard.withString(RESULT_TYPE, type);
			}
			if (code != null) {
				postcard.withString(RESULT_DATA, code);
			}
		}else{
			in.putExtra("result_code", scanStr);
			if (type != null) {
				in.putExtra(RESULT_TYPE, type);
			}
			if (code != null) {
				in.putExtra(RESULT_DATA, code);
			}
		}
		if(action == null){
			setResult(RESULT_OK, in);
		}else{
			postcard.navigation(this);
		}
		finish();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
    	
    	dismissLoadingDialog();
    	mDialog = null;
	}
	
	/**
	 * Waits 500 ms before the preview restarts decoding.
	 */
	private void restartScan(){
		restartPreviewAfterDelay(500l);
	}
	
	/**
	 * Any showing dialog is dismissed and replaced; the new one is not shown until
	 * showLoadingDialog.
	 */
	protected void createLoadingDialog(Context context, boolean canCloseable, int msgId) {
		if(isLoadingDialogShowing())
			mDialog.dismiss();
		
		mDialog = new CustomProgressDialog(context, canCloseable, msgId);
	}
	
	protected void createLoadingDialog(Context context, boolean canCloseable, String msg) {
		if(isLoadingDialogShowing())
			mDialog.dismiss();
		
		mDialog = new CustomProgressDialog(context, canCloseable, msg);
	}
	
	@Override
	protected void showLoadingDialog() {
		// Showing is skipped when no dialog was created or it is already visible.
		if(mDialog != null && !mDialog.isShowing()){
			mDialog.show();
		}
	}
	
	@Override
	protected void dismissLoadingDialog() {
		if(isLoadingDialogShowing()){
			mDialog.dismiss();
		}
	}
	
	protected void setLoadingDialogMessage(String msg) {
		if(mDialog != null){
			mDialog.setMessage(msg);
		}
	}
	
	@Override
	protected void setLoadingDialogMessage(int msg) {
		if(mDialog != null){
			mDialog.setMessage(msg);
		}
	}
	
	@Override
	protected void setLoadingDialogCanelable(boolean cancelable) {
		if(mDialog != null){
			mDialog.setCancelable(cancelable);
		}
	}
	
	@Override
	protected boolean isLoadingDialogShowing() {
		return mDialog != null ? mDialog.isShowing() : false;
	}
}
