package com.branoro.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Switching the tabs of a TabLayout on and off.
 */
public class TabLayoutUtils {

    private TabLayoutUtils() {
    }

    public static void enableTabs(TabLayout tabLayout, boolean enable) {
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        if (strip == null) {
            return;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setEnabled(enable);
            tab.setClickable(enable);
        }
    }
}
