package com.framework.router.facade;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.framework.router.launcher.ARouter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One navigation: the route path, the extras handed to the target and the intent flags.
 */
public final class Postcard {

    private final String path;
    private final Bundle extras = new Bundle();
    private int flags;

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    public Postcard with(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    public Postcard withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public Postcard withParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public Postcard withStringArrayList(String key, ArrayList<String> value) {
        extras.putStringArrayList(key, value);
        return this;
    }

    /**
     * From the application context: opens an activity (in a new task), or returns the fragment
     * or the service; null when nothing has this path.
     */
    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        return ARouter.getInstance().navigation(context, this, -1);
    }

    /**
     * As navigation(context), an activity being started for a result when context is an
     * activity.
     */
    public void navigation(Context context, int requestCode) {
        ARouter.getInstance().navigation(context, this, requestCode);
    }
}
