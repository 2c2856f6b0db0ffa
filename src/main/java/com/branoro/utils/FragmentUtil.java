package com.branoro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Adding, replacing and removing fragments at once (state loss allowed).
 */
public class FragmentUtil {

    private FragmentUtil() {
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Replaces with the given enter/exit and pop enter/exit animations. */
    public static void replaceFragmentWithAnim(FragmentManager manager, Fragment fragment, int containerId,
                                               int enter, int exit, int popEnter, int popExit) {
        manager.beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager manager, Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
