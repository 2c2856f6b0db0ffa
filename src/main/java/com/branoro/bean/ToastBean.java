package com.branoro.bean;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.commonui.CommonApplication;

/**
 * Shows short toasts from any thread, on the main thread, with the application context.
 */
public class ToastBean {

    private static ToastBean instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ToastBean() {
    }

    public static ToastBean getInstance() {
        if (instance == null) {
            synchronized (ToastBean.class) {
                if (instance == null) {
                    instance = new ToastBean();
                }
            }
        }
        return instance;
    }

    public void showToast(@StringRes int resId) {
        showToast(CommonApplication.getAppContext().getString(resId));
    }

    /** The string resource formatted with the arguments. */
    public void showToast(@StringRes int resId, Object... formatArgs) {
        showToast(CommonApplication.getAppContext().getString(resId, formatArgs));
    }

    public void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CommonApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CommonApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
