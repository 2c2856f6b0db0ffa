package com.branoro.serviceno.rest;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.drarezo.http.rx.McObserver;

/** An observer of the service number server's requests (failures toasted and reported as the app's). */
public abstract class SNRestObserver<T> extends McObserver<T> {

    public SNRestObserver() {
        super(CommonApplication.getAppContext());
    }

    @Override
    public void report(Context context, Throwable e) {
        if (e instanceof Exception) {
            CommonApplication.getApp().reportError((Exception) e);
        }
    }
}
