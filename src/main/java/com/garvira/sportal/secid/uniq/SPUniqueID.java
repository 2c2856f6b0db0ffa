/*
 * Static entry point for device authorization against a gateway, sharing one SPUniqueIDTerm across
 * all calls. authDevice sets up the native library and app context, and creates the term from its
 * local cache on first use. It then sends a secid_uniq_regist request, unless an existing term is
 * already validated. A successful reply updates the term, records host and port, saves the cache
 * and reports the access token. Every outcome reaches the caller on the main thread through the
 * single callback method, where errcode 0 means success.
 */
package com.garvira.sportal.secid.uniq;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.Properties;

/**
 * UNIQ唯一设备授权
 *
 *
 */
public class SPUniqueID {
	/**
	 * Null until the first authDevice call. isValidated, dumpSession and the buffer methods all
	 * handle null as having no authorization.
	 */
	private static SPUniqueIDTerm mUniqIDTerm = null;

	/**
	 * UNIQ认证回调接口
	 *
	 */
	public interface Callback {
		/**
		 * 认证请求错误响应
		 */
		public void onSecIDUniqueAuthError(int errcode, String errmsg, String hint_text);
	}

	/**
	 * 请求授权权限
	 */
	public static void requestPermissions(Activity activity, int requestCode) {
		String permissions[] = new String[] {
				Manifest.permission.CAMERA,
				Manifest.permission.BLUETOOTH,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,

				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
		};
		SPIntentUtil.requestPermission(activity, permissions, requestCode);
	}

	/**
	 * 是否有授权信息
	 */
	public static boolean isValidated() {
		return mUniqIDTerm != null && mUniqIDTerm.isValidated();
	}

	/**
	 * 打印会话信息：打印授权时必要的信息，用于网页端输入对码验证
	 */
	public static void dumpSession() {
		if (mUniqIDTerm != null) {
			PLog.v("[UNIQ_ID] server=%s:%d,\nguid=%s",
					mUniqIDTerm.svr_host, mUniqIDTerm.svr_port,
					mUniqIDTerm.dev_guid);
		}
	}

	/**
	 * 重置会话
	 */
	public static void resetSession(Context context) {
		if (isValidated()) {
			// Cleans up the term and saves it at once so the stored cache matches memory. Nothing
			// happens without a validated term.
			mUniqIDTerm.cleanup(false);
			mUniqIDTerm.storeCache(context);
		}
	}

	/**
	 * 安全设备授权
	 *
	 * @param context: 绑定Activity的context
	 * @param host: 服务器主机地址
	 * @param port: 服务器端口
	 * @param params: 设备扩展信息：通过params可以做用户信息绑定
	 * @param callback: 授权响应回调接口
	 */
	public static void authDevice(Context context, String host, int port, Properties params, Callback callback) {
		// 初始化JNI库
		SPLibBridge.initLibrary(context);

		// 设置应用Context对象
		SPApplication.setAppContext(context);

		// On the first call the cache is loaded but not checked, so a request is sent even if the
		// cached term is valid. Later calls with a validated term report the stored token without
		// a request.
		if (mUniqIDTerm == null) {
			mUniqIDTerm = new SPUniqueIDTerm();
			mUniqIDTerm.loadCache(context);
		}
		else if (mUniqIDTerm.isValidated()) {
			// Success is reported through onSecIDUniqueAuthError with errcode 0 and the access
			// token in the errmsg argument.
			fireResponse(callback, 0, mUniqIDTerm.access_token, "");
			return;
		}

		// 重新发起授权
		AuthRequest authReq = new AuthRequest();
		authReq.context = context;
		authReq.host = host;
		authReq.port = port;
		authReq.params = params;
		authReq.callback = callback;
		performAuthRequest(authReq);
	}

	/**
	 * Buffer认证加密
	 */
	public static byte[] bufferEncrypt(byte[] buffer) {
		return bufferEncryptOrDecrypt(true, buffer);
	}

	/**
	 * Buffer认证解密
	 */
	public static byte[] bufferDecrypt(byte[] buffer) {
		return bufferEncryptOrDecrypt(false, buffer);
	}

	/*
	 * 认证请求对象
	 */
	private static class AuthRequest {
		public String host;
		public int port;
		public Callback callback;
		public Context context;
		public Properties params;
	}

	/*
	 * 发起认证授权请求
	 */
	private static void performAuthRequest(final AuthRequest authReq) {
		GatewayReq msgreq = new GatewayReq(0);
		msgreq.msgid = "secid_uniq_regist";

		// 参数设置
		msgreq.data.put("access_token", SPStringUtil.opt(mUniqIDTerm.access_token));
		msgreq.data.put("dev_guid", SPStringUtil.opt(mUniqIDTerm.dev_guid));
		msgreq.data.put("dev_feature", SPUniqueIDUtil.getDeviceFP(authReq.context));

		// 用户扩展参数
		msgreq.data.putProperties(authReq.params);

		GatewayBroker.request(msgreq, authReq.host, authReq.port, authReq.host, new GatewayBroker.BrokerCallback() {
			@Override
			public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
				if (msgrsp.errcode == 0) {
					mUniqIDTerm.fromBrokerJSON(msgrsp.json);
					// Host and port are assigned after fromBrokerJSON, so the values saved by
					// storeCache are the ones this request used.
					mUniqIDTerm.svr_host = authReq.host;
					mUniqIDTerm.svr_port = authReq.port;
					mUniqIDTerm.storeCache(authReq.context);

					fireResponse(authReq.callback, 0, mUniqIDTerm.access_token, mUniqIDTerm.hint_text);
				}
				else {
					// On failure the gateway's errmsg goes to the caller, and the shared term is
					// left unchanged.
					fireResponse(authReq.callback, msgrsp.errcode, msgrsp.errmsg, "");
				}
			}
		});
	}

	/* SM4 ECB加解密 */
	private static byte[] bufferEncryptOrDecrypt(boolean enc, byte buffer[]) {
		byte[] out;
		// Without a term, or with an empty key, the result is an empty array rather than the
		// input, so callers must check its length.
		if (mUniqIDTerm != null && !TextUtils.isEmpty(mUniqIDTerm.key)) {
			out = SPUniqueIDUtil.sm4ecbEncrypt(enc, buffer, mUniqIDTerm.key);
		}
		else {
			out = new byte[0];
		}
		return out;
	}

	/* 应答输出回调 */
	private static void fireResponse(final Callback callback, final int errcode, final String errmsg, final String hintText) {
		if (callback != null) {
			// A null callback drops the result; otherwise the call is posted through
			// SPIntentUtil.runOnMainThread.
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onSecIDUniqueAuthError(errcode, errmsg, hintText);
				}
			}, 10);
		}
	}
}
