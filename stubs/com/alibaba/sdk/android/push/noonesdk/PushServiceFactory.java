package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Stand-in for the Aliyun push SDK's factory (vendor SDK, no registry serves it). Registering
 * gives the device a random id, kept in the app's preferences; no push channel is opened.
 */
public class PushServiceFactory {
    private static Context context;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context ctx, CommonCallback callback) {
            init(ctx);
            if (callback != null) {
                callback.onSuccess(getDeviceId());
            }
        }

        @Override
        public String getDeviceId() {
            if (context == null) {
                return null;
            }
            SharedPreferences prefs = context.getSharedPreferences("stand_in_push", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", id).apply();
            }
            return id;
        }
    };

    private PushServiceFactory() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
