package com.drarezo.api;

import android.support.v4.app.Fragment;

/**
 * The main screen's home page: the tab fragment it shows, and its own handling of the back key.
 */
public interface HomePage {

    /** The tab fragment on screen. */
    Fragment getCurFragment();

    /** @return true when the page used the back key itself */
    boolean onBackPressed();
}
