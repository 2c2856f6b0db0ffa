package com.branoro.msmartsdk.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.branoro.msmartsdk.access.Constant;

public class H5Activity extends Activity implements CardWebView.CallBackInterface {

	private final String TAG = H5Activity.class.getSimpleName();
	/**
	 * Captured once when the activity is constructed. The login-status reply compares it with the
	 * restored mAccount, so a later change of the MSmartH5 phone number is not seen by this
	 * instance.
	 */
	private final String mUserName = MSmartH5.getInstance().getPhoneNumber();
	/**
	 * Holds the cammandId of the last requestDataTransmit call as text, unlike the int kept in
	 * mCommandId.
	 */
	private String mJsCommandId;// js版本标记

	/**
	 * Fallback transmit type, used when a requestDataTransmit payload carries no "type" key.
	 */
	private String mType;
	MeizhiH5Update mMeizhiH5Update;

	/**
	 * Command ids awaiting a device reply, kept as decimal strings. initView and showWebView
	 * create or empty the list, and addCommandID assumes it already exists. switchTransparent uses
	 * membership to tell an answer to a page request from an unsolicited device report.
	 */
	private List<String> mCommandIds;// js版本标记
	/**
	 * Device addressed by the latest startCmdProcess call. switchTransparent callbacks for any
	 * other device id are dropped, so replies for an earlier device are discarded once the page
	 * switches devices.
	 */
	private String mDeviceId; // js版本deviceId

	/**
	 * Id of the last startCmdProcess command; showWebView overwrites it with a random value from
	 * 500 to 599.
	 */
	private int mCommandId;// jsplugin版本标记

	/**
	 * Source for getDeviceSn, getDeviceName and getSubType. While it is null they fall back to "",
	 * "" and "0".
	 */
	private SLKDeviceBean mdataDevice;
	/**
	 * Scratch result of split, shared by several callFunction branches such as b2baction and
	 * getHouseId. Other branches declare a local array of the same name that hides this field.
	 */
	private String[] dataStrArray;

	/**
	 * Bundle version read from preferences in onCreate and handed to the updater. An empty string
	 * means no version has been saved yet.
	 */
	private String mVersion;
	/**
	 * Start time in milliseconds, used only to log how long the bundle update took.
	 */
	private long mTemp;
	
	/**
	 * Configuration codes exchanged with the page. deviceConfig and deviceConfigNew map 1 to 4
	 * onto Constant values, and AnalyQrCode maps them back. Code 5 marks the gateway flow, so
	 * cancellation stops mElianConfig instead of mDeviceConfig.
	 */
	private final int CONFIG_TYPE_AP = 1;
	private final int CONFIG_TYPE_MSC = 2;
	private final int CONFIG_TYPE_ONE_AP = 3;
	private final int CONFIG_TYPE_ONE_MSC = 4;
	private final int CONFIG_TYPE_MTK = 5;
	/**
	 * App ids that select which external QR scanner scanQrCode tries before the built-in one.
	 */
	private final String SIGE_APPID = "1007";
	private final String YUANYANG_APPID = "1116";
	/**
	 * Message code handled by mHandler; showWebView posts the literal 1, which is this same code.
	 */
	private final int MSG_DO_PUSH_MESSAGE = 1;
	/**
	 * Stays null until the update succeeds and initView runs, and is set back to null in
	 * onDestroy. loadUrl, callData and callFunction all check it before touching the page.
	 */
	private CardWebView mWebView = null;
	/**
	 * Each config helper exists at most once: starting a new run stops and discards the previous
	 * instance of the same kind.
	 */
	private ElianConfig mElianConfig = null;
	private ElianConfigChange mElianConfigChange = null;
	private DeviceConfig mDeviceConfig = null;
	/**
	 * Type of the most recent connect request; cancleConfigureNetwork reads it to decide which
	 * helper to stop.
	 */
	private int mConfigType = 0;
	/**
	 * Credentials decrypted from preferences in onCreate and replaced after a successful login or
	 * password change. saveAccountPassword writes them back encrypted, and autoLogin reuses them.
	 */
	private String mAccount;
	private String mPassword;
	/**
	 * Last known gender from the profile fetch; modifyUserInfo sends it unchanged when the page
	 * passes sex 0.
	 */
	private boolean mMale = true;
	/**
	 * True while the bundle update runs. onKeyDown then consumes every key, so the activity cannot
	 * be closed mid-download.
	 */
	private boolean misDownloading = false;
	LoadingView mLoadingView;
	/**
	 * Mirror of the persisted "in" flag. saveAccountPassword sets it, and it is cleared when a
	 * login attempt fails early or while fetching families.
	 */
	private boolean mLogin = false;

	/**
	 * Receives bundle update progress. Every UI change is posted with runOnUiThread, so the
	 * callbacks may arrive on any thread. Success is the only path that builds the web view.
	 */
	private MeizhiH5Update.PluginUpdateCallback mPluginCallback = new MeizhiH5Update.PluginUpdateCallback() {

		@Override
		public void onSucceed(String version) {
			long time = System.currentTimeMillis() - mTemp;
			LogUtils.d("time:" + time + " version:" + version);
			// Saved before the page is built, so the next launch passes this version to the
			// updater.
			saveVersion(version);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The loading view exists only if step 1 was reported, hence the null check.
					if(mLoadingView != null) {
						mLoadingView.finish();
					}
					
					// initView calls setContentView, which replaces the loading layout with the
					// web view.
					initView();
				}
			});
			// Cleared right away rather than inside the runnable, so the back key is released as
			// soon as the callback returns.
			misDownloading = false;
		}

		@Override
		public void onError(String error) {
			// Cleared so the back key works behind the error dialog; choosing retry in the dialog
			// sets it again.
			misDownloading = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showErrorDialog();
					
				}
			});
		}

		@Override
		public void onStep(int step) {
			// Only steps 1 and 4 change the UI. Step 1 builds the loading screen with a fetching
			// message, step 4 switches its text to an unpacking message, and other step numbers
			// are ignored.
			if (step == 1) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading();
						if(mLoadingView != null) {
							mLoadingView.setText("获取最新更新...","请勿退出或关闭网络");
						}
						
					}
				});
				
			} else if(step == 4) {
				// Checked before posting, so a step 4 that arrives before any step 1 is silently
				// skipped.
				if(mLoadingView != null) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mLoadingView.setText("下载完毕，解压中...","解压不消耗网络流量");
						}
					});
				}
			}
		}

		@Override
		public void onPercent(int percent) {
			// The percent is handed to the loading view unchanged, as long as step 1 has created
			// it.
			if (mLoadingView != null) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mLoadingView.setPercent(percent);
						
					}
				});
				
			}
		}

	
	};
	

	/**
	 * Order matters: credentials and the saved version are loaded first because the updater needs
	 * mVersion. The start time is taken just before check(), and misDownloading is raised
	 * afterwards. initCrop only prepares the crop target file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getAccountPassword();
		mVersion = getVersion();
		LogUtils.d("mVersion:" + mVersion);
		mTemp = System.currentTimeMillis();
		mMeizhiH5Update = new MeizhiH5Update(mPluginCallback, mVersion);
		mMeizhiH5Update.check();
		misDownloading = true;

		initCrop();
	}

	/**
	 * Each resume registers for pushes, retries queued push messages and sends the current Wi-Fi
	 * name to the page. Before the first update finishes mWebView is null. In that case the Wi-Fi
	 * message is only logged, and queued pushes stay queued because callH5PushMsg reports failure.
	 */
	@Override
	protected void onResume() {
		LogUtils.d("onResume");
		MSmartH5.getInstance().registerListener(mListener);
		doPushMsg();
		initWifiInfo();
		JSONObject json = new JSONObject();
		try {
			// When Wi-Fi is off, mSSID may still be null. JSONObject.put with a null value removes
			// the key, so the page then receives an empty object.
			json.put("selectedWifiName", mSSID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		receiveWifiMsg(json.toString());
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtils.d("onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Pushes are only received between onResume and onStop; onDestroy unregisters again.
		LogUtils.d("onStop");
		MSmartH5.getInstance().unregisterListener();
		super.onStop();
	}

	/**
	 * Live pushes are sent straight to the page and the delivery result is ignored. By contrast,
	 * doPushMsg removes a message only when it was delivered.
	 */
	private MSmartH5.NotificationListener mListener = new MSmartH5.NotificationListener() {

		@Override
		public void onMessage(String msg) {
			LogUtils.d("msg:" + msg);
			callH5PushMsg(msg);
		}

	};

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. login and showWebView post to it to flush queued pushes later.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DO_PUSH_MESSAGE:
				doPushMsg();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Markers that mPluginListener looks for inside bridge paths. The PLUGIN_* names are the card
	 * pages that jumpDevicePlugin passes to DeviceActivity.
	 */
	String CARD_TO_CONTROLPANEL = "showControlPanelPage";
	String CARD_TO_MORE = "toMore";
	String CARD_TO_UMengshare = "UMengshare";
	String CARD_TO_ERROR = "error";
	String CARD_TO_WEB = "openWeb";
	String CARD_TO_JUMP = "jumpOtherPlugin";
	String CARD_TO_SHOWALERT = "showAlert";
	String CARD_TO_PAGEFINISH = "pagefinish";
	String CARD_TO_SHOWYB200 = "showYB200Video";
	String MiScan = "MiScan";
	String MiDeviceId = "MiDeviceId";
	String MiLogin = "MiLogin";
	String FirmwareUpdate = "FirmwareUpdate";
	String MiUpgradeProgress = "MiUpgradeProgress";
	String CARD_TO_GOBACK = "goBackWeb";
	String CARD_TO_PHONENUMBER = "phoneNumber";
	String CARD_TO_STOPSERVICE = "stopService";
	String CARD_TO_SETTING = "toSetting";
	String PLUGIN_OLINE_CARD = "card2.html";
	String PLUGIN_DISCONNECT_CARD = "cardDisconnect2.html";
	String PLUGIN_CONTROL_CARD = "controlPanel.html";

	private DeviceActivity.MSmartJumpOtherPluginListener mPluginListener = new DeviceActivity.MSmartJumpOtherPluginListener() {

		@Override
		public void jumpOtherPlugin(String data) {
			LogUtils.d("jumpOtherPlugin data:" + data);
			// Branches are tested in order with contains. The first marker found anywhere in data
			// decides the branch, even when it appears inside the JSON payload.
			if (data.contains(CARD_TO_CONTROLPANEL)) {
				String[] dataStrArray = data.split(CARD_TO_CONTROLPANEL);
				if (dataStrArray.length > 1) {
					String JS = dataStrArray[1];
					try {
						JSONObject jsonObj = new JSONObject(JS.replace("?", ""));
						String controlPanelName = jsonObj.optString("controlPanelName");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (data.contains(CARD_TO_ERROR)) {
				String s = data.replace("error?", "");
				try {
					JSONObject jsonObj = new JSONObject(s);
					String deviceId = jsonObj.optString("deviceId");
					int errorCode = jsonObj.optInt("errorCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (data.contains(CARD_TO_SHOWALERT)) {
				// For showAlert, the text after the marker, with every '?' removed, must hold a
				// cmdParamers string that is itself JSON with title and message. A missing key
				// throws JSONException and no dialog appears.
				String[] dataStrArray = data.split(CARD_TO_SHOWALERT);
				if (dataStrArray.length > 1) {
					try {
						JSONObject jsonObj = new JSONObject(dataStrArray[1].replace("?", ""));
						String cmdParamers = jsonObj.getString("cmdParamers");
						JSONObject alertjson = new JSONObject(cmdParamers);
						AlertDialog.Builder b = new AlertDialog.Builder(H5Activity.this);
						b.setTitle(alertjson.getString("title"));
						b.setMessage(alertjson.getString("message"));
						b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						b.setCancelable(false);
						b.create();
						b.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (data.contains(CARD_TO_JUMP)) {
				LogUtils.d("jumpOtherPlugin CARD_TO_JUMP");
				String[] dataStrArray = data.split("jumpOtherPlugin");
				if (dataStrArray.length > 1) {
					try {
						JSONObject jsonObj = new JSONObject(dataStrArray[1].replace("?", ""));
						if (dataStrArray[1].contains("applianceId")) {
							String applianceId = jsonObj.getJSONObject("cmdParamers").getString("applianceId");
						} else {
							String cmdParamers = jsonObj.getString("cmdParamers");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			} else if (data.contains(CARD_TO_WEB)) {
				String[] dataStrArray = data.split(CARD_TO_WEB);
				if (dataStrArray.length > 1) {
					try {
						JSONObject jsonObj = new JSONObject(dataStrArray[1].replace("?", ""));
						String url = jsonObj.getString("cmdParamers");
						TextUtils.isEmpty(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Delivers queued push messages, but only while logged in. A message leaves the queue only if
	 * callH5PushMsg could hand it to the web view. Messages that arrive before the page exists are
	 * therefore retried on the next resume or after login.
	 */
	private void doPushMsg() {
		LogUtils.d("doPushMsg isLogined:" + SDKContext.getInstance().isLogined());
		if (SDKContext.getInstance().isLogined()) {
			List<String> msg = MSmartH5.getInstance().getMessage();
			String message = null;
			Iterator<String> it = msg.iterator();
			while (it.hasNext()) {
				message = it.next();
				if(callH5PushMsg(message)) {
					MSmartH5.getInstance().removeMessage(message);
				}
			}
		}
		
	}
	

	private void initView() {
		LinearLayout mainLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Built with the application context rather than the activity.
		mWebView = new CardWebView(getApplication());
		mWebView.setWebChromeClient(new H5WebChromeClient());

		mainLayout.addView(mWebView, lp);
		setContentView(mainLayout);

		// Ids from a previous page cannot be answered by the new one, so they are dropped.
		if (mCommandIds != null) {
			mCommandIds.clear();
		} else {
			mCommandIds = new ArrayList<String>();
		}

		webViewInit();

		String loadUrlPath = "file:///" + getDefaultPath() + "/MeizhiH5/T0x16/index.html";

		mWebView.loadUrl(loadUrlPath);
		LogUtils.d("loadUrlPath:" + loadUrlPath);
	}

	/**
	 * The page is blanked and its history cleared before the view is detached from its parent and
	 * destroyed. The cast relies on the web view still sitting in the layout initView added it to.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mWebView.clearHistory();
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
				mWebView.destroy();
				mWebView = null;
			}
		}
		MSmartH5.getInstance().unregisterListener();
	}
	
	
	/**
	 * Back with page history asks the page to navigate through androidGoBack rather than calling
	 * WebView.goBack. Otherwise keys get default handling only when no download is running. During
	 * a download the method returns true, so back is swallowed and the activity stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtnValue = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
			androidGoBack();
		} else if (!misDownloading){
			rtnValue = super.onKeyDown(keyCode, event);
		}
		

		return rtnValue;
	}

	/**
	 * External storage root; the bundle is expected under MeizhiH5/T0x16 below it.
	 */
	private String getDefaultPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * Hiding the scroll bars is cosmetic; setCallBackInterface is what routes page calls to
	 * callFunction and callPageFinish.
	 */
	private void webViewInit() {
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setCallBackInterface(this);
	}

	/**
	 * Entry point for every page call, synchronized so calls never interleave. The path is
	 * URL-decoded, then matched against markers with contains in a fixed order; the first hit
	 * wins. Markers with an empty branch are absorbed here and never reach callH5Function.
	 * Anything unmatched goes to callH5Function.
	 */
	@Override
	public synchronized void callFunction(String callPath) {

		if (null == mWebView) {
			return;
		}

		try {
			// Decoding first lets markers and JSON written with percent escapes be matched. A
			// malformed escape throws IllegalArgumentException, which is logged, and the raw path
			// is used.
			callPath = URLDecoder.decode(callPath);
		} catch (IllegalArgumentException ie) {
			LogUtils.e("decode callPath failed : " + ie.getMessage());
		}

		// startCmdProcess sends raw bytes to a device. replaceFirst drops only the '?' before the
		// JSON, and cammandId and deviceId are read from it. The id is registered as pending
		// before sending, so the reply can be matched. The bytes are the decimal list between the
		// first '[' and the first ']' of the whole path; for example, [170,12,1] yields the text
		// 170,12,1 for Utility.decStringToBytes.
		if (callPath.contains("iosbridge://startCmdProcess")) {
			String[] dataStrArray = callPath.split("iosbridge://startCmdProcess");
			if (dataStrArray.length > 1) {
				String JS = dataStrArray[1];
				try {
					JSONObject jsonObj = new JSONObject(JS.replaceFirst("\\?", ""));
					mCommandId = jsonObj.getInt("cammandId");
					mDeviceId = jsonObj.getString("deviceId");
					addCommandID(mCommandId);
					String startIndex = "[";
					String endIndex = "]";
					// The cast to short wraps ids above 32767; for example, 40000 becomes -25536,
					// which is the value switchTransparent later looks up. Right after sending,
					// callData type 3 stores the command id in the page's retObjcValue.
					switchTransparent(mDeviceId, (short) mCommandId,
							Utility.decStringToBytes(callPath.substring(callPath.indexOf(startIndex) + 1, callPath.indexOf(endIndex))));
					// CALL_OBJVALUE
					callData(3, "", mCommandId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (callPath.contains("iosbridge://showControlPanelPage")) {
			// no native handling
		} else if (callPath.contains("iosbridge://goBack")) {

			callData(5, callPath, 0);

		} else if (callPath.contains("iosbridge://jumpOtherPlugin")) {
			String jumpCallPath = callPath;
			if (callPath.contains("showYB200Video")) {
				jumpCallPath = "iosbridge://showYB200Video?{\"sn\":" + getDeviceSn() + "}";
			}
			LogUtils.d("jumpOtherPlugin = " + jumpCallPath);

		} else if (callPath.contains("getDeviceSN") || callPath.contains("getApplianceID")
				|| callPath.contains("getApplianceSubtype")) {

			LogUtils.i(TAG, "callNativeValue start  ");
			callNativeValue(callPath);

		} else if (callPath.contains("getCurrentDevSN")) {
			// getDeviceSn already wraps the SN in single quotes, so setSnValue receives a JS
			// string. With no device it gets empty text and the call becomes setSnValue().
			callData(10, getDeviceSn(), 0);
		} else if (callPath.contains("getCurrentApplianceID")) {
			// 获取和设备deviceid
			LogUtils.d("----------getCurrentApplianceID = " + mDeviceId);
			// mDeviceId is whatever the last startCmdProcess set. Before any such call, the
			// concatenation yields the text null.
			callData(14, mDeviceId, 0);
		} else if (callPath.contains("UMengshare")) {
			// no native handling
		} else if (callPath.contains("getCurrentApplianceSubtype")) {
			// The subtype goes in unquoted, so the page receives a bare number such as 0.
			callData(11, getSubType(), 0);
		} else if (callPath.contains("getCardTitle")) {
			// getDeviceName adds double quotes, which makes messageBody a JSON string.
			callData(13, getDeviceName(), 0);

		} else if (callPath.contains("getUserInfo")) {
			LogUtils.d("========GetUserInfo");
		} else if (callPath.contains("getUserApplianceList")) {
			// no native handling
		} else if (callPath.contains("showAlert")) {
			// showAlert paths are handed to mPluginListener, which shows the native alert dialog.
			if (mPluginListener != null) {
				mPluginListener.jumpOtherPlugin(callPath);
			}
		} else if (callPath.contains("getConfigInfo")) {
			// 获取config信息
			String[] dataStrArray = callPath.split("getConfigInfo");
			if (dataStrArray.length > 1) {
				String JS = dataStrArray[1];
				try {
					JSONObject jsonObj = new JSONObject(JS.replaceFirst("\\?", ""));
					String fileName = jsonObj.getString("fileName");
					int commandId = jsonObj.getInt("cammandId");
					String[] fileNames = fileName.split("/config/");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		} else if (callPath.contains("requestDataTransmit")) {
			String[] dataStrArray = callPath.split("requestDataTransmit");
			if (dataStrArray.length > 1) {
				String dataTransmit = dataStrArray[1];
				LogUtils.d("JSON----》" + dataTransmit);
				try {
					JSONObject jsonObj = new JSONObject(dataTransmit.replaceFirst("\\?", ""));
					JSONObject cmdParamers = jsonObj.getJSONObject("cmdParamers");
					mJsCommandId = jsonObj.getString("cammandId");
					String tmpParam = "";
					if (cmdParamers.has("queryStrings")) {
						tmpParam = Utility.jsonObjectToAppendString(cmdParamers.getJSONObject("queryStrings"));
					}
					String type = mType;
					if (cmdParamers.has("type")) {
						type = cmdParamers.getString("type");
					}

					JSONObject z_datatransmit = cmdParamers.getJSONObject("transmitData");
					String tmpTransmitDataJ;
					if (z_datatransmit.has("data")) {
						tmpTransmitDataJ = Utility.appendStringToJsonObject(z_datatransmit.optString("data")).toString();
					} else {
						tmpTransmitDataJ = z_datatransmit.toString();
					}
				} catch (JSONException e) {
					LogUtils.e("handle RequestDataTransmit failed :" + e.getMessage());
				}
			}
		} else if (callPath.contains("openWeb")) {
			LogUtils.e("callPathcallPath :" + callPath);
		} else if (callPath.contains("showProgress")) {
			// no native handling
		} else if (callPath.contains("closeProgress")) {
			// no native handling
		} else if (callPath.contains("MiScan")) {
			// no native handling
		} else if (callPath.contains("MiLogin")) {
			// no native handling
		} else if (callPath.contains("FirmwareUpdate")) {
			// no native handling
		} else if (callPath.contains("MiUpgradeProgress")) {
			// no native handling
		} else if (callPath.contains("setterVal")) {
			
			// setterVal stores every key of the JSON in the web view's JS data store. getString
			// turns numbers and booleans into text. A parse error stops silently and keeps any
			// pairs already stored.
			String[] dataStrArray = callPath.split("setterVal");
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject jsonObj = new JSONObject(data.replaceFirst("\\?", ""));
					final Iterator<String> it = jsonObj.keys();
					while (it.hasNext()) { // 遍历JSONObject
						String key = it.next();
						String value = jsonObj.getString(key);
						mWebView.getJsCallInterface().saveJsData(key, value);
					}
					
				} catch (JSONException e) {
					
				}
				
			}
		} else if (callPath.contains("getterVal")) {
			// getterVal with a cammandId answers through callbackFunction, or through callFailure
			// with -1 when the stored value is empty. Without a cammandId it pushes the pair
			// through putValueToStorage, and sends nothing for an empty value. For keyName "a"
			// stored as "b" and cammandId 4, the page gets
			// callbackFunction(4,'{"messageBody":"b"}').
			String[] dataStrArray = callPath.split("getterVal");
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject jsonObj = new JSONObject(data.replaceFirst("\\?", ""));
					String keyName = jsonObj.getString("keyName");

					if(jsonObj.has("cammandId")) {
						int commandId = jsonObj.getInt("cammandId");
						
						String value = mWebView.getJsCallInterface().getJsData(keyName, "");
						if(TextUtils.isEmpty(value)) {
							LogUtils.d(String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value for key!"));
							mWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value for key!"));
						} else {
							LogUtils.d(String.format("%s(%s,{\"messageBody\":\"%s\"})", "javascript:mdSmartios.bridge.callbackFunction", commandId, value));
							mWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":\"%s\"}')", "javascript:mdSmartios.bridge.callbackFunction", commandId, value));
						}
					}else {
						String value = mWebView.getJsCallInterface().getJsData(keyName, "");
						if(!TextUtils.isEmpty(value)) {
							LogUtils.d(String.format("%s(%s,%s)", "javascript:mdSmartios.bridge.putValueToStorage", keyName, value));
							mWebView.loadUrl(String.format("%s('%s','%s')", "javascript:mdSmartios.bridge.putValueToStorage", keyName, value));
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.toString());
				} 
				
			}
		} else if(callPath.contains("b2baction?")) {
			// split takes a regular expression, so in "b2baction?" the '?' makes the final n
			// optional. The text after the marker still starts with '?', which the replace below
			// removes together with every other '?' in the payload.
			dataStrArray = callPath.split("b2baction?");
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];

				try {
					JSONObject jsonObj = new JSONObject(data.replace("?", ""));
					int commandId = jsonObj.getInt("cammandId");
					String url =  "b2bgateway/" + jsonObj.getString("url");
					String body = jsonObj.getString("params");
					// Each '%' not followed by two hex digits becomes %25, so URLDecoder cannot
					// fail on it. For example, 50%off%20x becomes 50%25off%20x and decodes to
					// 50%off x.
					String newBody = URLDecoder.decode(body.replaceAll("%(?![0-9a-fA-F]{2})", "%25"));
					// The request goes to a fixed gateway host and port with API version v2. It
					// uses the page's url under b2bgateway/ and the decoded params as the body.
					ModelNetTaskBean taskBean = new ModelNetTaskBean();
					taskBean.domain = "iot-gateway.example";
					taskBean.port = 10050;
					taskBean.url = url;
					taskBean.body = newBody;
					ModelServerManager.getInstanse().postHttpData(taskBean.domain, taskBean.port,
							"v2", taskBean.url, null, taskBean.body, new MSmartDataCallback() {

								@Override
								public void onComplete(Object data) {
									String result = data.toString();
									LogUtils.d("postHttpData result:" + result);
									try {
										String datas = data.toString();
										if (!TextUtils.isEmpty(datas)) {
											// The replace targets the two-character escapes
											// backslash-t and backslash-r backslash-n in the
											// response text and turns them into <br>. The result
											// goes out as type 18, which embeds it as the
											// messageBody object. An empty response is reported
											// with the type 6 timeout shape.
											datas = datas.replace("\\t", "<br>").replace("\\r\\n", "<br>");
											callData(18, datas, commandId);
										} else {
											callData(6, "", commandId);
										}
										removeCommandIds("" + commandId);
									} catch (NullPointerException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onError(MSmartErrorMessage errMsg) {
									// Any gateway failure is reported to the page as a timeout for
									// this command.
									removeCommandIds("" + commandId);
									callData(6, "", commandId);
								}
							});
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
			}
		} else if (callPath.contains("T0x16/cardDisconnect2.html")
				|| callPath.contains("query_env_detector")
				|| callPath.contains("b2bactionAdddevice?")) {
			// no native handling
		} else if (callPath.contains("getHouseId")) {
			dataStrArray = callPath.split("getHouseId");
			LogUtils.d(TAG, "dataStrArray  " + mType);
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					int cmdId = json.getInt("cammandId");
				}catch (JSONException e) {
				}

			}
		} else if (callPath.contains("getSceneId")) {
			dataStrArray = callPath.split("getSceneId");
			LogUtils.d(TAG, "dataStrArray  " + mType);
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					int cmdId = json.getInt("cammandId");
				}catch (JSONException e) {
				}

			}
		} else if (callPath.contains("getDeviceList")) {
			dataStrArray = callPath.split("getDeviceList");
			LogUtils.d(TAG, "dataStrArray  " + mType);
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					int cmdId = json.getInt("cammandId");
				}catch (JSONException e) {
				}

			}
		} else if (callPath.contains("b2bAutoRunning")) {
			dataStrArray = callPath.split("b2bAutoRunning");
			LogUtils.d(TAG, "dataStrArray  " + mType);
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					String path = json.optString("path");
					int sceneId = json.optInt("sceneId");
				}catch (JSONException e) {
				}

			}
		} else if (callPath.contains("getDetailParams")) {
			dataStrArray = callPath.split("getDetailParams");
			LogUtils.d(TAG, "dataStrArray  " + mType);
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					int cmdId = json.getInt("cammandId");
					String detailParams = "";
					callData(22, detailParams, cmdId);
				}catch (JSONException e) {
				}

			}
		} else if (callPath.contains("b2bAddScene")||callPath.contains("b2bDelScene")
				||callPath.contains("b2bUpdScene")||callPath.contains("b2bUpdateGateway")
				||callPath.contains("b2bDelGateway")) {
			// no native handling
		} else if(callPath.contains("getHouseType")) {
			dataStrArray = callPath.split("getHouseType");
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					int cmdId = json.getInt("cammandId");
				}catch (Exception e) {
				}
			}
		}else if(callPath.contains("getRoomList")){
			dataStrArray = callPath.split("getRoomList");
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					int cmdId = json.getInt("cammandId");
				}catch (Exception e) {
				}
			}
		}else if(callPath.contains("openSongList")){
			dataStrArray = callPath.split("openSongList");
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject json = new JSONObject(data.replace("?", ""));
					String roomId = json.optString("roomId");
					LogUtils.d("openSongList roomId "+roomId);
				}catch (Exception e) {
				}
			}
		}else if (callPath.contains("shareMsg")
				|| callPath.contains("iosbridge://b2bAddCentralAir")
				|| callPath.contains("iosbridge://changeWifi")
				|| callPath.contains("iosbridge://checkCardStatus")) {
			// no native handling
		}else if (callPath.contains("iosbridge://initTFCard")) {
			String[] dataStrArray = callPath.split("initTFCard\\?");
			if (dataStrArray.length > 1) {
				String data = dataStrArray[1];
				try {
					JSONObject jsonObject = new JSONObject(data);
					String sn = jsonObject.getString("deviceSerial");
					int cmdId = jsonObject.getInt("cammandId");
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}
			}
		} else {
			callH5Function(callPath);
		}

	}

	private void callH5Function(String callPath) {

		if (callPath.contains("iosbridge://")) {
			String[] jsCallFunc = callPath.split("\\?", 2);
			if(jsCallFunc.length == 2) {
				jsCallFunc[0] = jsCallFunc[0].replace("iosbridge://", "");
				switch (jsCallFunc[0]) {
				// Success and failure are both answered from login's callbacks, not here.
				case "meizhiH5Login": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						String username = jsonObj.getString("username");
						String password = jsonObj.getString("password");
						login(username, password, cmdId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// Logout keeps the stored account and password but clears the logged-in flag, then
				// replies with error code 0.
				case "meizhiH5Logout": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						AccountVM.getInstance().logout(false);
						saveAccountPassword(false);
						callH5Data(cmdId, 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// Reuses the credentials restored in onCreate; if either is empty, login answers
				// with an error at once.
				case "autoLogin": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						login(mAccount, mPassword, cmdId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// On success the new password replaces mPassword and is persisted, which also
				// marks the user as logged in.
				case "meizhiH5ModifyPassword": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						final int cmdId = jsonObj.getInt("cammandId");
						String oldPassword = jsonObj.getString("oldPassword");
						final String newPassword = jsonObj.getString("newPassword");
						AccountVM.getInstance().modifyPassword(oldPassword, newPassword, new MSmartCallback() {
							
							@Override
							public void onError(MSmartErrorMessage errMsg) {
								callH5ErrorMsg(cmdId, errMsg);
								
							}
							
							@Override
							public void onComplete() {
								callH5Data(cmdId, 0);
								mPassword = newPassword;
								saveAccountPassword(true);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// When the SDK has a session, the reply lists the locally cached families as
				// houseid, housename and userid. Without a session it still reports logged in,
				// with userId "0", if the persisted flag is set and the stored account equals the
				// MSmartH5 phone number. A null house array makes JSONObject drop the houseinfos
				// key entirely.
				case "meizhiH5LoginStatus": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						LogUtils.d("isLogined:" + SDKContext.getInstance().isLogined());
						if(SDKContext.getInstance().isLogined()) {
							List<GWFamilyBean> list = GatewayVM.getInstance().getFamilyListFromLocal();
							JSONArray jsonArray = new JSONArray();
							JSONObject bean = null;
							for (GWFamilyBean gwFamilyBean : list) {
								bean = new JSONObject();
								try {
									bean.put("houseid", gwFamilyBean.getFamilyId());
									bean.put("housename", gwFamilyBean.getFamilyName());
									bean.put("userid", gwFamilyBean.getUserId());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								jsonArray.put(bean);
							}
							String data = loginStatusData(mUserName, SDKContext.getInstance().getUserID(), true, jsonArray);
							callH5Data(cmdId, 0, data);
						} else {
							LogUtils.d("mUserName:" + mUserName + " mAccount:" + mAccount);
							if(mLogin && !TextUtils.isEmpty(mUserName) && mUserName.equals(mAccount)) {
								String data = loginStatusData(mUserName, "0", true, null);
								callH5Data(cmdId, 0, data);
							} else {
								String data = loginStatusData(mUserName, "0", false, null);
								callH5Data(cmdId, 0, data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// Refreshes mSSID before replying, so the page gets the network the phone is on
				// now.
				case "recieveNativeWifiName": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						initWifiInfo();
						JSONObject json = new JSONObject();
						json.put("selectedWifiName", mSSID);
						callH5Data(cmdId, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// Opens the system Wi-Fi settings without a reply. On return, onResume pushes the
				// new Wi-Fi name through receiveWifiMsg.
				case "openNativeWifiPage":
					toWifiSetting();
					break;
				case "meizhiH5BackToApp": {
					finish();
				}
					break;
				// codeType 1 requests a registration code and 2 a password-change code; any other
				// value leaves the call unanswered.
				case "meizhiH5VerificationCode": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						final int cmdId = jsonObj.getInt("cammandId");
						String username = jsonObj.getString("username");
						int codeType = jsonObj.getInt("codeType");
						// 获取验证码
						if(1 == codeType) {
							AccountVM.getInstance().getRegisterVerifyCode(username, new MSmartCallback() {
								
								@Override
								public void onError(MSmartErrorMessage errMsg) {
									Log.d(TAG, "getRegisterVerifyCode onError:" + errMsg);
									callH5ErrorMsg(cmdId, errMsg);
									
								}
								
								@Override
								public void onComplete() {
									Log.d(TAG, "getRegisterVerifyCode onComplete");
									callH5Data(cmdId, 0);
									
								}
							});
						} else if(2 == codeType) {
							AccountVM.getInstance().getModifyPasswordVerifyCode(username, new MSmartCallback() {
								
								@Override
								public void onError(MSmartErrorMessage errMsg) {
									Log.d(TAG, "getRegisterVerifyCode onError:" + errMsg);
									callH5ErrorMsg(cmdId, errMsg);
									
								}
								
								@Override
								public void onComplete() {
									Log.d(TAG, "getRegisterVerifyCode onComplete");
									callH5Data(cmdId, 0);
									
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// Answers 0 on success, or the code mapped by callH5ErrorMsg on failure.
				case "meizhiH5ResetPassword": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						final int cmdId = jsonObj.getInt("cammandId");
						String	username = jsonObj.getString("username");
						String code = jsonObj.getString("verificationCode");
						String newPassword = jsonObj.getString("newPassword");
						// 重置密码
						AccountVM.getInstance().resetPwdByPhone(username, code, newPassword, new MSmartCallback() {
							
							@Override
							public void onError(MSmartErrorMessage errMsg) {
								Log.d(TAG, "resetPwdByPhone onError:" + errMsg);
								callH5ErrorMsg(cmdId, errMsg);
								
							}
							
							@Override
							public void onComplete() {
								Log.d(TAG, "resetPwdByPhone onComplete");
								callH5Data(cmdId, 0);
								
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// No direct reply is sent; progress and results reach the page through
				// receiveConnectResult. Device type "16" takes the gateway path and requires
				// houseId, houseName, gatewaySwitchWifi and gatewayId. gatewaySwitchWifi "0"
				// configures a new gateway, "1" changes an existing gateway's Wi-Fi, and any other
				// value does nothing. Other types need configureType and deivceSSID and go through
				// deviceConfigNew.
				case "meizhiH5ConnectDevice": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						final String ssid = jsonObj.getString("wifiName");
						final String password = jsonObj.getString("wifiPassword");
						String type = jsonObj.getString("deviceType");
						if("16".equals(type)) {
							mConfigType = CONFIG_TYPE_MTK;
							String houseID = jsonObj.getString("houseId");
							String houseName = jsonObj.getString("houseName");
							String switchWifi = jsonObj.getString("gatewaySwitchWifi");
							String gatewayId = jsonObj.getString("gatewayId");
							LogUtils.d("switchWifi:" + switchWifi + " gatewayId:" + gatewayId);
							if("0".equals(switchWifi)) {
								gatewayConfig(password, houseName, houseID);
							} else if("1".equals(switchWifi)) {
								changeGateWayWifi(password, gatewayId, houseID);
							}
							
						} else {
							int configType = jsonObj.getInt("configureType");
							final String deviceSSID = jsonObj.getString("deivceSSID");
							String gatewayID = jsonObj.getString("gatewayId");
							String houseID = jsonObj.getString("houseId");
							LogUtils.d("configType:" + configType + " deviceSSID:" + deviceSSID + " gatewayID:" + gatewayID);
							mConfigType = configType;
							deviceConfigNew(ssid, password, configType, deviceSSID, houseID);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				case "cancleConfigureNetwork": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						// mConfigType picks the helper to stop. The reply 0 is sent whether or not
						// a run was active.
						if(mConfigType == CONFIG_TYPE_MTK) {
							if(mElianConfig != null) {
								mElianConfig.stop();
							}
						} else {
							if(mDeviceConfig != null) {
								mDeviceConfig.stop();
							}
						}
						
						callH5Data(cmdId, 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				case "meizhiH5Register": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						final int cmdId = jsonObj.getInt("cammandId");
						String username = jsonObj.getString("username");
						String password = jsonObj.getString("password");
						String code = jsonObj.getString("verificationCode");
						String nickname = null;
						
						AccountVM.getInstance().registerWithMobileNumber(username, password, code, nickname, new MSmartCallback() {
							
							@Override
							public void onError(MSmartErrorMessage errMsg) {
								Log.d(TAG, "registerWithMobileNumber onError:" + errMsg);
								callH5ErrorMsg(cmdId, errMsg);
								
							}
							
							@Override
							public void onComplete() {
								Log.d(TAG, "registerWithMobileNumber onComplete");
								callH5Data(cmdId, 0);
								
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// If parsing fails, cmdId stays 0 and value stays null, so no request is made and
				// nothing is answered.
				case "b2bServiceCall": {
					int cmdId = 0;
					String value = null;
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdId = jsonObj.getInt("cammandId");
						value = jsonObj.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!TextUtils.isEmpty(value)) {
						readUrl(value, cmdId);
					}
				}
					break;
				// The command id is kept for the upload, whose outcome later reaches the page
				// through receiveUploadPortrait. Type 1 opens the camera and type 2 the album;
				// other values open nothing.
				case "meizhiH5UploadPortrait":
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						mUploadCmdID = jsonObj.getInt("cammandId");
						int type = jsonObj.getInt("type");
						if (type == 1) { // 拍照
							getImageFromCamera();
						} else if (type == 2) { // 相册
							getImageFromAlbum();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// fall through: the personal info is sent back as well
				case "meizhiH5RequestPersonalInfo": {
					// Looks up the profile of the MSmartH5 phone number. Sex "1" sets mMale and
					// anything else clears it. The profile fields are returned as a JSON object. A
					// parse failure leaves the command id at 0.
					int cmdIdTemp = 0;
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdIdTemp = jsonObj.getInt("cammandId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final int cmdId = cmdIdTemp;
					AccountVM.getInstance().searchUserByAccount(MSmartH5.getInstance().getPhoneNumber(), new MSmartDataCallback<Bundle>() {

						@Override
						public void onComplete(Bundle data) {
							String image = data.getString("userPicUrl");
							String nickName = data.getString("userNickName");
							String sex = data.getString("userSex");
							String age = data.getString("userAge");
							String address = data.getString("userAddress");
							if("1".equals(sex)) {
								mMale = true;
							} else {
								mMale = false;
							}
							
							JSONObject json = new JSONObject();
							try {
								json.put("profilePicUrl", image);
								json.put("nickname", nickName);
								json.put("sex", sex);
								json.put("age", age);
								json.put("address", address);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							callH5Data(cmdId, json.toString());
						}

						@Override
						public void onError(MSmartErrorMessage errMsg) {
							callH5ErrorMsg(cmdId, errMsg);
							
						}
						
					});
				}
					break;
				// Each modify case passes only its own field, with null for text fields and 0 for
				// sex. A parse failure still sends the request, with command id 0.
				case "meizhiH5ModifyNickname": {
					int cmdId = 0;
					String nickName = null;
					
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdId = jsonObj.getInt("cammandId");
						nickName = jsonObj.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					modifyUserInfo(nickName, 0, null, null, cmdId);
				}
					break;
				case "meizhiH5ModifySex": {
					int cmdId = 0;
					int sex = 0;
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdId = jsonObj.getInt("cammandId");
						sex = jsonObj.getInt("sex");
						LogUtils.d("sex:" + sex);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					modifyUserInfo(null, sex, null, null, cmdId);
				}
					break;
				case "meizhiH5ModifyAge": {
					int cmdId = 0;
					String age = null;
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdId = jsonObj.getInt("cammandId");
						age = jsonObj.getString("age");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					modifyUserInfo(null, 0, age, null, cmdId);
				}
					break;
				case "meizhiH5ModifyAddress": {
					int cmdId = 0;
					String address = null;
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdId = jsonObj.getInt("cammandId");
						address = jsonObj.getString("address");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					modifyUserInfo(null, 0, null, address, cmdId);
				}
					break;
				// The scanner is chosen by app id. An external scanner that cannot be started
				// falls back to the built-in capture activity. The scan result reaches the page
				// later through receiveScanQrCodeBackMsg, not through this command id.
				case "scanQrCode": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					LogUtils.d("getAppId " + SDKContext.getInstance().getAppId());
					if(YUANYANG_APPID.equals(SDKContext.getInstance().getAppId())) {
						if(!startYuanyangScan()) {
							startMyScan();
						}
					} else if(SIGE_APPID.equals(SDKContext.getInstance().getAppId())) {
						if(!startSegiScan()) {
							startMyScan();
						}
					} else {
						startMyScan();
					}
				}
					break;
				case "meizhiH5RequestUserid": {
					int cmdId = 0;
					String number = null;
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdId = jsonObj.getInt("cammandId");
						number = jsonObj.getString("phoneNumber");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					searchUserByAccount(number, cmdId);
				}
					break;
				// Each SN is decrypted with the data key, and its eight characters at indices 9 to
				// 16 are kept. SNs of 17 characters or fewer are skipped, so a 22-character SN
				// contributes substring(9,17). The reply is {"snList":[...]} in input order.
				case "getSn8": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						final int cmdId = jsonObj.getInt("cammandId");
						LogUtils.d("H5_GET_SN8:" + jsonObj.toString());
						JSONArray jsonArray = jsonObj.getJSONArray("snList");
						JSONObject json = new JSONObject();
						JSONArray jsonArray2 = new JSONArray();
						if(jsonArray != null) {
							int len = jsonArray.length();
							if(len > 0) {
								String sn = null;
								String sn8 = null;
								for(int i = 0; i < len; i++) {
									sn = jsonArray.getString(i);
									sn = ModelServerManager.decodeWithDatakey(sn);
									if(sn.length() > 17) {
										sn8 = sn.substring(9,17);
										jsonArray2.put(sn8);
									}
									
								}
							}
						}
						
						json.put("snList", jsonArray2);
						callH5Data(cmdId, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// Plugin results are posted to the UI thread before replying. On success the raw
				// string from checkThirdPlugin is sent as the data value, so it must already be
				// valid JSON.
				case "getHomePlugins": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						final int cmdId = jsonObj.getInt("cammandId");
						GatewayVM.getInstance().checkThirdPlugin(this, new GatewayVM.onCallBackEx() {

							@Override
							public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										callH5Data(cmdId, error.getCode(), error.getMessage());
										
									}
								});
								
							}

							@Override
							public void onComplete(Object object) {
								final String data = (String)object;
								LogUtils.d("data:" + data);
								JSONObject json = new JSONObject();
								try {
									json.put("data", data);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										callH5Data(cmdId, data);
										
									}
								});
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;	
				// Rows are [identifier, modelNum, versionCode], and rows with a null column are
				// skipped. Rows whose files checkPluginFile no longer finds are deleted from the
				// database. With no usable rows the reply is {"plugins":[]}.
				case "getLocalPlugins": {
					int cmdId = 0;
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						cmdId = jsonObj.getInt("cammandId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					List<String[]> list = PluginVerDB.getInstance().query();
					try {
						if (list != null && list.size() > 0) { 
							JSONObject tempJson = null;	
							for (String[] data : list) {
								if (data[0] == null || data[1] == null
										|| data[2] == null) {	
									continue;
								}
								
								if (PluginUpdate.checkPluginFile(data[0], data[1])) {
									tempJson = new JSONObject();
									tempJson.put("identifier", data[0]);	
									tempJson.put("modelNum", data[1]);	
									tempJson.put("versionCode", data[2]);
									jsonArray.put(tempJson);	
								} else {
									PluginVerDB.getInstance().delete(data[0], data[1]); 
								}
								
							}
						}
						
						jsonObject.put("plugins", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					LogUtils.d("H5_GET_LOCAL_PLUGINS:" + jsonObject.toString());
					callH5Data(cmdId, jsonObject.toString());
				}
					break;	
				// The url arrives encrypted and is decoded with the first 16 characters of the
				// data key, which therefore needs at least 16 characters. Status and progress
				// notices carry the original encrypted url, not the command id, so the page
				// matches them by url. Status 7 also records the version in PluginVerDB.
				case "downLoadPlugin": {
					try {
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));
						int cmdId = jsonObj.getInt("cammandId");
						final String type = jsonObj.getString("identifier");
						final String subType = jsonObj.getString("modelNum");
						final String urlOriginal = jsonObj.getString("url");
						final String verCode = jsonObj.getString("versionCode"); 
						String secret = SDKContext.getInstance().getDataKey();
						String url = AES128Coder.decode(urlOriginal, secret.substring(0, 16));
						PluginUpdate.downloadPlugin(url, type, subType, new PluginUpdate.PluginUpdateCallback() {
							
							@Override
							public void onSucceed() {
								LogUtils.d("onSucceed");
								
							}
							
							@Override
							public void onStep(final int newStatus) {
								LogUtils.d("onStep:" + newStatus);
								if(newStatus == 7) {
									PluginVerDB.getInstance().add(type, subType, verCode);
								}
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										callH5pluginDownLoad(0, "", urlOriginal, newStatus);
										
									}
								});
								
							}
							
							@Override
							public void onPercent(final int percent) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										callH5pluginDownLoadProgress(0,"",urlOriginal, percent);
										
									}
								});
								
							}
							
							@Override
							public void onError(String error) {
								LogUtils.d("onError:" + error);
								
							}
						});
						
					} catch (JSONException e) {	
						e.printStackTrace();	
					}
				}
					break;	
				// Every device and plugin key is required. onlineStatus "1" opens the online card
				// page; any other value opens the disconnected card.
				case "jumpDevicePlugin": {
					try {								
						JSONObject jsonObj = new JSONObject(jsCallFunc[1].replace("\\:", ""));								
						int cmdId = jsonObj.getInt("cammandId");	
						JSONObject device = jsonObj.getJSONObject("device");	
						JSONObject plugin = jsonObj.getJSONObject("plugin");	
						String deviceID = device.getString("deviceID");	
						String deviceSn = device.getString("deviceSn");	
						String deviceSubType = device.getString("deviceSubType");	
						String deviceType = device.getString("deviceType");	
						String deviceName = device.getString("deviceName");	
						String packageName = plugin.getString("packageName");
						String onlineStatus = device.getString("onlineStatus");
						LogUtils.d("deviceID:" + deviceID + " sn:" + deviceSn + " type:" + deviceType + " packageName:" + packageName);
						String fileName = null;
						if("1".equals(onlineStatus)) {
							fileName = PLUGIN_OLINE_CARD;
						} else {
							fileName = PLUGIN_DISCONNECT_CARD;
						}
						
						startDeviceActivity(deviceID, deviceSn, deviceType, deviceSubType, deviceName, packageName, fileName, 1);	
					} catch (JSONException e) {	
						e.printStackTrace();	
					}
				}
					break;					
				default:

					break;
				}
			}
			
			
		} else if (mWebView != null) {
			// All stored JS values are sent in one setValueToStorageValues call as a JSON object;
			// an empty store sends nothing.
			Map<String, String> jsDataMap = mWebView.getJsCallInterface().getAllJsData();
			if (jsDataMap != null && jsDataMap.size() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(jsDataMap);
					LogUtils.d(String.format("%s(%s)", "javascript:mdSmartios.bridge.setValueToStorageValues", jsonObject.toString()));
					mWebView.loadUrl(String.format("%s('%s')", "javascript:mdSmartios.bridge.setValueToStorageValues", jsonObject.toString()));
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
			}
		}
	}

	/**
	 * Opens DeviceActivity in a new task kept out of recents, passing the device fields, card page
	 * name and card type as extras. A missing activity is only logged.
	 */
	private void startDeviceActivity(String deviceID, String deviceSn, String deviceType,
									 String deviceSubType, String deviceName, String packageName,
									 String fileName, int cardType) {
		try {
			Intent mIntent = new Intent(H5Activity.this, DeviceActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mIntent.putExtra("deviceID", deviceID);
			mIntent.putExtra("deviceSn", deviceSn);
			mIntent.putExtra("deviceType", deviceType);
			mIntent.putExtra("deviceSubType", deviceSubType);
			mIntent.putExtra("deviceName", deviceName);
			mIntent.putExtra("packageName", packageName);
			mIntent.putExtra("fileName",fileName);
			mIntent.putExtra("cardType",cardType);
			startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void savePluginVersion(String type, String subType, String version) {
		PluginVerDB.getInstance().add(type, subType, version);
	}

	/**
	 * Replies with {"id": userId} for the account, or with the mapped error.
	 */
	private void searchUserByAccount(String phoneNumber, final int cmdID) {
		AccountVM.getInstance().searchUserByAccount(phoneNumber, new MSmartDataCallback<Bundle>() {

			@Override
			public void onComplete(Bundle data) {
				String userID = data.getString("userId");
				LogUtils.d("userID:" + userID);
				JSONObject json = new JSONObject();
				try {
					json.put("id", userID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callH5Data(cmdID, json.toString());
			}

			@Override
			public void onError(MSmartErrorMessage errMsg) {
				callH5ErrorMsg(cmdID, errMsg);
			}
			
		});
		
	}

	/**
	 * Sex 0 keeps the cached mMale, 2 sends female, and 1 or any other value sends male. For
	 * example, 0 with mMale false sends female. The cache is updated only after the server accepts
	 * a 1 or 2.
	 */
	private void modifyUserInfo(String nickName, final int sex, String age, String address, final int cmdID) {
		boolean male = true;
		if(sex == 0) {
			male = mMale;
		} else if(sex == 1) {
			male = true;
		} else if(sex == 2) {
			male = false;
		}
		AccountVM.getInstance().modifyUserInfo(nickName, male, age, address, new MSmartCallback() {
			
			@Override
			public void onError(MSmartErrorMessage errMsg) {
				callH5ErrorMsg(cmdID, errMsg);
			}
			
			@Override
			public void onComplete() {
				if(sex == 1) {
					mMale = true;
				} else if(sex == 2) {
					mMale = false;
				}
				callH5Data(cmdID, 0);
				
			}
		});
		
	}

	// 在后台线程发送POST请求
	private void readUrl(final String requestUrl, final int cmdID) {
		// Runs on a new thread and sends a POST with no body, default chunking, and 20-second
		// connect and read timeouts. Only HTTP 200 returns content. Every other status, a
		// malformed url or an IOException ends in callH5Msg with -1 and "http error". Replies are
		// posted back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection httpUrl = null;
				try {
					// 得到连接对象
					URL url = new URL(requestUrl);
					httpUrl = (HttpURLConnection) url.openConnection();
					// 设置连接属性
					httpUrl.setRequestMethod("POST");
					httpUrl.setChunkedStreamingMode(0);
					httpUrl.setConnectTimeout(20000);
					httpUrl.setReadTimeout(20000);
					httpUrl.setDoOutput(false);
					httpUrl.setDoInput(true);
					httpUrl.connect();
					// 得到响应码
					int code = httpUrl.getResponseCode();
					String respMsgS = httpUrl.getResponseMessage();
					if (HttpURLConnection.HTTP_OK == code) {
						StringBuilder respRawDataBuild = new StringBuilder();
						// 获得输入流
						BufferedReader reader; 
						try {
							// If the input stream cannot be opened, the error stream is read
							// instead.
							reader = new BufferedReader(new InputStreamReader(httpUrl.getInputStream()));
						} catch (Exception e) {
							reader = new BufferedReader(new InputStreamReader(httpUrl.getErrorStream()));
						}

						try {
							String tmpStr = "";
							// readLine drops line breaks, so a multi-line body arrives as one line
							// of concatenated text.
							while (null != (tmpStr = reader.readLine())) {
								respRawDataBuild.append(tmpStr);
							}
						} finally {
							reader.close();
						}
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								callH5Data(cmdID, respRawDataBuild.toString());
							}
						});
						
						// Returning skips the error reply below; finally still disconnects.
						return;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (httpUrl != null) {
						httpUrl.disconnect();
					}
				}
				
				// ↓↓↓↓↓↓ 以上任意错误处理为网络错误
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						callH5Msg(cmdID, -1, "http error");
					}
				});
				
			}
		}).start();
		
	}

	/**
	 * Returns the security capabilities string of the first scan result whose SSID equals ssid. It
	 * returns null when there are no scan results or no match. DeviceConfig receives the string
	 * together with the router credentials.
	 */
	private String getCapabi(String ssid) {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		List<ScanResult> wifiResultList = wifiManager.getScanResults();

		if(wifiResultList == null || wifiResultList.isEmpty()) {
			LogUtils.w(TAG,"wifiManager.getScanResults() is empty");
			return null;
		}

		for (ScanResult scResult : wifiResultList) {
			LogUtils.i(TAG, scResult.toString());
			if (TextUtils.equals(scResult.SSID, ssid)) {
				return scResult.capabilities;
			}
		}
		return null;
	}

	private void gatewayDeviceConfig(String domainID, String gatewayID) {
		

	}
	

	/**
	 * Shared by all config helpers; onStep reports one of the STEP_ values. The success JSON built
	 * in this class uses STEP_AVTIVE (3).
	 */
	public interface ConfigListener {
		int STEP_CONFIG = 1;
		int STEP_FIND = 2;
		int STEP_AVTIVE = 3;
		
		void onStep(int step);
		void onSuccess(Device device, String houseId);
		void onError(MSmartErrorMessage msErrorMessage);
	}
	
	/**
	 * Same flow as deviceConfigNew, except that the gateway id is passed and the house id is null.
	 */
	private void deviceConfig(String routerSSID, String routerPwd, 
			int configType, String deviceSSID, final String gatewayID) {
		if (mDeviceConfig != null) {
			mDeviceConfig.stop();
			mDeviceConfig = null;
		}
		
		String capabi = getCapabi(routerSSID);
		// Page codes 1 to 4 are translated to Constant values; any other number, such as 5, is
		// passed on unchanged.
		if (configType == CONFIG_TYPE_AP) {
			configType = Constant.CONFIGURE_BY_AP;
		} else if (configType == CONFIG_TYPE_ONE_AP) {
			configType = Constant.CONFIGURE_BY_ONE_AP;
		} else if (configType == CONFIG_TYPE_MSC) {
			configType = Constant.CONFIGURE_BY_MSC;
		} else if (configType == CONFIG_TYPE_ONE_MSC) {
			configType = Constant.CONFIGURE_BY_ONE_MSC;
		}

		mDeviceConfig = new DeviceConfig();
		mDeviceConfig.init(routerSSID, routerPwd, capabi, configType, deviceSSID, gatewayID, null, new ConfigListener() {
			
			@Override
			public void onSuccess(Device device, String houseID) {
				LogUtils.d("onSuccess:");
				JSONObject json = new JSONObject();
				try {
					json.put("step", ConfigListener.STEP_AVTIVE);
					json.put("applianceId", device.getDeviceID());
					json.put("applianceName", device.getDeviceName());
					json.put("houseId", houseID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callH5ConnectData(0, null, json.toString());
				
			}
			
			@Override
			public void onStep(int step) {
				LogUtils.d("onStep:" + step);
			}
			
			@Override
			public void onError(MSmartErrorMessage msErrorMessage) {
				LogUtils.d("onError :" + msErrorMessage.getErrorCode() + " msg:" + msErrorMessage.getErrorMessage());
				// Error 4356 carries the detailed reason in its sub-code, so the sub-code is
				// reported instead. The same rule appears in callH5ErrorMsg.
				if(msErrorMessage.getErrorCode() == 4356) {
					callH5ConnectData(msErrorMessage.getSubErrorCode(), msErrorMessage.getErrorMessage(), null);
				} else {
					callH5ConnectData(msErrorMessage.getErrorCode(), msErrorMessage.getErrorMessage(), null);
				}
			}
		});
	
		mDeviceConfig.start();
	}
	
	/**
	 * Starts device network setup for a house, stopping any earlier run first. Steps are only
	 * logged. The page hears only the final success, with applianceId, applianceName and houseId,
	 * or the error.
	 */
	private void deviceConfigNew(String routerSSID, String routerPwd, 
			int configType, String deviceSSID, String houseID) {
		if (mDeviceConfig != null) {
			mDeviceConfig.stop();
			mDeviceConfig = null;
		}
		
		String capabi = getCapabi(routerSSID);
		if (configType == CONFIG_TYPE_AP) {
			configType = Constant.CONFIGURE_BY_AP;
		} else if (configType == CONFIG_TYPE_ONE_AP) {
			configType = Constant.CONFIGURE_BY_ONE_AP;
		} else if (configType == CONFIG_TYPE_MSC) {
			configType = Constant.CONFIGURE_BY_MSC;
		} else if (configType == CONFIG_TYPE_ONE_MSC) {
			configType = Constant.CONFIGURE_BY_ONE_MSC;
		}

		mDeviceConfig = new DeviceConfig();
		mDeviceConfig.init(routerSSID, routerPwd, capabi, configType, deviceSSID, null, houseID, new ConfigListener() {
			
			@Override
			public void onSuccess(Device device, String houseID) {
				LogUtils.d("onSuccess:");
				JSONObject json = new JSONObject();
				try {
					json.put("step", ConfigListener.STEP_AVTIVE);
					json.put("applianceId", device.getDeviceID());
					json.put("applianceName", device.getDeviceName());
					json.put("houseId", houseID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callH5ConnectData(0, null, json.toString());
				
			}
			
			@Override
			public void onStep(int step) {
				LogUtils.d("onStep:" + step);
			}
			
			@Override
			public void onError(MSmartErrorMessage msErrorMessage) {
				LogUtils.d("onError :" + msErrorMessage.getErrorCode() + " msg:" + msErrorMessage.getErrorMessage());
				if(msErrorMessage.getErrorCode() == 4356) {
					callH5ConnectData(msErrorMessage.getSubErrorCode(), msErrorMessage.getErrorMessage(), null);
				} else {
					callH5ConnectData(msErrorMessage.getErrorCode(), msErrorMessage.getErrorMessage(), null);
				}
			}
		});
	
		mDeviceConfig.start();
	}
	
	/**
	 * Moves an existing gateway to new Wi-Fi credentials. Every step is forwarded as {"step":n}.
	 * Success reports the gateway id and house id given by the page, not the values from the
	 * callback.
	 */
	private void changeGateWayWifi(String routerPwd,
			final String gatewayID, final String houseIDOriginal) {
		if (mElianConfigChange != null) {
			mElianConfigChange.stop();
			mElianConfigChange = null;
		}
		mElianConfigChange = new ElianConfigChange(getApplication(), routerPwd, gatewayID, new ConfigListener() {
			
			@Override
			public void onSuccess(Device device, String houseID) {
				JSONObject json = new JSONObject();
				try {
					json.put("step", ConfigListener.STEP_AVTIVE);
					json.put("applianceId", gatewayID);
					json.put("houseId", houseIDOriginal);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callH5ConnectData(0, null, json.toString());
				
			}
			
			@Override
			public void onStep(int step) {
				LogUtils.d("onStep:" + step);
				JSONObject json = new JSONObject();
				try {
					json.put("step", step);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callH5ConnectData(0, null, json.toString());
				
			}
			
			@Override
			public void onError(MSmartErrorMessage msErrorMessage) {
				if(msErrorMessage.getErrorCode() == 4356) {
					callH5ConnectData(msErrorMessage.getSubErrorCode(), msErrorMessage.getErrorMessage(), null);
				} else {
					callH5ConnectData(msErrorMessage.getErrorCode(), msErrorMessage.getErrorMessage(), null);
				}
			}
		});
	
		mElianConfigChange.start();
		
		
	}
	
	/**
	 * Adds a gateway to a house. Like changeGateWayWifi it forwards every step, but success
	 * reports the device and house id from the callback.
	 */
	private void gatewayConfig(String routerPwd,
			String houseName, String houseID) {
		if (mElianConfig != null) {
			mElianConfig.stop();
			mElianConfig = null;
		}
		mElianConfig = new ElianConfig(getApplication(), routerPwd, houseName, houseID, new ConfigListener() {
			
			@Override
			public void onSuccess(Device device, String houseID) {
				LogUtils.d("houseID:" + houseID + " device:" + device);
				JSONObject json = new JSONObject();
				try {
					json.put("step", ConfigListener.STEP_AVTIVE);
					json.put("applianceId", device.getDeviceID());
					json.put("applianceName", device.getDeviceName());
					json.put("houseId", houseID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callH5ConnectData(0, null, json.toString());
				
			}
			
			@Override
			public void onStep(int step) {
				LogUtils.d("onStep:" + step);
				JSONObject json = new JSONObject();
				try {
					json.put("step", step);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callH5ConnectData(0, null, json.toString());
				
			}
			
			@Override
			public void onError(MSmartErrorMessage msErrorMessage) {
				if(msErrorMessage.getErrorCode() == 4356) {
					callH5ConnectData(msErrorMessage.getSubErrorCode(), msErrorMessage.getErrorMessage(), null);
				} else {
					callH5ConnectData(msErrorMessage.getErrorCode(), msErrorMessage.getErrorMessage(), null);
				}
			}
		});
	
		mElianConfig.start();
		
		
	}
	
	/**
	 * A null houseInfo makes JSONObject drop the houseinfos key instead of writing null.
	 */
	private String loginStatusData(String userMbile, String userID, boolean status, JSONArray houseInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("userMobile", userMbile);
			json.put("loginStatus", status);
			json.put("userId", userID);
			json.put("houseinfos",houseInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Empty credentials are answered at once with an error and clear mLogin. Otherwise the account
	 * login is followed by fetching the family list. Only when that succeeds are the credentials
	 * stored and the page told 0; queued pushes are then flushed through mHandler. A login error
	 * keeps mLogin unchanged, while a family-list error clears it.
	 */
	private void login(String username, String password, final int cmdId) {
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			LogUtils.i("username:" + username);
			com.branoro.msmartsdk.b2blibs.common.Error error = new com.branoro.msmartsdk.b2blibs.common.Error(-1, "username==null or password==nul");
			callH5Msg(cmdId, error.getSubCode(), error.getMessage());
			mLogin = false;
		} else {
			AccountVM.getInstance().login(username, password, new MSmartCallback() {

				@Override
				public void onError(MSmartErrorMessage errMsg) {
					Log.i(TAG, "login onError:" + errMsg);
					callH5ErrorMsg(cmdId, errMsg);
				}

				@Override
				public void onComplete() {
					Log.i(TAG, "login onComplete");
					GatewayVM.getInstance().getFamilyListFromServer(new GatewayVM.OnGetFamilyListCallBack() {
						@Override
						public void onComplete(List<GWFamilyBean> list) {
							for (GWFamilyBean gwFamilyBean : list) {
								LogUtils.d("gwFamilyBean " + gwFamilyBean.getGatewayBean().getGatewayId());
								GatewayVM.getInstance().getDeviceList(gwFamilyBean.getGatewayBean().getGatewayId(), new GatewayVM.OnGetDeviceListCallBack() {
									@Override
									public void onComplete(List<com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean> list) {

									}

									@Override
									public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
									}
								});
							}
							mAccount = username;
							mPassword = password;
							saveAccountPassword(true);
							
							callH5Data(cmdId, 0);
							MSmartH5.getInstance().getMessage();
							mHandler.sendEmptyMessage(MSG_DO_PUSH_MESSAGE);
						}

						@Override
						public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
							mLogin = false;
							callH5Msg(cmdId, error.getSubCode(), error.getMessage());
						}
					});
				}
			});
		}

	}

	@Override
	public void callPageFinish() {

	}

	/**
	 * jsplugin版本
	 * 
	 * @param deviceId
	 * @param commandId
	 * @param message
	 */
	public void switchTransparent(final String deviceId, final short commandId, byte[] message) {
		// Sends the bytes to the device through DeviceVM. A reply for a device other than
		// mDeviceId, or whose first byte is not 0xAA, is dropped. If the command is pending, the
		// page gets callbackFunction (type 1). Otherwise the frame is treated as a device report
		// and sent to recieveMessage (type 2), unless byte 9 is 0x02 or 0x03; this check requires
		// at least ten bytes. The id is then removed from the pending list.
		LogUtils.d("switchTransparent(),deviceId------------------------:" + deviceId + " commandId " + commandId);
		DeviceVM.getInstance().sendDeviceData(deviceId, message,
				new MSmartDataCallback<byte[]>() {
					@Override
					public void onComplete(byte[] data) {
						if (data != null) {
							// 传输同步数据到ui调用
							if (!deviceId.equals(mDeviceId)) {
								LogUtils.d("Transport return, !deviceId.equals(mDeviceId)");
								return;
							}

							if (data[0] != (byte) 0xAA) {
								LogUtils.d("Transport onSuccess(). 0xAO设备异常主动上报事件。");
								return;
							}

							if (checkCommandIds(commandId)) {
								LogUtils.d("----------CALL_BACK_FUNCTION------------ "
										+ Utility.bytesToDecString(data, true));
								callData(1, Utility.bytesToDecString(data, true), commandId);
							} else {
								if (data[9] != (byte) 0x03 && data[9] != (byte) 0x02) {
									LogUtils.d("----------CALL_RECEIVE------------ "
											+ Utility.bytesToDecString(data, true));
									callData(2, Utility.bytesToDecString(data, true), commandId);
								}
							}

							removeCommandIds("" + commandId);
						}

					}

					@Override
					public void onError(MSmartErrorMessage errMsg) {
						// Errors for another device are ignored. Codes 4032, 4106 and 1009 are
						// handled even when the command is not pending, as a type 2 call with
						// empty data, which callData only logs. For pending commands, 4356 and
						// 4353 give errorCode 1 with the message, and any other code sends the
						// sub-code.
						if (!deviceId.equals(mDeviceId)) {
							return;
						}

						int errorCode = errMsg.getErrorCode();
						String msg = errMsg.getErrorMessage();

						LogUtils.d("------Transport onError(),errorCode:"
								+ errorCode + "devId " + deviceId +   ",commandId:" + commandId);
						LogUtils.d("Transport onError(),errorCode:" + errorCode + ",msg:" +msg );
						if (checkCommandIds(commandId)
								|| errorCode == 4032 || errorCode == 4106 || errorCode == 1009) {

							LogUtils.d("jumpOtherPlugin:" +errorCode + ",msg:" +msg );


							if (errorCode == 4032 || errorCode == 4106 || errorCode == 1009) {
								LogUtils.e("send data timeout!");
								LogUtils.d("----------CALL_RECEIVE------------: null ");
								callData(2, "", commandId);
							}else if (errorCode == 4356 || errorCode == 4353) {
								callH5Msg(commandId, 1, errMsg.getErrorMessage());
							}else {
								callH5Data(commandId, errMsg.getSubErrorCode());
							}

							LogUtils.d("jumpOtherPlugin:" +errorCode + ",msg:" +msg );

						}
					}

				});
	}

	/**
	 * Ids are kept as strings, so 7 matches the entry "7". An absent or empty list means nothing
	 * is pending.
	 */
	public boolean checkCommandIds(int comdid) {
		if (mCommandIds == null || mCommandIds.size() == 0) {
			return false;
		}
		return mCommandIds.contains(comdid + "");
	}

	public void addCommandID(int cmdID) {
		mCommandIds.add(cmdID + "");
	}

	/**
	 * List.remove(Object) drops only the first equal entry, so an id added twice stays pending
	 * once more.
	 */
	public void removeCommandIds(String cmdid) {
		if (null != mCommandIds && mCommandIds.size() != 0) {
			mCommandIds.remove(cmdid);
		}
	}

	/**
	 * Reloads the page from path/fileName with a fresh pending list and a random command id
	 * between 500 and 599. It then flushes queued pushes 500 ms later through mHandler.
	 */
	private void showWebView(String path, String fileName) {
		if (mCommandIds != null) {
			mCommandIds.clear();
		} else {
			mCommandIds = new ArrayList<String>();
		}

		mCommandId = (new Random()).nextInt(100) + 500;

		String s = "file://" + path + File.separator + fileName;
		mWebView.loadUrl(s);
		LogUtils.d(s);
		mHandler.sendEmptyMessageDelayed(1, 500);

	}


	/**
	 * Builds one JS call per type and loads it into the page. data is inserted as-is, so callers
	 * pass text that is already a JSON fragment or JS literal. Types 4, 5 and 9 only log, types
	 * without a case do nothing, and nothing at all happens while mWebView is null.
	 */
	public void callData(int type, String data, int cmdid) {
		if(mWebView != null) {
			switch (type) {
				case 1: {
					LogUtils.d("call_back_functionmCommandId:"
							+ "javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",'{\"messageBody\":[" + data + "]}')");
					// A command id of 1 is sent as 0, here and in type 18. Type 1 wraps data in an
					// array: data 170,12 for command 7 gives
					// callbackFunction(7,'{"messageBody":[170,12]}').
					if (cmdid == 1) {
						cmdid = 0;
					}
					mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",'{\"messageBody\":[" + data + "]}')");
				}
				break;

				case 2: {
					LogUtils.d("call_receive:" + data);
					// Empty data is not sent, so a type 2 call with "" only logs.
					if (!TextUtils.isEmpty(data)) {
						mWebView.loadUrl("javascript:mdSmartios.bridge.recieveMessage('{\"messageBody\":[" + data + "]}')");
					}
				}
				break;

				case 3: {
					LogUtils.d("CALL_OBJVALUE(),mCommandId:"+"javascript:mdSmartios.bridge.retObjcValue = " + cmdid);
					// Type 3 assigns the id to the page's retObjcValue variable instead of calling
					// a function.
					mWebView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = " + cmdid);
				}
				break;

				case 4: {
					LogUtils.d("to_controlpanel:" + data);
				}
				break;

				case 5: {
					LogUtils.d("to_goback:" + data);
				}
				break;

				case 6: {
					// Type 6 reports a timeout: data in an array plus errCode 1 and errMessage
					// TimeOut.
					String jsRespStr = "javascript:mdSmartios.bridge.callbackFunction(" + cmdid
							+ ",'{\"messageBody\":[" + data
							+ "],\"errCode\":1"
							+ ",\"errMessage\":\"TimeOut\"}')";
					LogUtils.d("to_timeout:" + jsRespStr);
					mWebView.loadUrl(jsRespStr);
				}
				break;

				case 9: {
					LogUtils.d("TO_REFRESH");
				}
				break;

				case 10: {
					LogUtils.d("javascript:mdSmartios.bridge.setSnValue("+data+")");
					mWebView.loadUrl("javascript:mdSmartios.bridge.setSnValue("+data+")");
				}
				break;

				case 11: {
					LogUtils.d("javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + data + ")");
					mWebView.loadUrl("javascript:mdSmartios.bridge.setcurrentApplianceSubtype(" + data + ")");
				}
				break;

				case 12: {
					LogUtils.d("TO_CONFIGINFO javascript:mdSmartios.bridge.setConfigInfo(" + cmdid + ",'" + data + "')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.setConfigInfo(" + cmdid + ",'" + data + "')");
				}
				break;

				case 13: {
					LogUtils.d("TO_CARDTITLE javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":" + data + "}')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":" + data + "}')");
				}
				break;

				case 14: {
					LogUtils.d("TO_APPLICATIONID javascript:mdSmartios.bridge.setApplicationIdValue('" + data + "')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.setApplicationIdValue('" + data + "')");
				}
				break;

				case 16: {
					LogUtils.d("javascript:mdSmartios.bridge.recieveAPNS(" + data + ")");
					mWebView.loadUrl("javascript:mdSmartios.bridge.recieveAPNS(" + data + ")");
				}
				break;

				// Type 18 embeds data as the messageBody value itself, without an array around it.
				case 18: {
					LogUtils.i(TAG, "call_back_functionmCommandId:"
							+ "javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",'{\"messageBody\":" + data + "}')");
					if (cmdid == 1) {
						cmdid = 0;
					}
					mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",'{\"messageBody\":" + data + "}')");
				}
				break;

				case 19: {
					// Type 19 calls a global page function rather than the bridge object.
					mWebView.loadUrl("javascript:musicDataCallBack(" + data + ")");
				}
				break;

				case 20: {
					LogUtils.i(TAG, "call_back_functionmCommandId:"
							+ "javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",{\"messageBody\":\"" + data + "\"})");
					// Unlike the other callbackFunction types, type 20 passes a JS object literal
					// rather than a quoted JSON string, with data as a string value.
					mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",{\"messageBody\":\"" + data + "\"})");
				}
				break;

				case 21: {
					LogUtils.i(TAG, "javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",'{\"messageBody\":{\"data\":" + data + "}}')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction(" + cmdid + ",'{\"messageBody\":{\"data\":" + data + "}}')");
				}
				break;

				case 22: {
					LogUtils.i(TAG, "javascript:mdSmartios.bridge.callbackFunction("+cmdid+",'{\"messageBody\":"+data+"}')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+cmdid+",'{\"messageBody\":"+data+"}')");
				}
				break;

				case 23: {
					LogUtils.i(TAG, "javascript:backToApp()");
					mWebView.loadUrl("javascript:backToApp()");
				}
				break;

				case 25: {
					LogUtils.d("javascript:updateSongList("+data+")");
					mWebView.loadUrl("javascript:updateSongList("+data+")");
				}
				break;

				case 26: {
					LogUtils.i("javascript:mdSmartios.bridge.callbackFunction("+cmdid+",'{\"messageBody\":"+data+"}')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+cmdid+",'{\"messageBody\":"+data+"}')");
				}
				break;

				// Types 95 to 99 pass data unquoted as the single argument of their bridge setter.
				case 95:
					LogUtils.d("TO_MI_UPGRADE_PROGRESS:" + data);
					mWebView.loadUrl("javascript:mdSmartios.bridge.setMiUpgradeProgressBack(" + data + ")");
					break;

				case 96:
					LogUtils.d("TO_FIRMWARE_UPDATE:" + data);
					mWebView.loadUrl("javascript:mdSmartios.bridge.setFirmwareUpdateBack(" + data + ")");
					break;

				case 97:
					LogUtils.d("TO_ANDROID_GOBACK:" + data);
					mWebView.loadUrl("javascript:mdSmartios.bridge.setAndroidGoBack()");
					break;

				case 98: {
					LogUtils.d("TO_XIAOMI_WRISTBAND_LOGIN javascript:mdSmartios.bridge.setMiLoginBack(" + data + ")");
					LogUtils.d("TO_XIAOMI_WRISTBAND_LOGIN WebView" + mWebView.hashCode());
					mWebView.loadUrl("javascript:mdSmartios.bridge.setMiLoginBack(" + data + ")");
				}
				break;

				case 99: {
					LogUtils.d("TO_XIAOMI_WRISTBAND_SCAN javascript:mdSmartios.bridge.setMiScanBack(" + data + ")");
					LogUtils.d("TO_XIAOMI_WRISTBAND_SCAN WebView" + mWebView.hashCode());
					mWebView.loadUrl("javascript:mdSmartios.bridge.setMiScanBack(" + data + ")");
				}
				break;

				// Types 551 and 552 expect data to be the inside of an object, without its braces.
				case 551: {
					LogUtils.d("javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{"+data+"}}')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{"+data+"}}')");
				}
				break;

				case 552: {
					LogUtils.d("javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"+data+"}}')");
					mWebView.loadUrl("javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"+data+"}}')");
				}
				break;

				case 554: {
					LogUtils.d("javascript:mdSmartios.bridge.setDataTransmit(" + cmdid + ",'{\"messageBody\":{" +
							"\"result\":{\"returnData\":"+data.replace("\\n","")+"},\"errorCode\":\"0\"}}')");
					// Literal backslash-n sequences are removed from data before it becomes
					// returnData.
					mWebView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit("+cmdid+",'{\"messageBody\":{" +
							"\"result\":{\"returnData\":"+data.replace("\\n","")+"},\"errorCode\":\"0\"}}')");
				}
				break;

				default:
					break;
			}
		}
	}

	/**
	 * Wraps data as the messageBody of receiveWifiMsg. While the web view is missing, loadUrl only
	 * logs.
	 */
	private void receiveWifiMsg(String data) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:mdSmartios.bridge.receiveWifiMsg(");
		sb.append("'{\"messageBody\":");
		if (data != null) {
			sb.append(data);
		}

		sb.append("}')");
		LogUtils.i("loadUrl:" + sb.toString());
		loadUrl(sb.toString());
	}
	
	private void receiveQrcodeMsg(String data) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:mdSmartios.bridge.receiveScanQrCodeBackMsg(");
		sb.append("'{\"messageBody\":");
		if (data != null) {
			sb.append(data);
		}

		sb.append("}')");
		loadUrl(sb.toString());
	}
	
	/**
	 * onActivityResult sends state 0 when an upload starts, 1 with the picture url on success, and
	 * 2 with the error text and sub-code on failure. url goes through JSONObject, so it is quoted
	 * and escaped; msg is inserted raw.
	 */
	private void receiveUploadPortraitMsg(String msg, String url, int state, int errorCode) {
		StringBuilder sb = new StringBuilder();
		
		JSONObject data = new JSONObject();
		try {
			data.put("url", TextUtils.isEmpty(url) ? "" : url);
			data.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg = TextUtils.isEmpty(msg) ? "" : msg;
		sb.append("javascript:mdSmartios.bridge.receiveUploadPortrait(");
		sb.append("'{\"messageBody\":{");
		sb.append("\"msg\":\"" + msg + "\",");
		sb.append("\"data\":" + data + ",");
		sb.append("\"errorCode\":" + errorCode);
		sb.append("}}')");
		
		loadUrl(sb.toString());
		
	}
	
	/**
	 * Returns whether the script reached a web view; doPushMsg relies on this to decide whether a
	 * queued message was delivered.
	 */
	private boolean loadUrl(String url) {
		if(mWebView != null) {
			LogUtils.i("loadUrl:" + url);
			mWebView.loadUrl(url);
			return true;
		} else {
			LogUtils.e("error,mWebView == null");
		}
		return false;
	}
	
	/**
	 * All callH5Data variants end in the four-argument form. msg is written as a quoted string and
	 * data raw, and a null for either becomes an empty string. For example, callH5Data(5, 0)
	 * yields callbackFunction(5,'{"messageBody":{"msg":"","data":"","errorCode":0}}').
	 */
	private void callH5Data(int cmdID, int errorCode) {
		callH5Data(cmdID, errorCode, null, null);
	}
	
	private void callH5Msg(int cmdID, int errorCode, String msg) {
		callH5Data(cmdID, errorCode, msg, null);
	}
	
	/**
	 * Maps an SDK error to the code the page sees: 4356 reports its sub-code, 4352 with sub-code 0
	 * becomes -9999, and other codes pass through. For example, 4356 with sub-code 12 sends 12. A
	 * null message sends nothing.
	 */
	private void callH5ErrorMsg(int cmdID ,MSmartErrorMessage errorMessage) {
		if(errorMessage != null) {
			int errorCode = errorMessage.getErrorCode();
			if(errorMessage.getErrorCode() == 4356) {
				errorCode = errorMessage.getSubErrorCode();
			}

			if(errorMessage.getErrorCode() == 4352 && errorMessage.getSubErrorCode() ==0){
				errorCode = -9999;
			}
			callH5Data(cmdID, errorCode, null, null);
		}
	}
	
	private void callH5Data(int cmdID, String data) {
		callH5Data(cmdID, 0, null, data);
	}
	
	private void callH5Data(int cmdID, int errorCode, String data) {
		callH5Data(cmdID, errorCode, null, data);
	}
	
	private void callH5Data(int cmdID, int errorCode, String msg, String data) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:mdSmartios.bridge.callbackFunction(");
		sb.append(cmdID + ",'{\"messageBody\":{");
		if(msg != null ) {
			sb.append("\"msg\":\"" + msg + "\",");
		} else {
			sb.append("\"msg\":\"\",");
		}
		
		if(data != null) {
			sb.append("\"data\":" + data + ",");
		} else {
			sb.append("\"data\":\"\",");
		}
		
		sb.append("\"errorCode\":" + errorCode);
		
		sb.append("}}')");
		loadUrl(sb.toString());
	}
	
	/**
	 * Same envelope as callH5Data, sent to receivePushMessage. The boolean tells doPushMsg whether
	 * the web view took it.
	 */
	private boolean callH5PushMsg(String data) {
		LogUtils.d("callH5PushMsg:" + data);
		return callH5PushMsg(0, null, data);
	}
	
	private boolean callH5PushMsg(int errorCode, String msg, String data) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:mdSmartios.bridge.receivePushMessage(");
		sb.append("'{\"messageBody\":{");
		if(msg != null ) {
			sb.append("\"msg\":\"" + msg + "\",");
		} else {
			sb.append("\"msg\":\"\",");
		}
		
		if(data != null) {
			sb.append("\"data\":" + data + ",");
		} else {
			sb.append("\"data\":\"\",");
		}
		
		sb.append("\"errorCode\":" + errorCode);
		
		sb.append("}}')");
		return loadUrl(sb.toString());
	}

	/**
	 * Download status notice keyed by url rather than command id; the url is escaped inside the
	 * data object.
	 */
	private boolean callH5pluginDownLoad(int errorCode, String msg, String url, int status) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:mdSmartios.bridge.pluginDownLoadStatusNotice(");
		sb.append("'{\"messageBody\":{");
		if (msg != null) {
			sb.append("\"msg\":\"" + msg + "\",");
		} else {
			sb.append("\"msg\":\"\",");
		}

		JSONObject data = new JSONObject();
		try {
			data.put("url", TextUtils.isEmpty(url) ? "" : url);
			data.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (data != null) {
			sb.append("\"data\":" + data + ",");
		} else {
			sb.append("\"data\":\"\",");
		}

		sb.append("\"errorCode\":" + errorCode);

		sb.append("}}')");
		return loadUrl(sb.toString());
	}

	private boolean callH5pluginDownLoadProgress(int errorCode, String msg, String url, int progress) {
		// Percent is scaled to a fraction, so 45 becomes 0.45.
		float realProgress = progress / 100f;
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:mdSmartios.bridge.pluginDownLoadProgressNotice(");
		sb.append("'{\"messageBody\":{");
		if (msg != null) {
			sb.append("\"msg\":\"" + msg + "\",");
		} else {
			sb.append("\"msg\":\"\",");
		}

		JSONObject data = new JSONObject();
		try {
			data.put("url", TextUtils.isEmpty(url) ? "" : url);
			data.put("progress", realProgress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (data != null) {
			sb.append("\"data\":" + data + ",");
		} else {
			sb.append("\"data\":\"\",");
		}

		sb.append("\"errorCode\":" + errorCode);

		sb.append("}}')");
		return loadUrl(sb.toString());
	}
	
	/**
	 * Result envelope for network configuration. data is a raw JSON object such as {"step":3,...},
	 * and errorCode is 0 for progress and success.
	 */
	private void callH5ConnectData(int errorCode, String msg, String data) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:mdSmartios.bridge.receiveConnectResult(");
		sb.append("'{\"messageBody\":{");
		if(msg != null ) {
			sb.append("\"msg\":\"" + msg + "\",");
		} else {
			sb.append("\"msg\":\"\",");
		}
		
		if(data != null) {
			sb.append("\"data\":" + data + ",");
		} else {
			sb.append("\"data\":\"\",");
		}
		
		sb.append("\"errorCode\":" + errorCode);

		sb.append("}}')");
		loadUrl(sb.toString());
	}
	
	/**
	 * Lets the page handle back navigation itself.
	 */
	private void androidGoBack() {
		loadUrl("javascript:mdSmartios.bridge.androidGoBack()");
	}

	/**
	 * 调用 native 返回值
	 * 
	 * @param callPath
	 */
	private void callNativeValue(String callPath) {
		try {
			String[] callPathValues = callPath.split("iosbridge://");
			if (callPathValues.length == 2) {
				String[] methodPathValues = callPathValues[1].split("\\?");
				if (methodPathValues.length == 2) {
					String methodName = methodPathValues[0];
					LogUtils.i(TAG, "methodName  " + methodName);
					String params = methodPathValues[1];
					JSONObject json = new JSONObject(params);
					if (json.has("cammandId")
							&& !TextUtils.isEmpty(methodName)) {
						String methodReturnValue = null;
						int commandId = json
								.getInt("cammandId");
						if (methodName.contains("getDeviceSN")) {
							// Get device SN
							methodReturnValue = getDeviceSn();
							methodReturnValue = methodReturnValue.substring(1,
									methodReturnValue.length() - 1);
						} else if (methodName
								.contains("getApplianceID")) {
							// device ID is not returned here
						} else if (methodName
								.contains("getApplianceSubtype")) {
							methodReturnValue = getSubType();
						}

						if (TextUtils.isEmpty(methodReturnValue)) {
							LogUtils.i(TAG,String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure",
									commandId, -1, "Empty value!"));
							mWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure",
									commandId, -1, "Empty value for key!"));
						} else {
							LogUtils.i(TAG,String.format("%s(%s,{\"messageBody\":\"%s\"})",
									"javascript:mdSmartios.bridge.callbackFunction", commandId,
									methodReturnValue));
							mWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":\"%s\"}')",
									"javascript:mdSmartios.bridge.callbackFunction", commandId,
									methodReturnValue));
						}

						return;
					}
				}
			}

			LogUtils.e("Call native method value failed: " + callPath);
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Single quotes make the SN usable as a JS string literal in setSnValue. Callers that need the
	 * bare SN strip them, as callNativeValue does.
	 */
	public String getDeviceSn() {
		if (mdataDevice != null) {
			LogUtils.d("'" + mdataDevice.getDeviceSN() + "'");
			return "'" + mdataDevice.getDeviceSN() + "'";
		} else {
			LogUtils.d("m data device is null ( ⊙o⊙ )哇");
		}

		return "";
	}

	/**
	 * Double quotes make the name a JSON string for setCardTitle.
	 */
	public String getDeviceName() {
		if (mdataDevice != null) {
			return "\"" + mdataDevice.getDeviceName() + "\"";
		}

		return "";
	}

	/**
	 * Falls back to "0" when there is no device or Utility.isNotEmpty rejects the subtype.
	 */
	public String getSubType() {
		if (mdataDevice != null) {
			if (Utility.isNotEmpty(mdataDevice.getDeviceSubtype())) {
				return mdataDevice.getDeviceSubtype();
			}
		}

		return "0";
	}

	
	
	/**
	 * Updated by initWifiInfo only while Wi-Fi is enabled; otherwise they keep their previous
	 * values, or null.
	 */
	private String mSSID;
	private String mCapabi;

	/**
	 * Reads the current SSID and, if a scan result has the same SSID, its capabilities. WifiInfo
	 * returns UTF-8 SSIDs in double quotes, which are stripped, so "\"Home\"" becomes Home.
	 */
	private void initWifiInfo() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			// 已经开了wifi
			WifiInfo conntectInfo = wifiManager.getConnectionInfo();
			String ssid = conntectInfo.getSSID();

			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {

				ssid = ssid.substring(1, ssid.length() - 1);
			}

			mSSID = ssid;
			Log.d(TAG, "SSID:" + mSSID);

			List<ScanResult> wifiResultList = wifiManager.getScanResults();
			if (wifiResultList != null && !wifiResultList.isEmpty()) {
				for (ScanResult scResult : wifiResultList) {
					if (TextUtils.equals(scResult.SSID, ssid)) {
						Log.d(TAG, "capabilities:" + scResult.capabilities);
						mCapabi = scResult.capabilities;
						break;
					}
				}
			}
		}
	}

	/**
	 * Uses the settings action string, started as a plain activity rather than for a result.
	 */
	private void toWifiSetting() {
		Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
		wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(wifiSettingsIntent);
	}
	
	/**
	 * Routes results by request code. The three scanner codes pass the scanned text to
	 * AnalyQrCode, but the SIGI scanner returns it under result_code instead of result.
	 * REQUEST_CODE_WIFI re-sends the Wi-Fi name. The photo flow chains album or camera into the
	 * crop step, and the crop into the upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_CAPTURE == requestCode) {
			if (RESULT_OK == resultCode && data != null) {
				String qrcode = data.getStringExtra("result");
				LogUtils.d(TAG, "qrcode:" + qrcode);
				AnalyQrCode(qrcode);
			}
		} else if(REQUEST_YUANYANG_SCAN == requestCode) {
			if (RESULT_OK == resultCode && data != null) {
				String qrcode = data.getStringExtra("result");
				LogUtils.d(TAG, "REQUEST_YUANYANG_SCAN qrcode:" + qrcode);
				AnalyQrCode(qrcode);
			}
		} else if (REQUEST_CODE_WIFI == requestCode) {
			initWifiInfo();
			JSONObject json = new JSONObject();
			try {
				json.put("selectedWifiName", mSSID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			receiveWifiMsg(json.toString());
		} else if (REQUEST_SIGI_SCAN == requestCode) {
			if (resultCode == RESULT_OK && data != null) {
				String qrcode = data.getStringExtra("result_code");
				LogUtils.d(TAG, "mQRCode:" + qrcode);
				AnalyQrCode(qrcode);
			}
		} else  if (requestCode == REQUEST_CODE_FROM_ABLUM && resultCode == RESULT_OK) {
			// The picked image is cropped into the fixed file prepared by initCrop, at 200 by 200.
			mImgUriOrigin = data.getData();
			getCropImage(mImgUriOrigin, mImgUriCropped, CROP_WIDTH, CROP_HEIGHT);
		} else if (requestCode == REQUEST_CODE_FROM_CAMERA && resultCode == RESULT_OK) {
			// getImageFromCamera already set the file URI; the returned intent data is used only
			// when it did not.
			if(mImgUriOrigin == null) {
				mImgUriOrigin = data.getData();
			}
			
			LogUtils.i(TAG, "REQUEST_CODE_FROM_CAMERA url = " + mImgUriOrigin);
			getCropImage(mImgUriOrigin, mImgUriCropped, CROP_WIDTH, CROP_HEIGHT);
		} else if (requestCode == REQUEST_CODE_CROP && mImgUriCropped != null && resultCode == RESULT_OK) {
			// The page first gets state 0, then state 1 with the new picture url or state 2 with
			// the error.
			LogUtils.i(TAG, "REQUEST_CODE_CROP url = " + mImgUriCropped);
			JSONObject json = new JSONObject();
			receiveUploadPortraitMsg(null, null, 0, 0);
			AccountVM.getInstance().modifyUserProfilePhoto(mImgUriCropped.getPath(), new MSmartDataCallback<Bundle>() {

				@Override
				public void onComplete(Bundle data) {
					String profilePicUrl = null;
					if(data != null) {
						profilePicUrl = data.getString("profilePicUrl");
					}
					receiveUploadPortraitMsg(null, profilePicUrl, 1, 0);
				}

				@Override
				public void onError(MSmartErrorMessage errMsg) {
					receiveUploadPortraitMsg(errMsg.getErrorMessage(), null, 2, errMsg.getSubErrorCode());
				}
			});
		}
	}
	
	/**
	 * Empty input is ignored, and an invalid code answers {"error":-1,...}. Otherwise the reply
	 * carries configType in the page's numbering, the device SSID, the type without 0x, and a
	 * model code. When the code holds no type, it is taken from SSID characters 6 and 7; for
	 * example, abcde_ac_12 gives ac.
	 */
	private void AnalyQrCode(String qrCode) {
		if(!TextUtils.isEmpty(qrCode)) {
			int configType = DeviceVM.getInstance().getConfigureTypeByQRCode(qrCode);
			if(configType == Constant.QRCODE_INVALID) {
				JSONObject json = new JSONObject();
				try {
					json.put("error", -1);
					json.put("msg", "qrcode is invalid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				receiveQrcodeMsg(json.toString());
			} else {
				String ssid = Utility.getSSIDFromQRCode(qrCode);
				String type = Utility.getDeviceTypeFromQrcode(qrCode);
				if(TextUtils.isEmpty(type) && !TextUtils.isEmpty(ssid)) {
					type = ssid.substring(6, 8);
				}
				String code = null;
				if(TextUtils.isEmpty(ssid)) {
					code = Utility.getDeviceModelInGroupUnitQrode(qrCode);
				} else {
					// With an SSID, the model comes from Utility.getDviceModel minus its first two
					// characters. If that is null, an ac type code of length 22 or 29 supplies
					// characters 3 to 10, and anything else gets eight zeros.
					code = Utility.getDviceModel(qrCode);
					if(code == null) {
						if("0xac".equals(type.toLowerCase()) && (qrCode.length() == 22 || qrCode.length() == 29)) {
							code = qrCode.substring(3, 11);
						} else {
							code = "00000000";
						}
					} else {
						code = code.substring(2);
					}
				}
				// replace is case-sensitive, so 0xAC becomes AC while 0XAC stays unchanged.
				type = type.replace("0x", "");
				if(configType == Constant.CONFIGURE_BY_AP) {
					configType = CONFIG_TYPE_AP;
				} else if(configType == Constant.CONFIGURE_BY_ONE_AP) {
					configType = CONFIG_TYPE_ONE_AP;
				} else if(configType == Constant.CONFIGURE_BY_MSC) {
					configType = CONFIG_TYPE_MSC;
				} else if(configType == Constant.CONFIGURE_BY_ONE_MSC) {
					configType = CONFIG_TYPE_ONE_MSC;
					// One-step MSC setup needs an SSID, so one is synthesized from a fixed prefix,
					// the type and a literal xxxx.
					if(TextUtils.isEmpty(ssid)) {
						ssid = "midea_" + type + "_xxxx";
					}
				}
				JSONObject json = new JSONObject();
				try {
					json.put("error", 0);
					json.put("configType", configType);
					json.put("deviceSSID", ssid);
					json.put("deviceType", type);
					json.put("code", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				receiveQrcodeMsg(json.toString());
			}
		}
	}

	
	/**
	 * Replaces the whole content with a new LoadingView, which mPluginCallback then updates;
	 * initView later replaces it again.
	 */
	private void showLoading() {
		LinearLayout mainLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
		mLoadingView = new LoadingView(this);

		mainLayout.addView(mLoadingView, lp);
		
		setContentView(mainLayout);
	}
	
	/**
	 * Retry restarts the update through reCheck and blocks the back key again. Cancel closes the
	 * loading view and the activity.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("下载失败");  
  
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	misDownloading = true;
            	mMeizhiH5Update.reCheck();
            }  
        });  
  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	if(mLoadingView != null) {
					mLoadingView.finish();
				}
                finish();
            }  
        });
  
        builder.create().show();
	}
	
    //打开条码扫描activity
    private boolean startYuanyangScan(){
    	// Launches an external scanner by explicit class name. Returns false only when the
    	// activity cannot be found, which lets scanQrCode fall back to startMyScan.
    	boolean next = false;
    	try {
    		Intent intent = new Intent();
    		intent.setClassName(getApplicationContext(), "com.yijiequ.util.ZxingUtilMid");
    		startActivityForResult(intent, REQUEST_YUANYANG_SCAN);
    		next = true;
    	} catch (ActivityNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	return next;
    }
    
    /**
     * Uses an implicit action intent with a title extra; returns false when no app handles the
     * action.
     */
    private boolean startSegiScan(){
		boolean isNext = false;
		try {
			Intent itService = new Intent("cn.segi.uhome.action.SCAN");
			itService.putExtra("sacn_title", "示例扫描");
			startActivityForResult(itService, REQUEST_SIGI_SCAN);
			isNext = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			isNext = false;
		}
		
		return isNext;
	}
    
    /**
     * Launches the built-in capture activity; its result arrives under REQUEST_CODE_CAPTURE.
     */
    private boolean startMyScan() {
		boolean isNext = false;
		try {
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext(), "com.branoro.b2b.h5.qrcode.activity.CaptureActivity");
			startActivityForResult(intent, REQUEST_CODE_CAPTURE);
			isNext = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		
		return isNext;

	}
	
	//上传头像
		private void getCropImage(Uri imageUri, Uri target, int out_width,
				int out_height) {
			// Asks a crop activity for a square, circular crop of imageUri scaled to out_width by
			// out_height. Because return-data is false, the JPEG is written to target rather than
			// returned in the intent.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");// 在开启的Intent中设置显示的VIEW可裁剪
			intent.putExtra("aspectX", 1);// 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", out_width);// 输出图片大小
			intent.putExtra("outputY", out_height);
			intent.putExtra("scale", true);
			intent.putExtra("circleCrop", true);//启用圆形裁剪
			intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
			intent.putExtra("return-data", false);
			// 设置输出的格式
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// 关闭人脸识别
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, REQUEST_CODE_CROP);
		}
		
		/**
		 * Opens any image picker; the chosen URI arrives in onActivityResult under
		 * REQUEST_CODE_FROM_ABLUM.
		 */
		private void getImageFromAlbum() {

			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");// 相片类型
			startActivityForResult(intent, REQUEST_CODE_FROM_ABLUM);
		}

		/**
		 * Needs mounted external storage; otherwise only a toast is shown. The photo is written to
		 * the temp folder in a file named by the current second, without an extension. Its path
		 * and URI are kept for the crop step and for deleteTempFile.
		 */
		private void getImageFromCamera() {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 开始拍照
				try {
					File imgFileDirCapture = new File(Environment.getExternalStorageDirectory() + "/" + TEMP_DIR_CAPTURE);

					if (!imgFileDirCapture.exists()) {
						imgFileDirCapture.mkdirs();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// ^指定开启系统相机的Action
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy_MM_dd_HH_mm_ss");
					String fileName = df.format(new Date());
					File fCapture = new File(imgFileDirCapture, fileName);
					mImgCaptureTempFile = fCapture.getAbsolutePath();
					mImgUriOrigin = Uri.fromFile(fCapture);

					LogUtils.i(TAG, "create temp picture file:" + mImgUriOrigin);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							mImgUriOrigin);
					startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"请确认相机有存储空间", Toast.LENGTH_LONG).show();
				return;
			}

		}
		
		
		/**
		 * Prepares the fixed crop target once per instance. A failure leaves mImgUriCropped null,
		 * which makes onActivityResult skip the upload.
		 */
		private void initCrop() {
			// 用户头像裁剪缓存
			if (mImgUriCropped == null) {
				try {
					File imgFileDirCropped = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ TEMP_DIR_CAPTURE);
					if (!imgFileDirCropped.exists()) {
						imgFileDirCropped.mkdirs();
					}

					File fileCropped = new File(imgFileDirCropped,
							TEMP_CROPPED_IMAGE_NAME);
					mImgUriCropped = Uri.fromFile(fileCropped);
					mImgUriCroppedPath = fileCropped.getAbsolutePath();
					LogUtils.i(TAG, "mUserHeadImgUriCropped = "
							+ mImgUriCropped);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Paths that were never set are skipped, and files that no longer exist are left alone.
		 */
		private void deleteTempFile() {

			File fCapture = null;
			File fCropped = null;
			// the captured image is only deleted when both files were resolved
			boolean deleteCaptured = false;
			try {
				if (!TextUtils.isEmpty(mImgUriCroppedPath)) {
					fCropped = new File(mImgUriCroppedPath);
				}
				if (!TextUtils.isEmpty(mImgCaptureTempFile)) {
					fCapture = new File(mImgCaptureTempFile);
				}
				deleteCaptured = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// delete crop image
				if (fCropped != null && fCropped.exists()) {
					fCropped.delete();
				}

				if (deleteCaptured) {
					if (fCapture != null && fCapture.exists()) {
						fCapture.delete();
					}
				}
			}

		}
		
		/**
		 * Stored in the preferences file text under key version; apply writes asynchronously.
		 */
		private void saveVersion(String version) {
			SharedPreferences pref = getSharedPreferences("text", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("version", version);
			editor.apply();
		}
		
		/**
		 * Returns an empty string when no version was saved.
		 */
		public String getVersion() {
			SharedPreferences pref = getSharedPreferences("text", Activity.MODE_PRIVATE);
			return pref.getString("version", "");
		}
		
		/**
		 * Each non-empty credential is encrypted and stored. If encryption throws, the remaining
		 * credentials are skipped, but the login flag is still written and mLogin mirrors it.
		 */
		private void saveAccountPassword(boolean isLogin) {
			LogUtils.d("AccountPassword mLogin:" + isLogin + " " + "account:" + mAccount);
			SharedPreferences pref = getSharedPreferences("text", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			try {
				if(!TextUtils.isEmpty(mAccount)) {
					String account = encode(mAccount);
					editor.putString("account", account);
				}
				
				if(!TextUtils.isEmpty(mPassword)) {
					String password = encode(mPassword);
					editor.putString("password", password);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.putBoolean("in", isLogin);
			editor.apply();
			mLogin = isLogin;
		}
		
		/**
		 * A value that fails to decrypt throws, which leaves that field and any later one unset.
		 */
		private void getAccountPassword() {
			SharedPreferences pref = getSharedPreferences("text", Activity.MODE_PRIVATE);
			String account = pref.getString("account", "");
			String password = pref.getString("password", "");
			mLogin = pref.getBoolean("in", false);
			LogUtils.d("AccountPassword mLogin:" + mLogin + " " + "account:" + account);
			try {
				if(!TextUtils.isEmpty(account)) {
					mAccount = decode(account);
				}
				
				if(!TextUtils.isEmpty(password)) {
					mPassword = decode(password);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.d("mAccount :" + mAccount);
		}
		
		/**
		 * Uses Triple DES in CBC mode with PKCS5 padding and the class's fixed key and IV. The key
		 * text must give at least 24 bytes and the IV exactly 8. The ciphertext is returned as
		 * Base64 with flag 0, the default that wraps lines, which decode accepts.
		 */
		public static String encode(String plainText) throws Exception {
	            DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
	            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
	            Key deskey = keyfactory.generateSecret(spec);
	            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
	            IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
	            cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);

	            byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
	            return Base64.encodeToString(encryptData, 0);
	        }

	        /**
	         * 解密
	         *
	         * @param encryptText 待解密字符串
	         * @return 解密后数据
	         * @throws java.lang.Exception
	         */
	        public static String decode(String encryptText) throws Exception {
	            // Reverses encode with the same key, IV and charset. A wrong key or damaged text
	            // throws, which callers catch.
	            DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
	            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
	            Key deskey = keyfactory.generateSecret(spec);
	            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
	            IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
	            cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
	            byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, 0));
	            return new String(decryptData, encoding);
	        }
	        
	        /**
	         * Charset for the plaintext; the key and IV bytes use the platform default charset.
	         */
	        private static final String encoding = "utf-8";	
	        private static final String iv = "01234567";	
	        private static final String secretKey = "REPLACE_WITH_24BYTE_KEY!";
	    		

		/**
		 * Distinct codes let onActivityResult tell scanner, Wi-Fi, camera, album and crop results
		 * apart. Crop output is 200 by 200.
		 */
		private static final int REQUEST_CODE_CAPTURE = 101;
		private static final int REQUEST_SIGI_SCAN = 102;
		private static final int REQUEST_CODE_WIFI = 103;
		private static final int REQUEST_CODE_FROM_CAMERA = 104;
		private static final int REQUEST_CODE_FROM_ABLUM = 105;
		private static final int REQUEST_CODE_CROP = 106;
		private static final int REQUEST_YUANYANG_SCAN = 107;
		private static final int CROP_WIDTH = 200;
		private static final int CROP_HEIGHT = 200; 
		
		/**
		 * Folder under the external storage root for captured and cropped images. The cropped
		 * image always reuses the same file name.
		 */
		private static final String TEMP_DIR_CAPTURE = "localMeijuTempImgDir";// Temp file dir
		private static final String TEMP_CROPPED_IMAGE_NAME = "meiju_head_image.jpg";
		
		/**
		 * Set by getImageFromCamera before launching the camera, or from the returned intent for
		 * album picks.
		 */
		private Uri mImgUriOrigin;
		private Uri mImgUriCropped;

		private String mImgCaptureTempFile;
		private String mImgUriCroppedPath;
		private int mUploadCmdID;
		
		/**
		 * Turns page alert() calls into a native dialog that cannot be cancelled. result.confirm
		 * runs on OK so the page script continues, and returning true tells WebView not to show
		 * its own dialog.
		 */
		public class H5WebChromeClient extends CardWebView.MideaWebChromeClient {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				LogUtils.d("onJsAlert url:" + url + " message:" + message);
				AlertDialog.Builder b = new AlertDialog.Builder(H5Activity.this);
		        b.setTitle("Alert");
		        b.setMessage(message);
		        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                result.confirm();
		            }
		        });
		        b.setCancelable(false);
		        b.create().show();
		        
				return true;
			}
		}
}
