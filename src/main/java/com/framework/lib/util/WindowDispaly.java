package com.framework.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.framework.lib.application.FrameworkInitializer;

/**
 * The screen's size in pixels.
 */
public final class WindowDispaly {

    private WindowDispaly() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static DisplayMetrics metrics() {
        Context context = FrameworkInitializer.getContext();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm;
    }

    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getHeight() {
        return metrics().heightPixels;
    }
}
