/*
 * Keeps a host cache refreshed on a repeating cycle driven through SPIntentService. startService
 * registers one shared doer and posts its action once. Each onHandleIntent flushes the cache on a
 * new thread, sleeps, then posts the action again. stopService unregisters the doer and clears the
 * list, so the next pass ends the loop. The static fields are shared state guarded by the class
 * lock, and _cycling keeps a second startService call from starting a parallel loop.
 */
package com.garvira.sportal.service;

import android.content.Context;
import android.content.Intent;

import com.garvira.comm.utils.SPHostsCache;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.IPHost;

import java.util.List;

public class IPHostCacheDoer implements SPIntentService.Doer {
    private static IPHostCacheDoer _instance = null;
    private static List<IPHost> _iphosts = null;
    private static boolean _cycling = false;

    public static synchronized void startService(Context context, List<IPHost> iphosts) {
        if (_instance == null) {
            _instance = new IPHostCacheDoer();
        }
        SPIntentService.putDoer(IPHostCacheDoer.class.getName(), _instance);
        // Replacing the list while a cycle is running takes effect on the next pass, because the
        // worker thread reads _iphosts each time it flushes.
        _iphosts = iphosts;
        // Only the first call after a stop posts the action; later calls just swap the list into
        // the running cycle.
        if (!_cycling) {
            _cycling = true;
            SPIntentService.performAction(context,
                    IPHostCacheDoer.class.getName(), null);
        }
    }

    public static synchronized void stopService(Context context) {
        SPIntentService.putDoer(IPHostCacheDoer.class.getName(), null);
        _instance = null;
        _iphosts = null;
        _cycling = false;
    }

    /**
     * Each doer instance has its own cache object, so flushes through different instances use
     * different caches.
     */
    private SPHostsCache mHostCache = new SPHostsCache();

    @Override
    public void onHandleIntent(Context context, Intent intent) {
        if (_iphosts != null) {
            new Thread(new SPRunnable<Context>(context) {
                @Override
                public void run() {
                    flushCache(_iphosts);
                    // After each flush it waits 1800 ms. It re-posts the action only while
                    // _iphosts is still non-null and this doer is still the registered one,
                    // so stopService ends the cycle.
                    SPSystemUtil.sleepEx(1800L);
                    synchronized (IPHostCacheDoer.class) {
                        if (_instance == IPHostCacheDoer.this) {
                            if (_iphosts != null) {
                                SPIntentService.performAction(mUserObject,
                                        IPHostCacheDoer.class.getName(), null);
                            } else {
                                _cycling = false;
                            }
                        }
                    }
                }
            }).start();
        } else {
            // With no list set, the cycle is marked stopped only if this is still the registered
            // doer, so a stale instance cannot clear the flag of a newer cycle.
            synchronized (IPHostCacheDoer.class) {
                if (_instance == this) {
                    _cycling = false;
                }
            }
        }
    }

    /**
     * Also called directly by PortalSession on its own instance, outside the repeating cycle.
     */
    public void flushCache(List<IPHost> iphosts) {
        mHostCache.flushCache(iphosts);
    }

}
