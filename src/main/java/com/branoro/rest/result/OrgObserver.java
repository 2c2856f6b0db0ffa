package com.branoro.rest.result;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.drarezo.http.rx.McObserver;

/**
 * An observer of an org directory request: a failure is reported to the app's crash report.
 */
public abstract class OrgObserver<T> extends McObserver<T> {

    public OrgObserver(Context context) {
        super(context);
    }

    @Override
    public void report(Context context, Throwable e) {
        CommonApplication app = CommonApplication.getApp();
        if (app != null) {
            app.reportException(e);
        }
    }
}
