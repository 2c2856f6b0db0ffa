package com.garvira.sportal.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvira.PLog;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.secid.SPSecIDClient;

import java.util.Locale;

/**
 * 对外接口: 360ID
 */
public class LibSecIDSDKLite {

	/**
	 * In the silent path the callback runs on the main thread. When the app is not installed,
	 * rspdata is null.
	 */
	public interface OnLibSecIDSDKCallback {
		/**
		 * 回调函数
		 * @param errcode 错误码
		 * @param errmsg 错误描述
		 * @param rspdata 回调数据
		 */
		void onLibSecIDSDKResponse(int errcode, String errmsg, Bundle rspdata);
	}

	/**
	 * 参数：服务主机
	 */
	public static final String KEY_SECID_HOST = "secid_svr_host";
	/**
	 * 参数：服务端口
	 */
	public static final String KEY_SECID_PORT = "secid_svr_port";
	/**
	 * 参数：用户名
	 */
	public static final String KEY_SECID_USERNAME = "secid_username";
	/**
	 * 参数：用户密码
	 */
	public static final String KEY_SECID_PASSWORD = "secid_password";
	/**
	 * 参数：验证码
	 */
	public static final String KEY_SECID_VERIFY_CODE = "secid_verify_code";
	/**
	 * 参数：TOTP验证码
	 */
	public static final String KEY_TOTP_TOKEN = "totp_token";
	/**
	 * 参数：TOTP过期时间
	 */
	public static final String KEY_TOTP_EXPIRES = "totp_expires";
	/**
	 * 参数：TOTP验证码
	 */
	public static final String KEY_SECID_TOTP_TOKEN = "totp_token";
	/**
	 * 参数：TOTP过期时间
	 */
	public static final String KEY_SECID_TOTP_EXPIRES = "totp_expires";
	/**
	 * 参数：扫描的QRCode
	 */
	public static final String KEY_SECID_APP_QRCODE = "secid_app_qrcode";
	/**
	 * 参数：保存到应用的用户名
	 */
	public static final String KEY_SECID_APP_UNAME = "secid_app_uname";
	/**
	 * 参数：保存到应用的密码
	 */
	public static final String KEY_SECID_APP_PASSW = "secid_app_passw";
	/**
	 * 参数：转换到360云验证码
	 */
	public static final String KEY_SECID_APP_PKGNAME = "secid_app_pkgname";
	/**
	 * 参数：转换到360云验证码（需要将包名的签名MD5求值后提供）
	 */
	public static final String KEY_SECID_APP_SIGHASH = "secid_app_sighash";
	/**
	 * 参数：是否弹窗显示登录框，非弹窗时不显示登录框：0-不弹窗，1-弹窗(默认)
	 */
	public static final String KEY_SECID_POPUP = "secid_popup";
	/**
	 * 参数：内部参数。保存请求命令
	 */
	public static final String KEY_REQUEST_CMD = "secid_requset_cmd";
	/**
	 * 参数：内部参数。保存请求系统时间
	 */
	public static final String KEY_REQUEST_TIME = "secid_request_time";
	/**
	 * 参数：内部参数。保存请求应用包名
	 */
	public static final String KEY_REQUEST_PKGNAME = "secid_requset_pkgname";
	/**
	 * 参数：错误码
	 */
	public static final String KEY_SECID_ERRCODE = "secid_errcode";
	/**
	 * 参数：错误信息
	 */
	public static final String KEY_SECID_ERRMSG = "secid_errmsg";
	/**
	 * 参数：完成授权返回的认证码，用于SDKLIB访问
	 */
	public static final String KEY_SECID_AUTHCODE = "secid_authcode";
	/**
	 * 参数：认证码的有效期(秒）
	 */
	public static final String KEY_SECID_AUTHCODE_TTL = "secid_authcode_ttl";

	/**
	 * Match these codes in onActivityResult. All of them fit in 16 bits (0x8CB5 is 36021), which
	 * support-library Fragments require.
	 */
	public static final int REQUEST_CODE_LOGIN = 0x8CB5;
	public static final int REQUEST_CODE_LOGOUT = 0x8CB6;
	public static final int REQUEST_CODE_AUTH_APP = 0x8CB7;
	public static final int REQUEST_CODE_GEN_TOKEN = 0x8CB8;
	public static final int REQUEST_CODE_GET_AUTHCODE = 0x8CB9;
	/**
	 * These strings travel as KEY_REQUEST_CMD. In silentInvoke the command also becomes the
	 * content provider method name.
	 */
	public static final String REQUEST_CMD_AUTH_APP = "authorize_app";		// 数字认证, 由SDKLIB发起
	public static final String REQUEST_CMD_GET_AUTHCODE = "get_authcode";	// 关联应用认证, 由应用发起
	public static final String REQUEST_CMD_GEN_TOKEN = "generate_token";	// 生成TOTP码
	private static final String REQUEST_CMD_LOGIN = "login";
	private static final String REQUEST_CMD_LOGOUT = "logout";

	/**
	 * The same activity class name is used with either package name.
	 */
	private static final String SECID_MAIN_ACTIVITY = "com.garvira.secid.activity.HomeActivity";
	public static final String SECID_PACKAGE_NAME_NEW 		= "com.esg360.id";
	public static final String SECID_PACKAGE_NAME_OLD 		= "com.garvira.secid";

	/**
	 * Each entry point returns 0 for success or one of these codes.
	 */
	public static final int ERR_SECID_LAUNCH_FAILED          = 0x0F000201;
	public static final int ERR_SECID_NOT_INSTALLED          = 0x0F000202;
	public static final int ERR_SECID_UNKOWN                 = 0x0F000203;


	/**
	 * Holds the application context from the most recent public launch call. The signature hash is
	 * read through it, including in silentGetLaunchAuthCode.
	 */
	private static Context mContext = null;

	/**
	 * 检查360ID是否已安装
	 * @param ctx 上下文
	 * @return 真: 已安装, 假: 未安装
	 */
	private static boolean secIDInstalled(Context ctx) {
		// Checks only the new package name, so an install of only the old package counts as not
		// installed.
		return secIDInstalled(ctx, SECID_PACKAGE_NAME_NEW);		// 默认使用新包名
	}

	/**
	 * 判断360ID是否安装
	 * 内部接口
	 * @param pkgname : 包名称
	 * @return true-安装 false-未安装
*/
	private static boolean secIDInstalled(Context ctx, String pkgname) {
		try {
			// NameNotFoundException is the only not-installed signal. Any other exception
			// propagates to the caller.
			ctx.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;
	}

	/**
	 * 检查360ID是否在运行
	 * @param ctx 上下文
	 * @return 真: 已运行, 假: 未运行
	 */
	private static boolean secIDRunning(Context ctx) {
		Uri uri = Uri.parse("content://com.garvira.secid.provider");
		try {
			ctx.getContentResolver().call(uri, "probe", null, null);
		} catch (IllegalArgumentException ex) {
			if (ex.getMessage().startsWith("Unknown URI content://")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 启动360ID
	 * @param targetActivity 引用2.0
	 * @param cmd 360ID命令
	 * @param reqData bundle参数
	 * @param requestCode 请求码
	 * @return 0-成功, !0-失败
	 */
	private static int launchSecID(Object targetActivity, String cmd, Bundle reqData, int requestCode) {
		// targetActivity may be an Activity, a platform Fragment or a support Fragment. Any other
		// type returns ERR_SECID_LAUNCH_FAILED.
		Activity activity = null;
		boolean hasv4 = true;
		// 检查support v4库是否可用
		try {
			// The probe only needs to touch the support Fragment class. The result itself is not
			// used.
			boolean isFragment = targetActivity instanceof android.support.v4.app.Fragment;
		} catch (Exception ex) {
			hasv4 = false;
		}

		// Fragments resolve to their host activity, so they must be attached when this is called.
		if (targetActivity instanceof Activity) {
			activity = (Activity)targetActivity;
		} else if (targetActivity instanceof android.app.Fragment) {
			activity = ((android.app.Fragment)targetActivity).getActivity();
		} else if (hasv4 && targetActivity instanceof android.support.v4.app.Fragment) {
			activity = ((Fragment)targetActivity).getActivity();
		} else {
			return ERR_SECID_LAUNCH_FAILED;
		}

		try {
			// 启动360ID的主activity
			String secid_pkg_name = SecidPkgName(activity);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(secid_pkg_name, SECID_MAIN_ACTIVITY));
			// A null here means neither package exports the activity. That is reported as a launch
			// failure, not as not installed.
			if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
				return ERR_SECID_LAUNCH_FAILED;
			}

			// 设置传入参数
			if (reqData != null) {
				// reqData goes in first, so the command, time and package extras below override
				// any same-named keys it contains.
				intent.putExtras(reqData);
			}
			intent.putExtra(KEY_REQUEST_CMD, cmd);
			intent.putExtra(KEY_REQUEST_TIME, System.currentTimeMillis());
			// The caller's package is sent under two keys, "package_name" and KEY_REQUEST_PKGNAME.
			intent.putExtra("package_name", activity.getPackageName());
			intent.putExtra(KEY_REQUEST_PKGNAME, activity.getPackageName());

			// 进行跳转
			if (targetActivity instanceof android.app.Fragment) {
				((android.app.Fragment)targetActivity).startActivityForResult(intent, requestCode);
			} else if (hasv4 && targetActivity instanceof android.support.v4.app.Fragment) {
				((Fragment)targetActivity).startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}

			return 0;
		} catch (Exception e) {
			// Only the new package name is checked here, so an exception with only the old package
			// installed yields ERR_SECID_LAUNCH_FAILED.
			return secIDInstalled(activity) ? ERR_SECID_LAUNCH_FAILED : ERR_SECID_NOT_INSTALLED;
		}
	}

	/**
	 * 传递消息赋值, string
	 */
	private static void putBundleStr(Bundle rspData, String key, String val) {
		// A null value is stored as "", so the key is always present.
		if (val == null) val = "";
		rspData.putString(key, val);
	}

	/**
	 * 传递消息赋值, integer
	 */
	private static void putBundleInt(Bundle rspData, String key, int val, String def) {
		// Non-positive values store def instead. For example, 8443 becomes "8443", while 0 or -1
		// becomes def ("" at every call site).
		rspData.putString(key, (val > 0) ? String.valueOf(val) : def);
	}

	/**
	 * 格式化用户身份信息
	 */
	private static String formatUserID(String svr_host, int svr_port, String username) {
		// For example, username "u", host "h" and port 0 give "u@h:443". The ENGLISH locale keeps
		// the port digits in ASCII.
		if (username == null) username = "";
		if (svr_host == null) svr_host = "";
		if (svr_port <= 0) svr_port = 443;

		return String.format(Locale.ENGLISH, "%s@%s:%d", username, svr_host, svr_port);
	}

	/**
	 * 内部实现: 生成TOTP验证码
	 */
	private static int generateTokenImpl(Object targetActivity, String svr_host, int svr_port, String username) {
		Bundle reqData = new Bundle();
		putBundleStr(reqData, KEY_SECID_HOST, svr_host);
		putBundleInt(reqData, KEY_SECID_PORT, svr_port, "");
		putBundleStr(reqData, KEY_SECID_USERNAME, username);

		return launchSecID(targetActivity, REQUEST_CMD_GEN_TOKEN, reqData, REQUEST_CODE_GEN_TOKEN);
	}

	/**
	 * 内部实现: 应用绑定认证
	 */
	private static int authorizeAppImpl(Object targetActivity, String svr_host, int svr_port, String username, String qrcode, String app_uname, String app_passw) {
		Bundle reqData = new Bundle();
		putBundleStr(reqData, KEY_SECID_HOST, svr_host);
		putBundleInt(reqData, KEY_SECID_PORT, svr_port, "");
		putBundleStr(reqData, KEY_SECID_USERNAME, username);
		putBundleStr(reqData, KEY_SECID_APP_QRCODE, qrcode);
		putBundleStr(reqData, KEY_SECID_APP_UNAME, app_uname);
		putBundleStr(reqData, KEY_SECID_APP_PASSW, app_passw);

		return launchSecID(targetActivity, REQUEST_CMD_AUTH_APP, reqData, REQUEST_CODE_AUTH_APP);
	}

	/**
	 * 内部实现: 启动到360ID获取认证码
	 */
	private static int getLaunchAuthCodeImpl(Object targetActivity, String svr_host, int svr_port, String username, String app_pkg_name, boolean popup) {
		Bundle reqData = new Bundle();
		putBundleStr(reqData, KEY_SECID_HOST, svr_host);
		putBundleInt(reqData, KEY_SECID_PORT, svr_port, "");
		putBundleStr(reqData, KEY_SECID_USERNAME, username);
		putBundleStr(reqData, KEY_SECID_APP_PKGNAME, app_pkg_name);
		// The MD5 is computed over the target app's signature, looked up through mContext. Every
		// public overload sets mContext before reaching this point.
		putBundleStr(reqData, KEY_SECID_APP_SIGHASH, SPStringUtil.md5(SPSystemUtil.getSignature(mContext, app_pkg_name)));
		// "1" shows the login popup and "0" suppresses it.
		putBundleStr(reqData, KEY_SECID_POPUP, popup ? "1" : "0");

		return launchSecID(targetActivity, REQUEST_CMD_GET_AUTHCODE, reqData, REQUEST_CODE_GET_AUTHCODE);
	}

	/**
	 * 启动登录
	 * @param activity 引用2.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @param password 密码
	 * @return 0-成功, !0-失败
	 */
	public static int login(Activity activity, String svr_host, int svr_port, String username, String password) {
		// The password travels as an intent extra. The verify code is always sent empty.
		mContext = activity.getApplicationContext();

		Bundle reqData = new Bundle();
		putBundleStr(reqData, KEY_SECID_HOST, svr_host);
		putBundleInt(reqData, KEY_SECID_PORT, svr_port, "");
		putBundleStr(reqData, KEY_SECID_USERNAME, username);
		putBundleStr(reqData, KEY_SECID_PASSWORD, password);
		putBundleStr(reqData, KEY_SECID_VERIFY_CODE, "");

		return launchSecID(activity, REQUEST_CMD_LOGIN, reqData, REQUEST_CODE_LOGIN);
	}

	/**
	 * 注销
	 * @param activity 引用2.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @return 0-成功, !0-失败
	 */
	public static int logout(Activity activity, String svr_host, int svr_port, String username) {
		mContext = activity.getApplicationContext();

		return launchSecID(activity, REQUEST_CMD_LOGOUT, null, REQUEST_CODE_LOGOUT);
	}

	/**
	 * 生成TOTP口令
	 * @param activity 引用2.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @return 0-成功, !0-失败
	 */
	public static int generateToken(Activity activity, String svr_host, int svr_port, String username) {
		mContext = activity.getApplicationContext();

		return generateTokenImpl(activity, svr_host, svr_port, username);
	}

	/**
	 * 生成TOTP口令
	 * @param fragment 引用1.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @return 0-成功, !0-失败
	 */
	public static int generateToken(android.app.Fragment fragment, String svr_host, int svr_port, String username) {
		// getActivity() must be non-null, so the fragment has to be attached.
		mContext = fragment.getActivity().getApplicationContext();

		return generateTokenImpl(fragment, svr_host, svr_port, username);
	}

	/**
	 * 生成TOTP口令
	 * @param fragment 引用2.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @return 0-成功, !0-失败
	 */
	public static int generateToken(Fragment fragment, String svr_host, int svr_port, String username) {
		mContext = fragment.getActivity().getApplicationContext();

		return generateTokenImpl(fragment, svr_host, svr_port, username);
	}

	/**
	 * 应用绑定认证(用于应用绑定数字身份)
	 * @param fragment 引用1.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @param qrcode 扫描的QRCode
	 * @param app_uname 保存到应用的用户名
	 * @param app_passw 保存到应用的密码
	 * @return 0-成功, !0-失败
	 */
	public static int authorizeApp(android.app.Fragment fragment, String svr_host, int svr_port, String username, String qrcode, String app_uname, String app_passw) {
		mContext = fragment.getActivity().getApplicationContext();

		return authorizeAppImpl(fragment, svr_host, svr_port, username, qrcode, app_uname, app_passw);
	}

	/**
	 * 应用绑定认证(用于应用绑定数字身份)
	 * @param fragment 引用2.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @param qrcode 扫描的QRCode
	 * @param app_uname 保存到应用的用户名
	 * @param app_passw 保存到应用的密码
	 * @return 0-成功, !0-失败
	 */
	public static int authorizeApp(Fragment fragment, String svr_host, int svr_port, String username, String qrcode, String app_uname, String app_passw) {
		mContext = fragment.getActivity().getApplicationContext();

		return authorizeAppImpl(fragment, svr_host, svr_port, username, qrcode, app_uname, app_passw);
	}

	/**
	 * 应用绑定认证(用于应用绑定数字身份)
	 * @param activity 引用1.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @param qrcode 扫描的QRCode
	 * @param app_uname 保存到应用的用户名
	 * @param app_passw 保存到应用的密码
	 * @return 0-成功, !0-失败
	 */
	public static int authorizeApp(Activity activity, String svr_host, int svr_port, String username, String qrcode, String app_uname, String app_passw) {
		mContext = activity.getApplicationContext();

		return authorizeAppImpl(activity, svr_host, svr_port, username, qrcode, app_uname, app_passw);
	}

	/**
	 * 启动到360ID获取认证码
	 * @param fragment 引用1.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @param app_pkg_name 应用包名
	 * @param popup : 是否弹窗登录框
	 * @return 0-成功, !0-失败
	 */
	public static int getLaunchAuthCode(android.app.Fragment fragment, String svr_host, int svr_port, String username, String app_pkg_name, boolean popup) {
		mContext = fragment.getActivity().getApplicationContext();

		return getLaunchAuthCodeImpl(fragment, svr_host, svr_port, username, app_pkg_name, popup);
	}

	/**
	 * 启动到360ID获取认证码
	 * @param fragment 引用2.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @param app_pkg_name 应用包名
	 * @param popup : 是否弹窗登录框
	 * @return 0-成功, !0-失败
	 */
	public static int getLaunchAuthCode(Fragment fragment, String svr_host, int svr_port, String username, String app_pkg_name, boolean popup) {
		mContext = fragment.getActivity().getApplicationContext();

		return getLaunchAuthCodeImpl(fragment, svr_host, svr_port, username, app_pkg_name, popup);
	}

	/**
	 * 启动到360ID获取认证码
	 * @param activity 引用1.0
	 * @param svr_host 服务主机
	 * @param svr_port 服务端口
	 * @param username 用户名
	 * @param app_pkg_name 应用包名
	 * @param popup : 是否弹窗登录框
	 * @return 0-成功, !0-失败
	 */
	public static int getLaunchAuthCode(Activity activity, String svr_host, int svr_port, String username, String app_pkg_name, boolean popup) {
		mContext = activity.getApplicationContext();

		return getLaunchAuthCodeImpl(activity, svr_host, svr_port, username, app_pkg_name, popup);
	}

	/**
	 * 后台消息处理
	 */
	private static void silentInvokeMsg(final Context ctx, final String cmd, String svr_host, int svr_port, String username, Bundle data, final OnLibSecIDSDKCallback callback) {
		// Only the new package name is checked. If it is missing, the callback gets a null rspdata
		// and nothing is launched.
		if (!secIDInstalled(ctx)) {
			if (callback != null) {
				callback.onLibSecIDSDKResponse(ERR_SECID_NOT_INSTALLED, "请安装并运行 360ID", null);
			}

			return;
		}
		String secid_pkg_name = SecidPkgName(ctx);
		if (!secIDRunning(ctx)) {
			// If the app is not running, it is started and the caller's thread sleeps 2 s. That
			// delay happens before any hop to a background thread.
			SPIntentUtil.loadApp(ctx, secid_pkg_name, SECID_MAIN_ACTIVITY, null);

			// 等待启动, 先延时一下
			SPSystemUtil.sleepEx(2000);
		}

		final Bundle reqData = new Bundle();
		reqData.putString(KEY_SECID_HOST, SPStringUtil.opt(svr_host));
		// Unlike putBundleInt, a port of 0 is sent as "0". Only negative ports become "".
		reqData.putString(KEY_SECID_PORT, (svr_port < 0) ? "" : String.valueOf(svr_port));
		reqData.putString(KEY_SECID_USERNAME, SPStringUtil.opt(username));
		reqData.putString(KEY_REQUEST_CMD, SPStringUtil.opt(cmd));
		reqData.putString(KEY_REQUEST_TIME, "" + System.currentTimeMillis());
		reqData.putString(KEY_REQUEST_PKGNAME, ctx.getPackageName());
		// data is merged last, so its keys override the standard ones. silentInvoke merges first
		// instead.
		if (data != null) reqData.putAll(data);

		// On the main thread the request runs on a new thread. Otherwise it runs inline on the
		// caller's thread.
		if (SPSystemUtil.isRunInMainThread()) {	// 主线程->启动新线程处理
			new Thread() {
				public void run() {
					SPSecIDClient.request(ctx, reqData.getString(KEY_REQUEST_CMD), reqData, callback);
				}
			}.start();
		} else {	// 后台处理, 不需启动新线程, 直接进行消息处理
			SPSecIDClient.request(ctx, reqData.getString(KEY_REQUEST_CMD), reqData, callback);
		}
	}

	/**
	 * 后台请求返回结果
	 */
	private static class SilentResult {
		/**
		 * The defaults mean success with an empty message and no data.
		 */
		int errcode = 0;
		String errmsg = "";
		Bundle rspdata = null;
	}

	/**
	 * 后台消息处理
	 */
	private static void silentInvoke(final Context ctx, final String cmd, String svr_host, int svr_port, String username, Bundle data, final OnLibSecIDSDKCallback callback) {
		// Re-enters itself on a worker thread, where the else branch runs exactly once.
		if (SPSystemUtil.isRunInMainThread()) {	// 主线程->启动新线程处理
			new Thread() {
				public void run() {
					silentInvoke(ctx, cmd, svr_host, svr_port, username, data, callback);
				}
			}.start();
		} else {	// 后台处理, 不需启动新线程, 直接进行消息处理
			final SilentResult result = new SilentResult();
			// Unlike silentInvokeMsg, a stopped app is not started here. It is reported as
			// ERR_SECID_LAUNCH_FAILED.
			if (!secIDInstalled(ctx)) {
				result.errcode = ERR_SECID_NOT_INSTALLED;
				result.errmsg = "请安装并运行 360ID";
			} else if (!secIDRunning(ctx)) {
				result.errcode = ERR_SECID_LAUNCH_FAILED;
				result.errmsg = "请先手动运行 360ID";
			} else {
				try {
					Bundle reqData = new Bundle();
					// data goes in first, so the standard keys below replace any same-named keys
					// it carries.
					if (data != null) reqData.putAll(data);
					reqData.putString(KEY_SECID_HOST, SPStringUtil.opt(svr_host));
					reqData.putString(KEY_SECID_PORT, (svr_port < 0) ? "" : String.valueOf(svr_port));
					reqData.putString(KEY_SECID_USERNAME, username);
					reqData.putString(KEY_REQUEST_CMD, cmd);
					reqData.putString(KEY_REQUEST_TIME, "" + System.currentTimeMillis());
					reqData.putString(KEY_REQUEST_PKGNAME, ctx.getPackageName());

					ContentResolver resolver = ctx.getContentResolver();
					Uri uri = Uri.parse("content://com.garvira.secid.provider");
					// cmd is the provider method name, and reqData is sent as its extras.
					result.rspdata = resolver.call(uri, cmd, null, reqData);
					// A null bundle means the provider did not handle cmd. The catch below reports
					// this as ERR_SECID_UNKOWN.
					if (result.rspdata == null) {
						throw new Exception("不支持的请求");
					}

					// A response without an error code counts as success (0).
					result.errcode = result.rspdata.getInt(KEY_SECID_ERRCODE, 0);
					result.errmsg = result.rspdata.getString(KEY_SECID_ERRMSG, "");
				} catch (Exception ex) {
					PLog.v(ex);
					// This message means the provider disappeared after the running check, so it
					// is reported as a launch failure.
					if (ex instanceof IllegalArgumentException && ex.getMessage().startsWith("Unknown URI content://")) {
						result.errcode = ERR_SECID_LAUNCH_FAILED;
						result.errmsg = "请先运行 360ID";
					} else {
						result.errcode = ERR_SECID_UNKOWN;
						result.errmsg = "未知错误[" + ex.getLocalizedMessage() + "]";
					}
				}
			}

			if (callback != null) {
				// The result reaches the runnable as mUserObject, and the callback is delivered
				// through runOnMainThread.
				SPIntentUtil.runOnMainThread(new SPRunnable<SilentResult>(result) {
					@Override
					public void run() {
						callback.onLibSecIDSDKResponse(mUserObject.errcode, mUserObject.errmsg, mUserObject.rspdata);
					}
				}, 10);
			}
		}
	}

	/**
	 * 后台处理: 获取认证码
	 */
	public static void silentGetLaunchAuthCode(Context ctx, String svr_host, int svr_port, String username, String app_pkg_name, final OnLibSecIDSDKCallback callback) {
		Bundle reqData = new Bundle();
		putBundleStr(reqData, KEY_SECID_APP_PKGNAME, app_pkg_name);
		// The signature is looked up through the passed ctx.
		putBundleStr(reqData, KEY_SECID_APP_SIGHASH, SPStringUtil.md5(SPSystemUtil.getSignature(ctx, app_pkg_name)));

		silentInvoke(ctx, REQUEST_CMD_GET_AUTHCODE, svr_host, svr_port, username, reqData, callback);
	}

	/**
	 * 获取可用的360ID包名
	 */
	public static String SecidPkgName(Context ctx) {
		// Prefers the new package, then the old one. If neither is installed it returns the new
		// name, and resolveActivity then fails.
		return secIDInstalled(ctx, SECID_PACKAGE_NAME_NEW) ? SECID_PACKAGE_NAME_NEW :
				secIDInstalled(ctx, SECID_PACKAGE_NAME_OLD) ? SECID_PACKAGE_NAME_OLD :
						SECID_PACKAGE_NAME_NEW;
	}
}
