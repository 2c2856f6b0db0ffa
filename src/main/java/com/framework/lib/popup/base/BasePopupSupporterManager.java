package com.framework.lib.popup.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front, so a popup built from a non-activity context can still find a
 * window to show in.
 */
public class BasePopupSupporterManager {

    private static final BasePopupSupporterManager INSTANCE = new BasePopupSupporterManager();

    private WeakReference<Activity> mTopActivity;
    private boolean mInited;

    public static BasePopupSupporterManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (mInited || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        mInited = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mTopActivity != null && mTopActivity.get() == activity) {
                    mTopActivity = null;
                }
            }
        });
    }

    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }
}
