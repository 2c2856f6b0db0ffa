package com.branoro.utils;

import android.content.Context;

/**
 * dp to pixels.
 */
public class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
