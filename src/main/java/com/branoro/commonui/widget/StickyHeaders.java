package com.branoro.commonui.widget;

import android.view.View;

/** An adapter whose header items stay pinned at the top while their section scrolls. */
public interface StickyHeaders {

    boolean isStickyHeader(int position);

    /** Told when a header view gets pinned and when it is let go. */
    interface ViewSetup {
        void setupStickyHeaderView(View stickyHeader);

        void teardownStickyHeaderView(View stickyHeader);
    }
}
