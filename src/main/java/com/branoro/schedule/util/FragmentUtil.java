package com.branoro.schedule.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/** Puts a fragment into a container. */
public class FragmentUtil {
    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
