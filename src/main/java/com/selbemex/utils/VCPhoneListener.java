/*
 * Reports a phone call going off-hook or returning to idle, through the MyPhoneStateListener
 * callbacks. Two sources feed them. An outgoing-call broadcast calls onOffhook directly. A
 * phone-state broadcast registers the receiver's inner PhoneStateListener with TelephonyManager,
 * which then maps call-state changes to onOffhook or onIdle. startListen registers the broadcast
 * receiver. stopListen unregisters it and also cancels the TelephonyManager subscription. The
 * callback field is read at each event, so events arriving while it is null are dropped.
 */
package com.selbemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/** 电话监听 */
public class VCPhoneListener {
    public static final String TAG = "VCPhoneListener";

    // context
    private Context mContext;

    // 监听器对象，用于接收手机通话通知
    private MyPhoneStateListener mPhoneListener;

    // 电话监测广播
    private IntentFilter mPhoneIntentFilter;
    private PhoneReceiver mPhoneReceiver;

    public VCPhoneListener(Context context) {
        mContext = context;
        mPhoneIntentFilter = new IntentFilter();
        mPhoneIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mPhoneIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        mPhoneReceiver = new PhoneReceiver();
    }

    public void setPhoneListener(MyPhoneStateListener mPhoneListener) {
        this.mPhoneListener = mPhoneListener;
    }

    public void startListen() {
        if (mContext != null) {
            mContext.registerReceiver(mPhoneReceiver, mPhoneIntentFilter);
        } else {
            Log.e(TAG, "context is null and startPhoneListen fail");
        }
    }

    public void stopListen() {
        if (mContext != null) {
            mContext.unregisterReceiver(mPhoneReceiver);
            TelephonyManager tm =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // LISTEN_NONE cancels the subscription of the same listener instance that
                // onReceive passed to TelephonyManager, so this matches that registration.
                tm.listen(mPhoneReceiver.listener, PhoneStateListener.LISTEN_NONE);
            }
        } else {
            Log.e(TAG, "context is null and stopPhoneListen fail");
        }
    }

    public interface MyPhoneStateListener {
        void onOffhook();

        void onIdle();
    }

    // 电话广播接收器
    class PhoneReceiver extends BroadcastReceiver {
        /**
         * There is one listener per receiver. Every phone-state broadcast hands this same instance
         * to TelephonyManager, and stopListen uses it to unsubscribe.
         */
        PhoneStateListener listener =
                new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        // CALL_STATE_RINGING falls to default and is ignored, so an incoming call
                        // is reported only once it is answered and goes off-hook.
                        switch (state) {
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                // 当电话状态为接听或拨出时，回调onOffhook
                                if (mPhoneListener != null) {
                                    mPhoneListener.onOffhook();
                                }
                                break;
                            case TelephonyManager.CALL_STATE_IDLE:
                                if (mPhoneListener != null) {
                                    mPhoneListener.onIdle();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Putting the constant first means a broadcast with a null action goes to the
            // phone-state branch instead of throwing here.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                // ACTION_NEW_OUTGOING_CALL
                if (mPhoneListener != null) {
                    // The TelephonyManager listener, if already registered, also reports OFFHOOK
                    // for the same call, so onOffhook may fire more than once per call.
                    mPhoneListener.onOffhook();
                }
            } else {
                // ACTION_PHONE_STATE_CHANGED
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Registration with TelephonyManager happens here, on the first phone-state
                // broadcast, not in startListen. stopListen removes it.
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }
}
