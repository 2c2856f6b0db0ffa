package com.framework.lib.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Adds, finds and switches fragments.
 */
public final class FragmentUtils {

    private FragmentUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void add(FragmentManager fm, Fragment add, int containerId) {
        add(fm, add, containerId, false);
    }

    /**
     * Adds the fragment to the container, tagged by its class name, hidden when isHide.
     */
    public static void add(FragmentManager fm, Fragment add, int containerId, boolean isHide) {
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, add, add.getClass().getName());
        if (isHide) {
            ft.hide(add);
        }
        ft.commitAllowingStateLoss();
    }

    public static void showHide(Fragment show, Fragment hide) {
        FragmentManager fm = show.getFragmentManager();
        if (fm == null) {
            return;
        }
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction().show(show);
        if (hide != null && hide != show) {
            ft.hide(hide);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The fragment added under this class's name, or null.
     */
    public static Fragment findFragment(FragmentManager fm, Class<? extends Fragment> findClz) {
        return fm.findFragmentByTag(findClz.getName());
    }
}
