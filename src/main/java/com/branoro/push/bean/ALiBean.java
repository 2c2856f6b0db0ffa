/*
 * Singleton that starts Aliyun cloud push on a dedicated looper thread, registering the device and
 * reporting the outcome through the caller's CommonCallback.
 */
package com.branoro.push.bean;

import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class ALiBean {
  /**
   * Holder class: the JVM creates sInstance on the first getInstance call, without explicit
   * locking.
   */
  private static class Singleton {
    private static ALiBean sInstance = new ALiBean();
  }

  private ALiBean() {
  }

  public static ALiBean getInstance() {
    return Singleton.sInstance;
  }

  public boolean isInit = false;
  public boolean isLoginSuccess = false;

  public void initPush(final Context context, final String appId, final String appkey, final CommonCallback commonCallback) {
    new Thread() {
      @Override
      public void run() {
        // Gives this worker thread a Looper before the push SDK starts; Looper.loop then blocks,
        // so the thread stays alive to handle messages posted to it.
        Looper.prepare();
        // 初始化云推送并注册
        PushServiceFactory.init(context);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, commonCallback);
        Looper.loop();
      }
    }.start();
  }

}
