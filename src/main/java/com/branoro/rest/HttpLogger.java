package com.branoro.rest;

import com.branoro.common.sdk.log.MLog;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Writes OkHttp's request and response log to the app's log.
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        MLog.d(message);
    }
}
