package com.branoro.commonui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they were created (the stack), from the
 * application's activity lifecycle callbacks.
 */
public final class AppManager {

    private static final List<Activity> STACK = new ArrayList<>();
    private static Application attached;

    private AppManager() {
    }

    /** Starts tracking; attaching the same application again changes nothing. */
    public static synchronized void attach(Application application) {
        if (attached == application) {
            return;
        }
        attached = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (STACK) {
                    STACK.remove(activity);
                    STACK.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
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
                synchronized (STACK) {
                    STACK.remove(activity);
                }
            }
        });
    }

    /** A copy of the live activities, oldest first. */
    public static List<Activity> getActivityStack() {
        synchronized (STACK) {
            return new ArrayList<>(STACK);
        }
    }

    /** The newest live activity, or null when there is none. */
    public static Activity getCurrentActivity() {
        synchronized (STACK) {
            return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
        }
    }

    /** The activity created just before the given one, or null when it is the first. */
    public static Activity getPreviousActivity(Activity activity) {
        synchronized (STACK) {
            int index = STACK.indexOf(activity);
            return index > 0 ? STACK.get(index - 1) : null;
        }
    }
}
