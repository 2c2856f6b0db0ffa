/*
 * Routes intents by action string to Doer objects registered in a static synchronized map.
 * performAction starts this IntentService with the action set. onHandleIntent then runs on the
 * service's worker thread, looks up the doer for that action and calls it. Intents whose action
 * has no registered doer are dropped.
 */
package com.garvira.sportal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 按action把Intent分发给已注册的Doer处理
 */
public class SPIntentService extends IntentService implements Runnable {

    public static interface Doer {
        void onHandleIntent(Context context, Intent intent);
    }

    public static Map<String, Doer> doers = Collections.synchronizedMap(new HashMap<String, Doer>());

    /**
     * A null intent is replaced by a new one. Any class or action already set on a given intent is
     * overwritten.
     */
    public static void performAction(Context context, String action, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        Context appContext = context.getApplicationContext();
        intent.setClass(appContext, SPIntentService.class);
        intent.setAction(action);
        appContext.startService(intent);
    }

    /**
     * A null doer unregisters the action.
     */
    public static void putDoer(String action, Doer doer) {
        if (doer != null) {
            doers.put(action, doer);
        } else {
            doers.remove(action);
        }
    }

    public void run() {
    }

    public SPIntentService() {
        super("com.garvira.sportal.service.SPIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Without a registered doer, the intent is ignored.
        Doer doer = doers.get(action);
        if (doer != null) {
            doer.onHandleIntent(this.getApplicationContext(), intent);
        }
    }

}
