package com.garvira.comm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the host app's activities: keeps the activity on top and tells listeners when the app
 * comes to the foreground (an activity starts while none was started) or goes to the background.
 */
public class SPAppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public interface OnAppActivateListener {
        void onAppEnterForeround(Activity activity);

        void onAppEnterBackground(Context context);
    }

    public static Activity topActivity = null;

    private static SPAppLifecycleHandler _instance;
    private static final List<OnAppActivateListener> listeners = new ArrayList<>();
    private int mStarted = 0;

    static synchronized SPAppLifecycleHandler instance() {
        if (_instance == null) _instance = new SPAppLifecycleHandler();
        return _instance;
    }

    public static synchronized void addActivateListener(OnAppActivateListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public static synchronized void removeActivateListener(OnAppActivateListener l) {
        listeners.remove(l);
    }

    private static synchronized List<OnAppActivateListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        topActivity = activity;
        if (mStarted++ == 0) {
            for (OnAppActivateListener l : snapshot()) l.onAppEnterForeround(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStarted > 0 && --mStarted == 0) {
            for (OnAppActivateListener l : snapshot()) l.onAppEnterBackground(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity == activity) topActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
