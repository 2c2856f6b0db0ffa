package com.branoro.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/** Screen sizes; dip2px and getDisplayWidth come from the common SDK's ScreenUtil. */
public class ScreenUtil extends com.branoro.common.sdk.util.ScreenUtil {

    protected ScreenUtil() {
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The status bar's height: from the window when it is laid out, else from the system dimension. */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
