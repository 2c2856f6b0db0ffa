/*
 * Abstract RxJava observer base that builds McObserver with the context held by MIMClient, so
 * subclasses pass no context; its report override is empty.
 */
package com.branoro.im.sdk.newgroup;

import android.content.Context;

import com.drarezo.http.rx.McObserver;
import com.branoro.im.sdk.MIMClient;

public abstract class ImObserver<T> extends McObserver<T> {
    public ImObserver() {
        super(MIMClient.getContext());
    }

    @Override
    public void report(Context context, Throwable e) {
        // errors are not reported here
    }
}
