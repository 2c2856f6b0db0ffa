/*
 * Shows one parcel, passed in as a serialized ExpressInfo, and after the user confirms, marks it
 * sent through a chain of network calls whose order matters. Confirming first asks whether
 * electronic signatures are enabled for the job community; if not, the update is sent at once. If
 * they are, the signature screen opens, its image is uploaded, the returned path is saved against
 * the parcel, and only then is the update sent. Every reply lands in onProcessSuccessResult, which
 * dismisses the loading dialog and dispatches the next step by action id.
 */
package com.jallatro.basicservices.module.express.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.common.ui.SignatureViewActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.express.action.ExpressSetting;
import com.jallatro.basicservices.module.express.logic.ExpressProcessor;
import com.jallatro.basicservices.module.express.model.ExpressInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Route(name = "快递详情", path = "/basicservices/express/activity/express_info")
public class ExpressInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key under which start() stores the parcel and initViews reads it back.
	 */
	public static final String EXPRESS_INFO = "express_info";
	
	private TextView receiveNameTv,receiveTelTv,
	receiverAddrTv,expressNameTv,
	expressOrderTv,expressSaveNumTv;
	
	private ExpressInfo mExpressInfo;

	/**
	 * Opens this screen through ARouter without a context, putting the parcel into the extras as a
	 * Serializable.
	 */
	public static void start(ExpressInfo expressInfo) {
		ARouter.getInstance()
				.build("/basicservices/express/activity/express_info")
				.withSerializable(EXPRESS_INFO, expressInfo)
				.navigation();
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.express_info_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(R.string.express_send);
		
		receiveNameTv = (TextView) findViewById(R.id.express_receive_name_tv);
		receiveTelTv = (TextView) findViewById(R.id.express_receive_tel_tv);
		receiverAddrTv = (TextView) findViewById(R.id.express_receive_addr_tv);
		expressNameTv = (TextView) findViewById(R.id.express_name_tv);
		expressOrderTv = (TextView) findViewById(R.id.express_order_tv);
		expressSaveNumTv = (TextView) findViewById(R.id.express_save_num_tv);
		
		// A parcel must be supplied under EXPRESS_INFO; the setters below dereference it directly.
		mExpressInfo = (ExpressInfo) getIntent().getSerializableExtra(EXPRESS_INFO);
		
		receiveNameTv.setText(mExpressInfo.expressReceiveName);
		receiveTelTv.setText(mExpressInfo.expressReceiveTel);
		receiverAddrTv.setText(mExpressInfo.expressReceiveAddress);
		expressNameTv.setText(mExpressInfo.expressCompanyName);
		expressOrderTv.setText(mExpressInfo.expressCode);
		expressSaveNumTv.setText(mExpressInfo.assignedCode);
		// The loading dialog is set up here, before any submit step shows it.
		createLoadingDialog(true,R.string.submiting);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.commit_send_express).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.LButton){
			finish();
		}else if(id == R.id.commit_send_express){
			new JallatroAlertDialog.Builder(this)
			.title(R.string.tips)
			.content(R.string.sure_send_express)
			.lbtn(R.string.cancel)
			.rbtn(R.string.ok)
			.listener(new OnDailogListener() {
				
				@Override
				public void onPositiveButton() {
					// The dialog stays up until the signature-check reply. The community id is
					// read from the stored user preferences.
					showLoadingDialog();
					Map<String, String> param = new HashMap<String, String>();
					param.put("communityId", UserInfoPreferences.getInstance().getJobCommunityId());
					processNetAction(ExpressProcessor.getInstance(), ExpressSetting.IS_SIGNATURE_ENABLE, param);
				}
				
				@Override
				public void onNegativeButton() {
				}
			})
			.build()
			.show();
		}
	}
	
	/**
	 * Sends the update that marks the parcel sent, using the receiver's phone and passing the
	 * pickup key as expressReceiveCode. Callers pass isShowLoading true only after the signature
	 * path has been saved.
	 */
	private void sendExpress(String expressSid,String expressReceiveTel,String expressReceiveCode, boolean isShowLoading){
		if (isShowLoading) {
			showLoadingDialog();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("expressSid", expressSid);
		param.put("expressReceiveTel", expressReceiveTel);
		param.put("expressReceiveCode",expressReceiveCode);
		processNetAction(ExpressProcessor.getInstance(), ExpressSetting.UPDATE_EXPRESS_INFO, param);
	}
	
	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// Any non-zero result code shows the server's description and stops the chain, whatever
		// the action.
		if(response.getResultCode() != 0){
			show(response.getResultDesc());
		} else if ( request.getActionId() == ExpressSetting.UPDATE_EXPRESS_INFO ){
			show(R.string.express_send_ok);
			finish();
		} else if (request.getActionId() == ExpressSetting.IS_SIGNATURE_ENABLE) {
			// Boolean.TRUE.equals treats both false and absent result data as disabled, so in
			// either case the update is sent directly.
			boolean enableSignature = Boolean.TRUE.equals(response.getResultData());
			if (enableSignature) {//展示签名页面
				// The signature screen's result comes back in onActivityResult, which starts the
				// upload.
				SignatureViewActivity.navigation(ExpressInfoActivity.this, null, null);
			} else {
				// receiveKey is already a String, so String.valueOf changes only a null, which
				// becomes the text "null".
				sendExpress(mExpressInfo.expressSid,mExpressInfo.expressReceiveTel,String.valueOf(mExpressInfo.receiveKey),false);
			}
		} else if (request.getActionId() == ExpressSetting.SAVE_SIGNATURE_PATH) {
			sendExpress(mExpressInfo.expressSid,mExpressInfo.expressReceiveTel,String.valueOf(mExpressInfo.receiveKey),true);
		} else if (request.getActionId() == CommonRequestSetting.ONE_IMG_UPLOAD) {
			// The upload result is taken as the stored file path. A null path ends the chain with
			// nothing sent.
			Object path = response.getResultData();
			if (path != null) {
				String signaturePath = (String) path;
				Map<String, String> param = new HashMap<String, String>();
				param.put("expressSid", mExpressInfo.expressSid);
				param.put("signature", signaturePath);
				// The map is serialised to a JSON string because SAVE_SIGNATURE_PATH posts a JSON
				// body.
				processNetAction(ExpressProcessor.getInstance(), ExpressSetting.SAVE_SIGNATURE_PATH, new JSONObject(param).toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data from the signature request code continues the chain. A
		// cancelled signature leaves the parcel unsent and this screen open.
		if (data != null && SignatureViewActivity.SIGNATURE_REQ_CODE == requestCode && resultCode == Activity.RESULT_OK) {
			// The signed image's local path arrives in extra_data1, and an empty path skips the
			// upload.
			String signaturePath = data.getStringExtra("extra_data1");
			if (!TextUtils.isEmpty(signaturePath)) {
				// The upload goes through FileHttpProcessor, and its reply returns here as
				// ONE_IMG_UPLOAD in onProcessSuccessResult.
				processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.ONE_IMG_UPLOAD, signaturePath);
			}
		}
	}
}
