package com.branoro.commonui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pins the header of the section at the top of a vertical list: while the header's own view is
 * still laid out above the top edge it is moved down to the top (and pushed up by the next
 * header), raised above the items scrolling under it.
 */
final class StickyHeaderPinner {

    private View pinned;

    void update(RecyclerView.LayoutManager manager, RecyclerView.Adapter<?> adapter) {
        if (!(adapter instanceof StickyHeaders) || manager.getChildCount() == 0) {
            release(adapter);
            return;
        }
        StickyHeaders headers = (StickyHeaders) adapter;
        View top = null;
        View nextHeader = null;
        int topPosition = Integer.MAX_VALUE;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            int position = manager.getPosition(child);
            if (position < topPosition && headers.isStickyHeader(position)
                    && manager.getDecoratedTop(child) <= 0) {
                if (top == null || position > manager.getPosition(top)) {
                    top = child;
                }
            }
        }
        if (top != null) {
            int headerPosition = manager.getPosition(top);
            for (int i = 0; i < manager.getChildCount(); i++) {
                View child = manager.getChildAt(i);
                int position = manager.getPosition(child);
                if (position > headerPosition && headers.isStickyHeader(position)
                        && (nextHeader == null || position < manager.getPosition(nextHeader))) {
                    nextHeader = child;
                }
            }
        }
        if (pinned != null && pinned != top) {
            release(adapter);
        }
        if (top == null) {
            return;
        }
        float offset = -manager.getDecoratedTop(top);
        if (nextHeader != null) {
            offset = Math.min(offset, manager.getDecoratedTop(nextHeader) - manager.getDecoratedTop(top) - top.getHeight());
        }
        top.setTranslationY(Math.max(0, offset));
        top.bringToFront();
        if (pinned != top) {
            pinned = top;
            if (adapter instanceof StickyHeaders.ViewSetup) {
                ((StickyHeaders.ViewSetup) adapter).setupStickyHeaderView(top);
            }
        }
    }

    private void release(RecyclerView.Adapter<?> adapter) {
        if (pinned != null) {
            pinned.setTranslationY(0);
            if (adapter instanceof StickyHeaders.ViewSetup) {
                ((StickyHeaders.ViewSetup) adapter).teardownStickyHeaderView(pinned);
            }
            pinned = null;
        }
    }
}
