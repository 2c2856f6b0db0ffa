package com.branoro.serviceno.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts of the service number screens, shown on the main thread. */
public class SNToastBean {
    private final Context context;

    private SNToastBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SNToastBean getInstance(Context context) {
        return new SNToastBean(context);
    }

    public void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(int resId) {
        showToast(context.getString(resId));
    }
}
