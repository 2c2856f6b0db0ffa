package com.branoro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoro.core.impl.Organization;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Syncs the org directory into the local database. What to do is the start intent's flags: 4 or 8
 * (no usable local copy, or the user missing from it) a full sync; 1 (a local copy is there) a
 * sync only once a day. The service ends when the sync reports it is over.
 */
public class ConnectService extends Service {

    public static final int FLAG_CHECK = 1;
    public static final int FLAG_INIT = 4;
    public static final int FLAG_USER_MISSING = 8;

    private boolean syncing;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int what = intent == null ? 0 : intent.getFlags();
        Organization org = Organization.getInstance(this);
        if ((what & (FLAG_INIT | FLAG_USER_MISSING)) != 0) {
            syncing = true;
            org.syncOrganization(true);
        } else if ((what & FLAG_CHECK) != 0 && org.orgHasNew()) {
            syncing = true;
            org.syncOrganization(false);
        }
        if (!syncing) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncOrganizationEvent event) {
        syncing = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        syncing = false;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
