/*
 * Full-screen, empty activity that runs one gesture or face check for a protection request and
 * reports the outcome. The request id and flag bits come from intent extras under KEY_AUTHREQ_ID
 * and KEY_AUTHREQ_FLAGS, the keys SPUniqueIDProtection.start writes. Every result path goes
 * through back(), which records the check type and result. onBackPressed then passes them, with
 * the request id, to SPUniqueIDProtection.onProtectResult.
 */
package com.garvira.sportal.secid.uniq;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garvira.sportal.sdk.gesture.SPBiometrics;
import com.garvira.sportal.sdk.gesture.SPGestureHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * UNIQ认证手势密码窗口
 *
 *
 */
public class SPUniqueIDPassActvity extends Activity implements SPGestureHolder.OnSPGestureCallback {
	/** 安全认证请求ID标识 */
	public static final String KEY_AUTHREQ_ID = "uniqueid.authreq.id";

	/** 安全认证请求标识Flag */
	public static final String KEY_AUTHREQ_FLAGS = "uniqueid.authreq.falgs";
	
	private View mRootView;
	private List<String> protections = new ArrayList<String>();
	private long mReqID = 0;
	private int mAuthFlags = 0;
	private int mResultFlag = 0;
	/**
	 * Starts as RESULT_CANCEL with flag 0, so pressing back before any check reports a cancel.
	 */
	private int mResultCode = SPUniqueIDProtection.RESULT_CANCEL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // 全屏显示，隐藏状态栏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mRootView = new View(this);
		setContentView(mRootView);
		
		// Missing extras give id 0 and flags 0. With flags 0, onResume reports RESULT_FAIL
		// straight away.
		mReqID = getIntent().getLongExtra(KEY_AUTHREQ_ID, 0);
		mAuthFlags = getIntent().getIntExtra(KEY_AUTHREQ_FLAGS, 0);
		
		SPUniqueID.requestPermissions(this, 1);
	}
	
	@SuppressWarnings("unused")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyThemeL() {
		Window w = getWindow();
		w.setStatusBarColor(0x00000000);
		w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Gesture takes priority when both bits are set: flags 0x03 opens the gesture popup. Face
		// ID needs both its bit and SPBiometrics.isFaceIDValidated().
		boolean gesture = SPUniqueIDProtection.FLAG_GESTURE == (mAuthFlags & SPUniqueIDProtection.FLAG_GESTURE); 
		boolean faceid = SPBiometrics.isFaceIDValidated() && SPUniqueIDProtection.FLAG_FACE_ID == (mAuthFlags & SPUniqueIDProtection.FLAG_FACE_ID);
		
		if (gesture) {
			SPGestureHolder.build(this, true, true, mReqID, this).popup(this);
		}
		else if (faceid) {
			SPBiometrics.startFaceID(this, mReqID);
		}
		else {
			// When neither check can run, the whole requested flag set is reported as failed.
			back(mAuthFlags, SPUniqueIDProtection.RESULT_FAIL);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Every exit, including a plain back press, reports mResultFlag and mResultCode for
		// mReqID.
		SPUniqueIDProtection.onProtectResult(mReqID, mResultFlag, mResultCode);
	}
	
	// 手势窗口结果：1成功，2失败，3切换，其他为取消
	@Override
	public void OnGestureClose(int result) {
		// All four outcomes are reported under FLAG_GESTURE.
		if (result == 1) {
			back(SPUniqueIDProtection.FLAG_GESTURE, SPUniqueIDProtection.RESULT_SUCC);
		}
		else if (result == 2) {
			back(SPUniqueIDProtection.FLAG_GESTURE, SPUniqueIDProtection.RESULT_FAIL);
		}
		else if (result == 3) {
			back(SPUniqueIDProtection.FLAG_GESTURE, SPUniqueIDProtection.RESULT_SWITCH);
		}
		else {
			back(SPUniqueIDProtection.FLAG_GESTURE, SPUniqueIDProtection.RESULT_CANCEL);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 人脸识别校验请求码
		if (requestCode == 36031) {
			// When SPBiometrics.hasFaceID is false, the result code is ignored and a cancel is
			// reported. Otherwise RESULT_OK maps to success and anything else to failure.
			if (SPBiometrics.hasFaceID) {
				back(SPUniqueIDProtection.FLAG_FACE_ID, resultCode == RESULT_OK ? SPUniqueIDProtection.RESULT_SUCC : SPUniqueIDProtection.RESULT_FAIL);
			}
			else {
				back(SPUniqueIDProtection.FLAG_FACE_ID, SPUniqueIDProtection.RESULT_CANCEL);
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void back(int flag, int result) {
		// The result must be stored before onBackPressed, which reads these fields to report it.
		mResultFlag = flag;
		mResultCode = result;
		onBackPressed();
		finish();
	}
}
