/*
 * Tracks one pending protection check at a time in static state. start records a request id and
 * callback, and onProtectResult delivers a result only when its id matches and a callback is
 * waiting. Check types are bit flags, and outcomes are RESULT_ codes. An optional biometrics
 * implementation is reached by reflection, and its absence is ignored.
 */
package com.garvira.sportal.secid.uniq;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.sportal.sdk.app.SPSecIDUniqueActvity;
import com.garvira.sportal.sdk.gesture.SPBiometrics;
import com.garvira.sportal.sdk.gesture.SPGestureData;

import java.lang.reflect.Method;

/**
 * 安全设备认证保护
 * <br>该保护可用于操作设备配套的手势密码，或者生物特征人脸识别、声纹识别
 *
 *
 */
public class SPUniqueIDProtection {
	/** 无请求操作 */
	public static final int FLAG_NONE = 0;
	
	/** 手势密码操作类型 */
	public static final int FLAG_GESTURE = 0x01;
	
	/** 人脸识别 */
	public static final int FLAG_FACE_ID = 0x02;
	
	/** 声纹识别 */
	public static final int FLAG_VOICE_FP = 0x04;
	
	/** 全部操作：用于重置 */
	public static final int FLAG_ALL = 0xFF;
	
	/** 创建手势密码 */
	public static final int RESULT_CREATE = 1;
	
	/** 校验成功 */
	public static final int RESULT_SUCC = 2;
	
	/** 校验错误 */
	public static final int RESULT_FAIL = 3;
	
	/** 校验取消 */
	public static final int RESULT_CANCEL = 4;
	
	/** 校验切换 */
	public static final int RESULT_SWITCH = 5;
	
	/**
	 * 保护校验回调接口
	 */
	public interface ProtectionCallback {
		/**
		 * 保护校验结果回调
		 * @param flags 校验类型
		 * @param result 校验结果
		 * @return 是否已经处理回调
		 */
		public boolean onProtectionCallback(int flags, int result);
	}
	
	/* CallbackID */
	private static long mReqID = 0;
	
	/* 保护结果回调 */
	private static ProtectionCallback mCallback = null;
	
	/*
	 * 初始化Jar库
	 */
	private static void initialize(Context context) {
		try {
			// Called by reflection; any Throwable, including a missing class, is swallowed.
			Class<?> c = Class.forName("com.garvira.biometrics.SPBiometricsImpl");
			Method m = c.getMethod("initialize", Context.class);
			m.invoke(null, context);
		} catch (Throwable e) {
			// ignore: Impl Missing!!!
		}
	}
	
	/**
	 * 重置保护属性
	 */
	public static void reset(Context context, int flags) {
		// The bits are tested separately. FLAG_ALL 0xFF clears both the gesture password and the
		// face and voice data, while FLAG_VOICE_FP 0x04 alone affects only the second part.
		if ((flags & FLAG_GESTURE) > 0) {
			SPGestureData.setPassword(context, "");
		}
		if ((flags & (FLAG_FACE_ID | FLAG_VOICE_FP)) > 0) {
			SPFileUtil.writeObject(context, "spbm.conf", "{}");
			try {
				Class<?> c = Class.forName("com.garvira.biometrics.SPBiometricsImpl");
				Method m = c.getMethod("reset", Context.class);
				m.invoke(null, context);
			} catch (Throwable e) {
				// ignore: Impl Missing!!!
			}
		}
	}
	
	/**
	 * 是否创建了相关手势密码
	 */
	public static int getConfigFlags(Context context) {
		initialize(context);
		
		int flags = FLAG_NONE;
		if (SPGestureData.hasPassword(context)) {
			flags |= FLAG_GESTURE;
		}
		// Voice is never reported here. With a gesture password and face ID both present, the
		// result is 0x03.
		if (SPBiometrics.hasFaceID) {
			flags |= FLAG_FACE_ID;
		}
		
		return flags;
	}
	
	/**
	 * 授权校验，需要先进行认证
	 * @param context
	 * @param flags 校验标志
	 * @param callback 保护回调
	 */
	public static void start(Context context, int flags, ProtectionCallback callback) {
		initialize(context);
		
		try {
			// The previous request is cleared first, so a late result for it no longer matches or
			// finds a callback. The new id and callback are stored only after startActivity
			// returns.
			mReqID = 0;
			mCallback = null;
			Intent intent = new Intent(context, SPSecIDUniqueActvity.class);
			intent.putExtra(SPUniqueIDPassActvity.KEY_AUTHREQ_FLAGS, flags);
			long reqid = System.currentTimeMillis();
			intent.putExtra(SPUniqueIDPassActvity.KEY_AUTHREQ_ID, reqid);
			context.startActivity(intent);
			mReqID = reqid;
			mCallback = callback;
		} catch (Exception ex) {
			boolean ActivityNotFound = ex instanceof ActivityNotFoundException;
			// On any launch exception the callback gets FLAG_ALL with RESULT_FAIL, and no request
			// stays pending. The callback is called directly here, so it must be non-null.
			callback.onProtectionCallback(FLAG_ALL, RESULT_FAIL);
		}
	}
	
	/**
	 * 返回结果
	 */
	public static boolean onProtectResult(long reqid, int flag, int result) {
		if (reqid != mReqID) {
			return false;
		}
		else if (mCallback == null) {
			return false;
		}
		
		try {
			boolean ret = mCallback.onProtectionCallback(flag, result);
			if (ret) {
				// A callback that returns false stays registered, so a later result with the same
				// id can still reach it. Returning true consumes it.
				mCallback = null;
			}
			return ret;
		} catch (Exception ex) {
			// ignore: maybe already released!!!
			return false;
		}
	}
}
