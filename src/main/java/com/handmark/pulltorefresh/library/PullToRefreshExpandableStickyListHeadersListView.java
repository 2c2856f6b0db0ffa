package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Pull to refresh around a list with sticky section headers that fold their sections: a pull
 * starts at the list's top, a push at its end. A refresh started by setRefreshing() reaches the
 * refresh listener too, as a pulled one does (the contacts tab loads its list that way); the
 * served library 2.1.1 tells the listener of pulled refreshes only.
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

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (getState() == State.MANUAL_REFRESHING) {
            OnRefreshListener<ExpandableStickyListHeadersListView> listener = refreshListener();
            if (listener != null) {
                listener.onRefresh(this);
            }
        }
    }

    /** The listener given to setOnRefreshListener (the library keeps it to itself). */
    @SuppressWarnings("unchecked")
    private OnRefreshListener<ExpandableStickyListHeadersListView> refreshListener() {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            field.setAccessible(true);
            return (OnRefreshListener<ExpandableStickyListHeadersListView>) field.get(this);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
