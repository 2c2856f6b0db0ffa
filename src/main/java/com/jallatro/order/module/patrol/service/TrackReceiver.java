package com.jallatro.order.module.patrol.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.framework.lib.log.Logger;

/**
 * Keeps the patrol track going while the screen is off: the screen going off takes the service's
 * wake lock, the screen coming on or the user unlocking lets it go. The trace SDK's GPS status
 * broadcast is logged.
 */
public class TrackReceiver extends BroadcastReceiver {

    private final PowerManager.WakeLock mWakeLock;

    public TrackReceiver(PowerManager.WakeLock wakeLock) {
        mWakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } else if ("com.baidu.trace.action.GPS_STATUS".equals(action)) {
            Logger.d(TrackReceiver.class.getSimpleName(), "GPS status: " + intent.getStringExtra("statusMessage"));
        }
    }
}
