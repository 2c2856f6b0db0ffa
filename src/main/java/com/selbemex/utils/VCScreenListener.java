/*
 * Forwards screen-on, screen-off and unlock broadcasts to a ScreenStateListener. The constructor
 * builds a filter for those three actions, and startListen and stopListen register and unregister
 * the receiver on the stored context. Broadcasts only report later transitions, so getScreenState
 * asks PowerManager once for the current state and reports it through the same callbacks.
 */
package com.selbemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

public class VCScreenListener {
    public static final String TAG = "VCScreenListener";

    // context
    private Context mContext;

    // 屏幕状态监听器
    private ScreenStateListener screenStateListener;

    private IntentFilter screenIntentFilter;
    private ScreenBroadcastReceiver mScreenReceiver;

    /** 构造函数 */
    public VCScreenListener(Context context) {
        mContext = context;
        screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    public void setScreenStateListener(ScreenStateListener screenStateListener) {
        this.screenStateListener = screenStateListener;
    }

    // 注册broadcast，监听屏幕状态变化
    public void startListen() {
        if (mContext != null) {
            mContext.registerReceiver(mScreenReceiver, screenIntentFilter);
        } else {
            Log.e(TAG, "context is null and startHomeListen fail");
        }
    }

    // 停止监听屏幕状态
    public void stopListen() {
        if (mContext != null) {
            mContext.unregisterReceiver(mScreenReceiver);
        } else {
            Log.e(TAG, "context is null and stopHomeListen fail");
        }
    }

    // 获取初始状态屏幕状态，回调给screenStateListener
    public void getScreenState() {
        // The PowerManager query runs even with no listener set; in that case the result is simply
        // not reported.
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {
            if (screenStateListener != null) {
                screenStateListener.onScreenOn();
            }
        } else {
            if (screenStateListener != null) {
                screenStateListener.onScreenOff();
            }
        }
    }

    // 屏幕状态广播接收器
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        /**
         * Holds the action of the most recent broadcast. Each onReceive overwrites it before
         * reading it.
         */
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Unlike getScreenState, these calls do not check for null, so setScreenStateListener
            // must run before the first broadcast arrives after startListen.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenStateListener.onUserPresent();
            }
        }
    }

    // 屏幕监听器回调
    public interface ScreenStateListener
    {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }
}
