/*
 * Base activity for the door screens. onCreate reads the user, community and customer ids, the
 * cookies and the token once, hands them to the subclass through doorIntentData, and then serves
 * them through getters. It also owns the shared vibrator and a single progress dialog. A subclass
 * must call super.onCreate first so these fields are filled.
 */
package com.raltero.doorui.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.raltero.doorui.view.dialog.CustomProgressDialog;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.SetGetCookiesManager;

public abstract class AbstractDoorActivity extends FragmentActivity {

	private Vibrator mVibrator;
	private String mUserId;
	private String mCommunityId;
	private String mCustId;
	private String mCookies;
	private String mToken;

	/**
	 * Holds at most one live dialog; showLoadingDialog and dismissDialog keep it that way.
	 */
	protected CustomProgressDialog mDialog;

	/**
	 * Runs inside the base onCreate, before the subclass's own onCreate body, so the subclass's
	 * views are not set up yet at that point.
	 */
	protected abstract void doorIntentData(String userId, String mCommunityId,
			String cookies, String token);

	public abstract FrameLayout getADView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);// 获取系统震动服务
		mUserId = SegiDoorSystemManager.getPreferencesManager().getUseId();
		mCommunityId = SegiDoorSystemManager.getPreferencesManager()
				.getCommunityId();
		mCustId = SegiDoorSystemManager.getPreferencesManager().getCustId();
		// Cookies from the cookie manager win. The stored cookie string is used only when they are
		// null or empty.
		mCookies = SetGetCookiesManager.initInstance().getUpdateCookies();
		if (TextUtils.isEmpty(mCookies)) {
			mCookies = SegiDoorSystemManager.getPreferencesManager()
					.getCookieString();
		}
		mToken = SegiDoorSystemManager.getPreferencesManager().getToken();
		
		doorIntentData(mUserId, mCommunityId, mCookies, mToken);

	}

	public void showLoadingDialog(String message) {
		// Closes any visible dialog first so two never stack; a dialog that is not showing is
		// simply replaced.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new CustomProgressDialog(this, true, message);
		mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * This and setToken change only the in-memory copies returned by the getters, not the stored
	 * preferences.
	 */
	public void setCookies(String ck) {
		mCookies = ck;
	}
	
	public void setToken(String token) {
		mToken = token;
	}
	
	public String getCommunityId() {
		return mCommunityId;
	}

	public String getDoorUserId() {
		return mUserId;
	}

	public String getmCustId() {
		return mCustId;
	}

	public String getCookies() {
		return mCookies;
	}
	
	public String getToken() {
		return mToken;
	}

	public Vibrator getVibrator() {
		return mVibrator;
	}

}
