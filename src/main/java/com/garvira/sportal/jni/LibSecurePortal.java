package com.garvira.sportal.jni;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;

public class LibSecurePortal {

	public static final String ACTION_SESSION_NOTIFY = "com.garvira.sdk.session.notification";

	protected static boolean tunnelHooked = false;
	protected static boolean vspaceHooked = false;
	
	static {
		// Runs once at class initialisation, so the library is loaded before any native method
		// here can be called.
		loadLib();
    }
	
	public LibSecurePortal() {
	}
	
	/**
	 * Called with a lookup key. Unknown keys return "". Any exception, including a null key, also
	 * returns "", because result is set before the branches run.
	 */
	public static String jniGetValue(Context ctx, String key) {
		String result = null;
		
		try {		
			result = "";
	    	if (key.equals("packagename")) {
	    		result = SPApplication.getPkgName(ctx);
	    	} else if (key.equals("android_id")) {
	    		result = android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	    	} else if (key.equals("wifi_mac")) {
	    		result = SPNetUtil.getWifiMac(ctx);
	    	} else if (key.equals("private_dir")) {
	    		result = ctx.getFilesDir().getAbsolutePath();
	    	} else if (key.equals("sdcard")) {
				String state;
				state = Environment.getExternalStorageState();
				// Read-only media still yields the path. Any other state leaves the result as "".
				if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					result = Environment.getExternalStorageDirectory().getAbsolutePath();
				}	    		
	    	} else if (key.equals("extsdcard")) {
	    		result = SPStringUtil.opt(SPFileUtil.getExtSdCardPath(ctx));
	    	}
		} catch (Exception ex) {
		}
		
		return result;
	}
	
	public static void jniNotifyCallback(String topic, String content) {
		PLog.v("LibSecurePortal.jniNotifyCallback topic=%s, content=%s", topic, content);
		// Before an application context exists the notification is logged and then dropped.
		if (SPApplication.appContext() == null) return;
		
		Bundle bundle = new Bundle();
		bundle.putString("topic", topic);
		bundle.putString("content", content);
		SPIntentUtil.sendLocalBroadcast(SPApplication.appContext(), ACTION_SESSION_NOTIFY, bundle);
	}
	
    public static void systemLoadLibrary(String libname) {
    	try {
    		System.loadLibrary(libname);
    	} catch (Throwable ex) {
    	}
	}

	/**
	 * If loading fails, only a stack trace is printed. Later native calls then throw
	 * UnsatisfiedLinkError.
	 */
	protected static synchronized void loadLib() {
		try {
			System.loadLibrary("secure_portal");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public native static int nativeGetPort(int type, String cert_path, int port);
	public native static int nativeExeCmd (String cmd, String workdir, byte[] in, int flag);
	public native static int nativeLogWrite(byte[] b, int port);
}
