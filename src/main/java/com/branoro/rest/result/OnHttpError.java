package com.branoro.rest.result;

import android.content.Context;

import com.branoro.IOrgContext;
import com.drarezo.http.rx.AbstractOnHttpError;

/**
 * For onErrorResumeNext of the org directory requests: an unexpected error goes to the app's
 * crash report, and on.
 */
public class OnHttpError<T> extends AbstractOnHttpError<T> {

    private final IOrgContext orgContext;

    public OnHttpError(IOrgContext orgContext) {
        super(orgContext.getApplicationContext());
        this.orgContext = orgContext;
    }

    @Override
    public void report(Context context, Throwable e) {
        orgContext.reportException(e);
    }
}
