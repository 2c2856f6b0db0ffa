package com.branoro.serviceno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/** Pull to refresh around the subscribed numbers' list with sticky letter headers. */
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
