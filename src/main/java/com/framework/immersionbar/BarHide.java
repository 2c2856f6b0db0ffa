package com.framework.immersionbar;

/**
 * Which system bars to hide; FLAG_SHOW_BAR shows both bars again.
 */
public enum BarHide {
    /**
     * hide StatusBar
     */
    FLAG_HIDE_STATUS_BAR,

    /**
     * hide NavigationBar
     */
    FLAG_HIDE_NAVIGATION_BAR,

    /**
     * hide StatusBar and NavigationBar
     */
    FLAG_HIDE_BAR,

    /**
     * show StatusBar and NavigationBar
     */
    FLAG_SHOW_BAR
}
