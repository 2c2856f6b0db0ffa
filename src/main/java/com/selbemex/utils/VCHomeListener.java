/*
 * Turns the system's close-system-dialogs broadcast into home, long-home and recent-apps
 * callbacks. The constructor builds a filter for that one action and an inner receiver.
 * startListen registers the receiver on the stored context and stopListen unregisters it, so the
 * two calls must be paired. The receiver reads the broadcast's "reason" extra and calls whichever
 * KeyListener was last passed to setKeyListener.
 */
package com.selbemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class VCHomeListener {
    public static final String TAG = "VCHomeListener";

    // context
    private Context mContext;

    // 按键监听回调
    private KeyListener keyListener;

    // 过滤home键
    private IntentFilter mHomeBtnIntentFilter;
    private HomeBtnReceiver mHomeBtnReceiver;

    public VCHomeListener(Context context) {
        mContext = context;
        mHomeBtnIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mHomeBtnReceiver = new HomeBtnReceiver();
    }

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    // 注册home键广播
    public void startListen() {
        if (mContext != null) {
            // Registering the same receiver object twice without stopListen in between only
            // updates its filter; it does not produce a second registration.
            mContext.registerReceiver(mHomeBtnReceiver, mHomeBtnIntentFilter);
        } else {
            Log.e(TAG, "context is null and startHomeListen fail");
        }
    }

    // 解注册
    public void stopListen() {
        if (mContext != null) {
            // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, so call this only after startListen.
            mContext.unregisterReceiver(mHomeBtnReceiver);
        } else {
            Log.e(TAG, "context is null and stopHomeListen fail");
        }
    }

    // 按键监听接口
    public interface KeyListener {
        void home();
        void longHome();
        void recent();
    }

    // 按键监听广播，回调KeyListener
    class HomeBtnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // The broadcast is dropped if no KeyListener has been set or the extra is absent.
                // Any reason other than the three matched below also does nothing.
                if (reason != null && keyListener != null) {
                    if (reason.equals("homekey")) {
                        // short home
                        keyListener.home();
                    } else if (reason.equals("recentapps")) {
                        // recent
                        keyListener.recent();
                    } else if (reason.equals("assist")) {
                        // long home
                        keyListener.longHome();
                    }
                }
            }
        }
    }
}
