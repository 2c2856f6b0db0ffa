/*
 * Provides one process-wide entry point that must be initialized once before its business managers
 * can be fetched. initSDKWithAppID validates its arguments, then sets up the shared SDK context,
 * the database and the push handler. It fills a name-keyed cache with a user manager plus either
 * family or personal device managers, chosen by a build flag, starts network monitoring, and only
 * then marks itself initialized. getSDKManager refuses calls until that flag is set. Event
 * registration and push handling pass straight through to other singletons.
 */
package com.branoro.msmartsdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.MSmartPushMsgHandler;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 入口类
 *
 */
public final class MSmartSDK {

	private static final String TAG = "MSmartSDK";

	/**
	 * 用户管理
	 */
	public static final String USER_MANAGER_NAME = "user_manager";

	/**
	 * 设备管理
	 */
	public static final String DEVICE_MANAGER_NAME = "device_manager";

	/**
	 * 家庭管理
	 */
	public static final String FAMILY_MANAGER_NAME = "family_manager";

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final MSmartSDK INSTANCE = new MSmartSDK();

	//是否已经初始化标志
	private volatile boolean mInitialized;

	//推送消息处理类
	private MSmartPushMsgHandler mPushMsgHandler;

	//SDK manger缓存类
	private final Map<String, Object> mManagerCache = new HashMap<>();

	private MSmartSDK() {
	}

	public static MSmartSDK getInstance() {
		return INSTANCE;
	}

	/**
	 * <b> SDK初始化方法 </b><br/>
	 * 重复调用时不做任何处理
	 *
	 * @param appID  apppid
	 * @param appKey appkey
	 * @param appSrc appsrc
	 */
	public synchronized void initSDKWithAppID(Context context, String appID, String appKey, String appSrc) {
		// Repeat calls return here, so the arguments of any later call are ignored even if they
		// differ.
		if (mInitialized) {
			return;
		}

		// Checked before any state is touched, so a rejected call leaves the SDK uninitialized and
		// the call can be retried with valid arguments.
		if (context == null || TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSrc)) {
			throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
		}


		Context appContext = context.getApplicationContext();

		//全局Context实例化
		SDKContext.getInstance().initSDKContext(context.getApplicationContext(), appID, appKey, appSrc, "1");

		//设置是否为家庭类型
		SDKContext.getInstance().setFamilyType(BuildConfig.IS_FAMILY_TYPE);

		//初始化数据库
		DBManager.getInstance().initDatabase(appContext, "MSMART_SDK3", 1);

		//推送消息处理
		mPushMsgHandler = new MSmartPushMsgHandler();

		//添加用户管理类
		mManagerCache.put(USER_MANAGER_NAME, new MSmartUserManagerProxy());

		// Family builds register three managers. Personal builds register two and have no
		// FAMILY_MANAGER_NAME entry, so asking for that name there throws.
		if (BuildConfig.IS_FAMILY_TYPE) {//家庭版业务

			//添加家庭管理类
			mManagerCache.put(FAMILY_MANAGER_NAME, new MSmartFamilyManagerProxy());

			//添加家庭设备管理类
			mManagerCache.put(DEVICE_MANAGER_NAME, new MSmartFamilyDeviceManagerProxy(appContext));


		} else {//个人版本业务

			//添加普通用户设备管理类
			mManagerCache.put(DEVICE_MANAGER_NAME, new MSmartUserDeviceManagerProxy(appContext));

		}

		//开始网络状况监听
		NetworkMonitor.getInstance().startMonitoring(appContext);

		// Set last so getSDKManager cannot pass its check while the cache is half filled. The
		// field is volatile, so readers that are not synchronized and see true also see the cache
		// entries written before it.
		mInitialized = true;

		LogUtils.v(TAG, String.format("Initializing SDK success:{appID:%s,mAppSrc:%s}", appID, appSrc));
	}


	/**
	 * 启用log，在release阶段，请调用该方法关闭log输出
	 *
	 */
	public void enableLog(boolean enable) {
		LogUtils.enableLog(enable);
	}

	/**
	 * SDK 事件注册入口
	 *
	 * @see MSmartEventListener
	 */
	public void registerSDKEvent(MSmartEventListener listener) {
		// A null listener is ignored instead of being forwarded to the event center.
		if(listener != null) {
			MSmartEventCenter.getInstance().registerSDKEvent(listener);
		}
	}


	/**
	 * 删除SDK事件注册器
	 */
	public void removeSDKEvent(MSmartEventListener listener) {
		if(listener != null) {
			MSmartEventCenter.getInstance().unRegisterSDKEvent(listener);
		}
	}

	/**
	 * 获取业务接口
	 *
	 * @param sdkManagerName 见 {@link com.branoro.msmartsdk.openapi.MSmartSDK#USER_MANAGER_NAME,com.branoro.msmartsdk.openapi.MSmartSDK#DEVICE_MANAGER_NAME}
	 */
	public Object getSDKManager(String sdkManagerName) {

		if (!mInitialized) {
			throw new IllegalStateException("MSmartSDk was not initialized");
		}

		if (TextUtils.isEmpty(sdkManagerName)) {
			throw new IllegalArgumentException("Manager name Illegal!");
		}

		// The name is lowercased before lookup, so "USER_MANAGER" finds "user_manager". An unknown
		// name throws instead of returning null.
		Object manager = mManagerCache.get(sdkManagerName.toLowerCase());

		if (manager == null) {
			throw new IllegalArgumentException("Manager name Illegal!");
		}

		return manager;
	}


	/**
	 * 推送消息处理函数，一般未处理的消息都可以转到这里处理
	 *
	 */
	public void handlePushMessage(String message) {
		// Before initialization the handler is still null, so the message is dropped without
		// error.
		if(mPushMsgHandler != null) {
			mPushMsgHandler.handlePushMsg(message);
		}
	}

}
