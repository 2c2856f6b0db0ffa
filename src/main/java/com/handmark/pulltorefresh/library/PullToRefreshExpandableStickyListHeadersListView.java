package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Pull to refresh around a list with sticky section headers that fold their sections: a pull
 * starts at the list's top, a push at its end.
 */
public class PullToRefreshExpandableStickyListHeadersListView extends PullToRefreshBase<ExpandableStickyListHeadersListView> {

    public PullToRefreshExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ExpandableStickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableStickyListHeadersListView listView = new ExpandableStickyListHeadersListView(context, attrs);
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().getWrappedList().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().getWrappedList().canScrollVertically(1);
    }
}
