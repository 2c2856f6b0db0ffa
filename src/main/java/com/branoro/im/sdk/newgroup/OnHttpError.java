/*
 * HTTP error handler base that builds AbstractOnHttpError with the context held by MIMClient; its
 * report override has an empty body.
 */
package com.branoro.im.sdk.newgroup;

import android.content.Context;

import com.drarezo.http.rx.AbstractOnHttpError;
import com.branoro.im.sdk.MIMClient;

public class OnHttpError<T> extends AbstractOnHttpError<T> {

    public OnHttpError() {
        super(MIMClient.getContext());
    }

    @Override
    public void report(Context context, Throwable e) {
        // errors are not reported here
    }
}
