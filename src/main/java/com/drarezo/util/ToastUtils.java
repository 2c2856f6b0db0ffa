package com.drarezo.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
