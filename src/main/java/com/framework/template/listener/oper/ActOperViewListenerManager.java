/*
 * Keeps one process-wide static list of form child views that wait on results from their Activity,
 * so the Activity can route activity results or network replies back to the right view. Views
 * register with addListener and unregister with removeListener. The Activity finds the target by
 * its own instance plus either the integer request code or the widget type string, and clears its
 * views with removeAll. Every registered object is cast to ChildLinearLayout to read its context,
 * request code and widget type, so only ChildLinearLayout instances may be added.
 */
package com.framework.template.listener.oper;

import android.app.Activity;

import com.framework.template.base.ChildLinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 页面监听管理器
 */
public class ActOperViewListenerManager {

    /**
     * Shared by all Activities, and entries are told apart only by each view's context; add and
     * remove synchronize on this list.
     */
    private static List<BaseActOperViewListener> listeners = new ArrayList<>();

    public static void addListener(BaseActOperViewListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(BaseActOperViewListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the first view whose context is this Activity and whose request code matches, or
     * null when none does; if two views in one Activity share a code, the one added earlier wins.
     */
    public static BaseActOperViewListener findListenerByCode(Activity activity, int requestCode) {
        if (listeners != null && listeners.size() > 0) {
            for (BaseActOperViewListener listener : listeners) {
                if (((ChildLinearLayout) listener).getContext().equals(activity)
                        && ((ChildLinearLayout) listener).getRequestCode() == requestCode) {
                    return listener;
                }
            }
        }
        return null;
    }
    /**
     * Same lookup as above, but matches the widget type string instead of the numeric code.
     */
    public static BaseActOperViewListener findListenerByCode(Activity activity, String requestType) {
        if (listeners != null && listeners.size() > 0) {
            for (BaseActOperViewListener listener : listeners) {
                if (((ChildLinearLayout) listener).getContext().equals(activity)
                        && (((ChildLinearLayout) listener).getWidgetType().equals(requestType))) {
                    return listener;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list, so the caller may change it without touching the registry.
     */
    public static List<BaseActOperViewListener> getAllListener(Activity activity) {
        List<BaseActOperViewListener> tmp = new ArrayList<>();
        for (BaseActOperViewListener item : listeners) {
            if (((ChildLinearLayout) item).getContext().equals(activity)) {
                tmp.add(item);
            }
        }
        return tmp;
    }
    /**
     * Returns the registry list itself, not a copy, holding views of every Activity; changes made
     * to it change the registry.
     */
    public static List<BaseActOperViewListener> getAllListenerWithoutActitivity() {
        return listeners;
    }

    /**
     * Removes every view whose context is this Activity, using the iterator so removing during the
     * walk does not throw ConcurrentModificationException; until this runs, the static list keeps
     * that Activity's views reachable.
     */
    public static void removeAll(Activity activity) {
        if (listeners != null) {
            Iterator<BaseActOperViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                BaseActOperViewListener item = it.next();
                if (((ChildLinearLayout) item).getContext().equals(activity)) {
                    it.remove();
                }
            }
        }
    }
}
