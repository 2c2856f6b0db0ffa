/*
 * Turns connectivity broadcasts into ConnectionChangeEvent posts on the default EventBus, and
 * reacts to them in a singleton Observer. The receiver drops its first matching broadcast, then
 * posts -1, Wi-Fi or mobile as the type. Observer registers in its constructor and acts only after
 * attach supplies an activity. After onDestroy it ignores events until attach registers it again.
 * While attached, each event pauses map downloads and may open a dialog to resume or clear them.
 */
package com.branoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.branoro.events.ConnectionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * 避免第一次连接返回type=-1
     */
    private boolean first = true;
    /**
     * Last classified network type. When an active network exists but neither Wi-Fi nor mobile is
     * connected, no branch assigns it, so the previous value is posted again.
     */
    private int type;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (first) {
                first = false;
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                // Checks run in order: no active network gives -1 even if Wi-Fi or mobile report
                // connected, and Wi-Fi wins when both are connected.
                if (activeNetworkInfo == null) {
                    type = -1;
                } else if (wifi != null && wifi.isConnected()) {
                    type = ConnectivityManager.TYPE_WIFI;
                } else if (mobile != null && mobile.isConnected()) {
                    type = ConnectivityManager.TYPE_MOBILE;
                }

                EventBus.getDefault().post(new ConnectionChangeEvent(type));
            }
        }
    }

    public static class Observer {
        static Observer INSTANCE;
        private FragmentActivity context;
        private boolean isVisible;
        /**
         * Lazily creates the shared instance without locking; the first call also registers it
         * with EventBus through the constructor.
         */
        public static Observer getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new Observer();
            }
            return INSTANCE;
        }

        private Observer(){
            EventBus.getDefault().register(this);
        }

        public void onDestroy(){
            context = null;
            EventBus.getDefault().unregister(this);
        }

        /**
         * isRegistered is checked first because EventBus refuses to register the same subscriber
         * twice, which would otherwise happen when attach follows getInstance without an onDestroy
         * in between.
         */
        public void attach(FragmentActivity context){
            this.context = context;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ConnectionChangeEvent event) {
            if (context != null) {
                synchronized (this) {
                    // Downloads are paused on every event while attached, before checking whether
                    // any task exists.
                    MapSDK.pauseDownloadTask();
                    // isVisible keeps a second event from stacking another dialog. It is set
                    // before showing and reset only by the dismiss listener passed to newInstance
                    // after create().
                    if (MapSDK.hasDownloadTask() && !isVisible) {
                        isVisible = true;
                        MapSDK.pauseDownloadTask();
                        McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(context)
                                .setTitle(android.R.string.dialog_alert_title)
                                .setMessage(context.getString(R.string.net_change_tips))
                                .setNegativeButton(R.string.cancel, (dialog, which) -> MapSDK.clearDownloadTask())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapSDK.resumeDownloadTask();
                                    }
                                }).create(), dialog -> isVisible = false);
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(context.getSupportFragmentManager());
                    }
                }
            }
        }
    }
}
