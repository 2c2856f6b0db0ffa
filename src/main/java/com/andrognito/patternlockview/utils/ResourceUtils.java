package com.andrognito.patternlockview.utils;

import android.content.Context;
import android.support.annotation.DimenRes;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static float getDimensionInPx(Context context, @DimenRes int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
