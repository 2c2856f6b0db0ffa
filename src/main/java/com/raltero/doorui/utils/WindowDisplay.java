package com.raltero.doorui.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size and dimension lookups for the door screens.
 */
public final class WindowDisplay {

    private WindowDisplay() {
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimenSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
