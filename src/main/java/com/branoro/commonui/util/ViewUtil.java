package com.branoro.commonui.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class ViewUtil {

    private ViewUtil() {
    }

    /** Widens the area that takes the view's touches by the given pixels on each side. */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
                                               final int left, final int right) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
