package com.branoro.im.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.utils.SdkUtil;

/**
 * Keeps the IM connection alive while the app runs: "action_connect" reconnects a dropped link,
 * "action_send_msg" sends raw bytes, "action_release_socket" lets the service stop. When the
 * network comes back, the link is brought back too.
 */
public class PushService extends Service {

    private final BroadcastReceiver connectivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SdkUtil.isNetworkAvailable()) {
                MIMClient.getInstance().reconnect();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivity);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("action_connect".equals(action)) {
            if (MIMClient.getContext() != null) {
                MIMClient.getInstance().reconnect();
            }
        } else if ("action_send_msg".equals(action)) {
            byte[] data = intent.getByteArrayExtra("send_data");
            if (data != null) {
                MIMClient.getManager(ChatManager.class).sendBytes(data);
            }
        } else if ("action_release_socket".equals(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
