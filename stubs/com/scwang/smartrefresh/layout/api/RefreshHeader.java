package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout's RefreshHeader (the library is not on Maven Central): the view
 * the layout shows above its content while the user pulls and while a refresh runs.
 */
public interface RefreshHeader {

    /** The header's view; the layout adds it above its content. */
    View getView();

    /** Told when a refresh starts (true) and when it ends (false). */
    void onRefreshing(boolean refreshing);
}
