/*
 * Singleton entry point that sets up the SDK subsystems, opens H5Activity for a phone number, and
 * routes push messages. mPhoneNumber is recorded by entryMSmartApplication and later filters
 * incoming notifications. Messages that arrive with flag 1 while no listener is registered are
 * queued in mMsgList, read through getMessage and dropped through removeMessage. mPort is set only
 * from the package or subclasses.
 */
package com.branoro.msmartsdk.h5;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.b2blibs.data.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.List;

public class MSmartH5 {

    private String mPhoneNumber;
    private List<String> mMsgList = new ArrayList<>();
    private NotificationListener mListener;
    private int mPort = 0;

    interface NotificationListener{
        void onMessage(String message);
    }

    private MSmartH5() {
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MSmartH5 sMSmartH5 = null;

    public static MSmartH5 getInstance(){
        if (sMSmartH5 == null){
            synchronized (MSmartH5.class) {
                if (sMSmartH5 == null) {
                    sMSmartH5 = new MSmartH5();
                }
            }
        }
        return sMSmartH5;
    }

    /**
     * Each subsystem receives the application context rather than the passed Context.
     */
    public void initSDKWithAppIDPhone(Context context, String appID, String appKey, String appSrc){
        LogUtils.i("SLKVersion:" + "B2B_H5_1.0.3");
        MSmartSDK.getInstance().initSDKWithAppID(context.getApplicationContext(), appID, appKey, appSrc);
        SharedPreferencesUtils.getInstance().initialize(context.getApplicationContext());
        AccountVM.getInstance().initialize(context.getApplicationContext());
        GatewayVM.getInstance().initialize(context.getApplicationContext());
        PushManager.getInstance().init();
        PluginVerDB.getInstance().init(context.getApplicationContext());
    }

    /**
     * Logs out any current session, records the new number and starts H5Activity.
     * FLAG_ACTIVITY_NEW_TASK is required because the context comes from SDKContext and may not be
     * an Activity. The method always returns 0, and a launch failure is only printed.
     */
    public int entryMSmartApplication(String phoneNumber) {
        if(SDKContext.getInstance().isLogined()) {
            AccountVM.getInstance().logout(false);
        }
        mPhoneNumber = phoneNumber;
        Context context = SDKContext.getInstance().getContext();
        try {
            Intent intent = new Intent(context, H5Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * With flag 1, a message that passes the checks goes to the listener, or is queued when no
     * listener is registered. The H5 screen is then opened and the message counts as consumed.
     * With flag 0, a message is consumed only when a listener is registered and the checks pass,
     * and it is never queued. Any other flag returns false.
     */
    public boolean receiveRemoteNotification(String message, String phoneNumber, int flag){
        LogUtils.w("receiveRemoteNotification message:" + message + " phoneNumber:" + phoneNumber + " flag:" + flag + " mListener:" + mListener);
        boolean consumed = false;
        if(flag == 1){
            if(mListener != null){
                // mPhoneNumber must already be set by entryMSmartApplication when a listener is
                // registered. A mismatch returns false without opening the screen.
                if(!mPhoneNumber.equals(phoneNumber)){
                    LogUtils.e("phoneNumber:" + phoneNumber + " mPhoneNumber:" + mPhoneNumber);
                    return consumed;
                }
                // Only messages containing a quoted "ext" key are passed on.
                if(!message.contains("\"ext\"")) {
                    LogUtils.e("phoneNumber:" + phoneNumber + " mPhoneNumber:" + mPhoneNumber);
                    return consumed;
                }
                mListener.onMessage(message);
            }
            else {
                mMsgList.add(message);
            }
            entryMSmartApplication(phoneNumber);
            consumed = true;
        }
        else if(flag == 0){
            if(mListener != null){
                if(!mPhoneNumber.equals(phoneNumber)){
                    LogUtils.e("phoneNumber:" + phoneNumber + " mPhoneNumber:" + mPhoneNumber);
                    return consumed;
                }
                if(!message.contains("\"ext\"")) {
                    LogUtils.e("phoneNumber:" + phoneNumber + " mPhoneNumber:" + mPhoneNumber);
                    return consumed;
                }
                mListener.onMessage(message);
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Returns a copy so callers can iterate while removeMessage changes the queue.
     */
    public List<String> getMessage(){
        List<String> list = new ArrayList<String>();
        list.addAll(mMsgList);
        return list;
    }

    /**
     * Removes only the first equal entry, so a duplicated message stays queued once more.
     */
    public void removeMessage(String msg){
        if(mMsgList.contains(msg)) {
            mMsgList.remove(msg);
        }
    }

    public void registerListener(NotificationListener listener){
        mListener = listener;
    }

    public void unregisterListener(){
        mListener = null;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    protected void setPort(int port){
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }
}
