package com.branoro.commonui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A RecyclerView that refreshes when pulled down at its top (or up at its end, by mode). The list
 * inside is getRefreshableView().
 */
public class PullToRefreshRecyclerView2 extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView2(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(View.generateViewId());
        return recyclerView;
    }

    /** Ready when the list is empty or its first item is fully shown. */
    @Override
    protected boolean isReadyForPullStart() {
        RecyclerView view = getRefreshableView();
        if (view.getChildCount() == 0) {
            return true;
        }
        View first = view.getChildAt(0);
        return view.getChildAdapterPosition(first) == 0 && first.getTop() >= view.getPaddingTop();
    }

    /** Ready when the list is empty or its last item is fully shown. */
    @Override
    protected boolean isReadyForPullEnd() {
        RecyclerView view = getRefreshableView();
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (view.getChildCount() == 0 || adapter == null) {
            return true;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        return view.getChildAdapterPosition(last) == adapter.getItemCount() - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    /**
     * Ends the refresh; with smoothScroll false the list jumps back at once instead of sliding.
     */
    public void onRefreshComplete(boolean smoothScroll) {
        onRefreshComplete();
        if (!smoothScroll) {
            setHeaderScroll(0);
        }
    }
}
