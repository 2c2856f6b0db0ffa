package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Alipay SDK's OpenAuthTask (Maven Central serves the SDK only from 15.8.12 on,
 * whose execute takes a fifth argument the code does not pass). The authorization itself happens
 * in the Alipay app, which this host doesn't have: execute answers NOT_INSTALLED, on the main
 * thread as the SDK does.
 */
public final class OpenAuthTask {

    public static final int NOT_INSTALLED = 4001;

    public enum BizType {
        Invoice
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(NOT_INSTALLED, "Alipay is not installed", new Bundle());
            }
        });
    }
}
