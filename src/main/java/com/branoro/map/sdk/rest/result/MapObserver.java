package com.branoro.map.sdk.rest.result;

import android.content.Context;

import com.drarezo.http.rx.McObserver;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;

/**
 * An observer of a platform request: McObserver on the SDK's context, reporting unexpected errors
 * to the log.
 */
public abstract class MapObserver<T> extends McObserver<T> {

    public MapObserver() {
        super(MapSDK.getContext());
    }

    @Override
    public void report(Context context, Throwable e) {
        MLog.e(e);
    }
}
