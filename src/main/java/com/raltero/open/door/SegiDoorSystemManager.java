/*
 * Static entry point of the door SDK. init stores the Application, converts the caller's
 * DoorConfig into a saved SegiDoorConfig and creates the storage folders. The enter methods then
 * check the user and community ids, save the session data and launch the door screen through an
 * implicit intent. The path, MAC and platform helpers all go through app(), which tries a
 * layout-preview fallback if init has not run and otherwise throws. Lazily created singletons give
 * access to preferences and door management.
 */
package com.raltero.open.door;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.raltero.open.door.exception.SegiDoorSystemException;
import com.raltero.open.door.impl.DoorManagerImpl;
import com.raltero.open.door.impl.PreferencesManagerImpl;
import com.raltero.open.door.impl.SegiDoorConfig;
import com.raltero.open.door.impl.SegiOpenDoorAPIImpl;
import com.raltero.open.door.interfaces.DoorManager;
import com.raltero.open.door.interfaces.PreferencesManager;
import com.raltero.open.door.interfaces.SegiOpenDoorAPI;
import com.raltero.open.door.utils.DeviceUtils;
import com.raltero.open.door.utils.LocalLog;
import com.raltero.open.door.utils.MyLog;

import java.io.File;
import java.util.Map;

public class SegiDoorSystemManager
{

	/**
	 * Set only by init; app() may instead fill it with a BridgeApplication when init was never
	 * called.
	 */
	private static Application application;
	private static PreferencesManagerImpl preferencesManager;
    private static DoorManagerImpl doorManager;
    private static String platform;
	
	/**
	 * Checks the user id and then the community id, showing a toast and returning on the first
	 * empty one. buildId, cookies and token are not checked, which lets the token path pass an
	 * empty buildId and null cookies.
	 */
	private static void saveAndEnter(Context context,final String userId, String buildId, String communityId, Map<String, String> cookies, String token)
	{
		 if(TextUtils.isEmpty(userId))
         {
             Toast.makeText(context, "未获取用户名", Toast.LENGTH_SHORT).show();
             return;
         }
		 else if(TextUtils.isEmpty(communityId))
         {
             Toast.makeText(context, "小区配置异常，请确认", Toast.LENGTH_SHORT).show();
             return;
         }
         // 保存cookie和门永信息到缓存中
         getPreferencesManager().saveBaseInfo(userId,buildId, communityId, cookies,token);
         startDoorActivity(context, userId, buildId, communityId);
	}
	
	/**
	 * Category and package are both set to the host app's package name, so the intent resolves
	 * only to an activity of this app that declares this action and category.
	 */
	private static void startDoorActivity(Context context,final String userId, String buildId, String communityId)
	{
		try
        {
            Intent intent = new Intent();
            intent.setAction("com.raltero.openapi.door.action.ElEVATOR_AND_DOOR_DEVICES");
            intent.addCategory(context.getPackageName());
            intent.setPackage(context.getPackageName());
            intent.putExtra("userId", userId);
            intent.putExtra("communityId", communityId);
            intent.putExtra("custId", buildId);
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            // Any failure, including no matching activity, is caught and reported by a toast
            // rather than thrown to the caller.
            e.printStackTrace();
            Toast.makeText(context, "无法打开门永系统", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * A null config throws. A SegiDoorConfig is saved as it is, and any other DoorConfig is copied
	 * field by field into a new SegiDoorConfig built with app(). Both paths enable frequently used
	 * doors for every service type except employee: type 1 gives true, type 2 gives false.
	 */
	private static void saveConfig(DoorConfig config)
	{
		if(config == null)
		{
			throw new SegiDoorSystemException("config cannot be null");
		}
		SegiDoorConfig systemConfig;
		if(config instanceof SegiDoorConfig)
		{
			systemConfig = (SegiDoorConfig)config;
			systemConfig.setSupportFrequentlyUsedDoor(config.getServiceType() != DoorConfig.SERVICE_TYPE_EMPLOYEE);
			getPreferencesManager().saveSystemConfig(systemConfig);
		}
		else
		{
			systemConfig = new SegiDoorConfig(app(), config.getDoorThemeColorId(), config.getDoorIconId(), config.getFrequentlyUsedDoorBgId(), config.getServerUrl(), config.getServiceType());
			systemConfig.setSupportFrequentlyUsedDoor(config.getServiceType() != DoorConfig.SERVICE_TYPE_EMPLOYEE);
			getPreferencesManager().saveSystemConfig(systemConfig);
		}
		
	}
	/**
	 * Fallback when init was not called: it reflectively asks the layout preview renderer for its
	 * current context and wraps that context. Any Throwable from this lookup is turned into the
	 * RuntimeException that asks for init.
	 */
	public static Application app()
	{
		if (application == null) {
				try {
					MyLog.e("TAG2", "app start");
					Class renderActionClass = Class
							.forName("com.android.layoutlib.bridge.impl.RenderAction");
					Object object = renderActionClass.getDeclaredMethod("getCurrentContext").invoke(null);
					Context context = (Context) object;
					application = new BridgeApplication(context);
				} catch (Throwable e) {
				throw new RuntimeException(
								"please invoke SegiDoorSystemManager.init(app,doorconfig) on Application#onCreate() and register your Application in manifest.");
				}
		}
		return application;
	}

	/**
	 * 创建一个SegiOpenDoorAPI实例
	 * 
	 * @return {@link SegiOpenDoorAPI}
	 */
	public static SegiOpenDoorAPI createSegiDoorAPI()
	{
		return new SegiOpenDoorAPIImpl();
	}
	
	/**
	 * cookie方式进入门永系统
	 * @param context
	 * @param userId 用户id
	 * @param buildId 楼栋id
	 * @param communityId 小区id对
	 * @param cookies map类型的cookie值
	 */
	public static void enterDoorSystemByCookie(Context context,String userId, String buildId, String communityId, Map<String, String> cookies)
	{
		saveAndEnter(context,userId, buildId, communityId,cookies,"");
	}
	/**
	 * token方式进入门永系统
	 * @param context
	 * @param userId 用户id
	 * @param communityId 小区id对
	 * @param token token值
	 */
	public static void enterDoorSystemByToken(Context context,String userId,String communityId,String token)
	{
		// Passes an empty buildId and null cookies, so only userId and communityId are validated
		// before saving.
		saveAndEnter(context,userId, "", communityId, null,token);
	}
	/**
	 * 获取门列表路径
	 * @return
	 */
	public static String getDoorListPath()
	{
		// Resolves to <external storage>/<package name>/doorListDirectiory. It calls app(), so it
		// throws if init never ran and the preview fallback fails.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + app().getPackageName() + File.separator + "doorListDirectiory";
	}

    /**
     * Double-checked lazy creation that locks on DoorManagerImpl.class.
     */
    public static DoorManager getDoorManager() {
        if (doorManager == null) {
            synchronized (DoorManagerImpl.class) {
                if (doorManager == null) {
                    doorManager = new DoorManagerImpl();
                }
            }
        }
        return doorManager;
    }

    public static String getLogPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + app().getPackageName() + File.separator + "doorLog";
	}
	/**
	 * 获取移动设备本地Mac地址
	 * @return
	 */
	public static String getMacAddress()
	{
		return DeviceUtils.getMacAddress(app());
	}

    /**
     * Caches the manifest meta-data value stored under com.raltero.open.platform. While that value
     * is missing or empty, every call repeats the lookup and returns null or "".
     */
    public static String getPlatform() {
        if (TextUtils.isEmpty(platform)) {
            PackageManager packageManager = app().getPackageManager();
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    platform = appInfo.metaData.getString("com.raltero.open.platform");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return platform;
    }

    /**
     * Same double-checked creation as getDoorManager, locking on PreferencesManagerImpl.class.
     */
    public static PreferencesManager getPreferencesManager() {
        if (preferencesManager == null) {
            synchronized (PreferencesManagerImpl.class) {
                if (preferencesManager == null) {
                    preferencesManager = new PreferencesManagerImpl();
                }
            }
        }
        return preferencesManager;
    }
	/**
	 * 初始化方法 1
	 * @param application 基类
	 * @param config 主题皮肤化配置
	 */
	public static boolean init(Application application, DoorConfig config)
	{
		// The body runs only while no Application is stored. Later calls, even with a different
		// config, change nothing and still return true. application is assigned before saveConfig
		// so that app() inside it returns this Application instead of using the fallback.
		if(SegiDoorSystemManager.application == null)
		{
			SegiDoorSystemManager.application = application;
			//保存系统配置
			saveConfig(config);
			
			// The package folder is created first because mkdir makes only one level; the two
			// subfolders below need it to exist. mkdir results are ignored.
			File floder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
	                + app().getPackageName());
	        if(!floder.exists()) floder.mkdir();
	         
			File doorListDirectiory = new File(getDoorListPath());
	        if(!doorListDirectiory.exists()) doorListDirectiory.mkdir();
	        File logFloder = new File(getLogPath());
	        if(!logFloder.exists()) logFloder.mkdir();
			// 写入本地日志
	        LocalLog.getInstance().log("segi doorsystem sdk init succeed");
		}
		return true;
	}

	/**
	 * 初始化方法2
	 * @param app 基类
	 * @param url 门永服务器地址接口
	 */
	public static boolean initWithUrl(Application app,String url)
	{
		// Uses SERVICE_TYPE_DEFAULT, which is 1, the proprietor type.
		DoorConfig systemConfig = new DoorConfig(url,DoorConfig.SERVICE_TYPE_DEFAULT);
		return init(app, systemConfig);
	}
	/**
	 * 初始化方法3
	 * @param app 基类
	 * @param url 门永服务器地址接口
	 * @param serviceType 服务类型，1:业主、2:员工
	 */
	public static boolean initWithUrl(Application app,String url,int serviceType)
	{
		DoorConfig systemConfig = new DoorConfig(url,serviceType);
		return init(app, systemConfig);
	}
	
	/**
	 * 设置调试模式,true-开启，false-关闭
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug)
	{
		MyLog.setDebug(isDebug);
	}

	
	/**
	 * Minimal Application wrapped around the preview context, so app() can return an Application
	 * without init.
	 */
	private static class BridgeApplication extends Application
	{
		public BridgeApplication(Context baseContext)
		{
			attachBaseContext(baseContext);
		}
	}
}
