package com.branoro.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.branoro.adapter.SessionAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.model.IMSession;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 会话列表的布局管理，支持滚动到下一个未读会话
 */
public class SessionLayoutManager extends LinearLayoutManager {
    private RecyclerView recyclerView;
    private SessionAdapter sessionAdapter;

    public SessionLayoutManager(RecyclerView recyclerView, SessionAdapter sessionAdapter) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        this.sessionAdapter = sessionAdapter;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return boxStart - viewStart;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                int curPosition = findFirstVisibleItemPosition();
                int disparity = Math.abs(curPosition - position);
                float speed = super.calculateSpeedPerPixel(displayMetrics);
                if (disparity <= 1) {
                    speed *= 3;
                } else if (disparity <= 5) {
                    speed *= 2.5f;
                } else if (disparity <= 10) {
                    speed *= 2;
                } else if (disparity <= 20) {
                    speed *= 1.9f;
                } else if (disparity <= 30) {
                    speed *= 1.8f;
                } else if (disparity <= 50) {
                    speed *= 1.5f;
                }
                return speed;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void moveToUnreadItem() {
        Flowable.fromCallable(new Callable<Integer[]>() {
            @Override
            public Integer[] call() throws Exception {
                int curVPos = findFirstVisibleItemPosition();
                List<IMSession> dataList = new ArrayList<>(sessionAdapter.getData());

                int headerCount = sessionAdapter.getHeaderCount();
                for (int i = 0; i < headerCount; i++) {
                    dataList.add(0, null);
                }

                // start at first unread item after current visible item
                int next = findNext(curVPos + 1, dataList);

                // last visible item is last item
                if (findLastCompletelyVisibleItemPosition() == dataList.size() - 1) {
                    // let scroll from first item
                    curVPos = 0;
                    next = findNext(curVPos + 1, dataList);
                }

                return new Integer[]{curVPos, next};
            }
        }).subscribeOn(AppUtil.sessionPool())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer[]>() {
                    @Override
                    public void accept(Integer[] curAndNext) throws Exception {
                        moveToUnreadItem(curAndNext[0], curAndNext[1]);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e("SessionLayoutManager moveToUnreadItem Error: " + throwable.getMessage());
                    }
                });
    }

    private int findNext(int curVPos, List<IMSession> dataList) {
        int size = dataList.size();
        int i = curVPos;
        //find from current pos to end
        for (; i < size; i++) {
            IMSession item = dataList.get(i);
            if (item != null && item.getUnread() > 0) {
                return i;
            }
        }

        //find from first to current pos
        i = 0;
        for (; i <= curVPos && i < size; i++) {
            IMSession item = dataList.get(i);
            if (item != null && item.getUnread() > 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * move to the unread item at the given position
     */
    private void moveToUnreadItem(int curViewPos, int offset) {
        int disparity = Math.abs(curViewPos - offset);
        // 从0到RecyclerView items 100个以上用scrollToPositionWithOffset
        if (disparity > 100 || curViewPos == 0 && offset == 0 || curViewPos > 0 && offset == 0) {
            scrollToPositionWithOffset(offset, 0);
        } else {
            recyclerView.smoothScrollToPosition(offset);
        }
    }

}
