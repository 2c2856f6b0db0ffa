package com.framework.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down and loads more when pulled up or, with scroll
 * loading on, when scrolled to its last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    onScrolledToEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return ListViews.atTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return ListViews.atEnd(getRefreshableView());
    }

    /** Where a list view is scrolled to. */
    static final class ListViews {
        private ListViews() {
        }

        static boolean atTop(AbsListView list) {
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            View first = list.getChildAt(0);
            return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
        }

        static boolean atEnd(AbsListView list) {
            int count = list.getCount();
            if (count == 0 || list.getChildCount() == 0) {
                return true;
            }
            View last = list.getChildAt(list.getChildCount() - 1);
            return list.getLastVisiblePosition() >= count - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
    }
}
