package com.branoro.bean;

import android.app.Activity;
import android.content.Context;

import com.branoro.ConnectApplication;

/**
 * The app lock's rules: a screen needs unlocking while the app is locked, unless the filter
 * leaves it out.
 */
public abstract class PatternBean {

    protected PatternBean(Context context) {
    }

    /** Opens the unlock screen when needed; true when it did. */
    public abstract boolean checkAndStartUnlockActivity(Filter filter);

    /** True when the app isn't locked, or the filter leaves the current screen out of the lock. */
    public boolean isUnLock(Filter filter) {
        ConnectApplication application = ConnectApplication.getInstance();
        if (application == null || !application.isLock()) {
            return true;
        }
        Activity current = application.getCurrentActivity();
        return filter != null && current != null && filter.apply(current.getClass().getSimpleName());
    }

    /** Tells whether a screen (by class name) is left out of the app lock. */
    public interface Filter {
        boolean apply(String className);
    }
}
