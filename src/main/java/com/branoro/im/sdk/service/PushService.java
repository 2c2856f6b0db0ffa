package com.branoro.im.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.ChatManager;

/**
 * Keeps the IM connection alive while the app runs: "action_connect" reconnects a dropped link,
 * "action_send_msg" sends raw bytes, "action_release_socket" lets the service stop.
 */
public class PushService extends Service {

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

