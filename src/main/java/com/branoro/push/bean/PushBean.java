/*
 * Static entry point for push account binding: builder stores the PushBuilder that bindAccount and
 * unbindAccount pass to PushRestBean together with the Aliyun device id. Call builder first, or
 * both methods do nothing.
 */
package com.branoro.push.bean;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.branoro.common.sdk.log.MLog;
import com.branoro.push.PushBuilder;

public class PushBean {
  private static final String TAG = "Init ALiBean";

  private static PushBuilder pushBuilder;

  /**
   * 阿里云 已经推送成功将停止再次推送
   *
   * @param account 登录账号
   */
  public static void bindAccount(String account) {
    // Skips when no builder exists or a previous bind already returned status 0, so repeated
    // logins send a single request.
    if (pushBuilder != null && !PushRestBean.getInstance().isPushSuccess()) {
      CloudPushService pushService = PushServiceFactory.getCloudPushService();
      PushRestBean.getInstance().bind(pushBuilder, account, pushService.getDeviceId(), true);
    }
  }

  /**
   * 阿里云 解绑别名
   *
   * @param account 登录账户
   */
  public static void unbindAccount(String account) {
    try {
      if (pushBuilder != null) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        PushRestBean.getInstance().bind(pushBuilder, account, pushService.getDeviceId(), false);
      }
    } catch (Exception e) {
      MLog.e(e);
    } finally {
      // Runs even if the unbind request throws, so a later bindAccount is not skipped.
      PushRestBean.getInstance().setPushSuccess(false);
    }
  }

  private PushBean() {
  }

  public static PushBuilder builder(Context context, String base_appkey, String base_secret) {
    // Replaces any earlier builder; PushRestBean keeps its own reference from the last bind call.
    pushBuilder = new PushBuilder(context, base_appkey, base_secret);
    return pushBuilder;
  }
}
