/*
 * Reads one string meta-data value from the manifest entry of the application, a receiver, a
 * service or an activity, using PackageManager with GET_META_DATA. Each method returns defval when
 * the component or key is missing, when the value is not a string, or when any exception is
 * thrown, such as from a null metaData bundle.
 */
package com.garvira.comm.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.garvira.comm.app.SPApplication;

public class SPMetaDataUtil {
	public static String readApplicationValue(Context context,
			String name, String defval)
	{
		try{
			// The package is looked up by SPApplication.getPkgName(context), not taken from the
			// context directly.
			final ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(SPApplication.getPkgName(context),
							PackageManager.GET_META_DATA);
			defval = appInfo.metaData.getString(name, defval);
		}
		catch(Exception ex){}
		return defval;
	}
	public static String readBroadCastValue(Context context, Class<?> cls, String name, String defval)
	{
		try{
			ComponentName cn = new ComponentName(context, cls);			
			ActivityInfo info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
			defval = info.metaData.getString(name, defval);
		}
		catch(Exception ex){}
		return defval;
	}

	public static String readServiceValue(Context context, Class<?> cls, String name, String defval)
	{
		try{
			ComponentName cn = new ComponentName(context, cls);
			ServiceInfo info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			defval = info.metaData.getString(name, defval);
		}
		catch(Exception ex){}
		return defval;
	}

	public static String readActivityValue(Activity activity, String name, String defval)
	{
		try{
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			defval = info.metaData.getString(name, defval);
		}
		catch(Exception ex){}
		return defval;
	}
}
