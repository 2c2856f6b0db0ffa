package com.framework.immersionbar;

/**
 * Reports whether the navigation bar is now shown or hidden.
 */
public interface OnNavigationBarListener {
    /**
     * @param show true   The NavigationBar is displayed
     *             false  The NavigationBar is hidden
     */
    void onNavigationBarChange(boolean show);
}
