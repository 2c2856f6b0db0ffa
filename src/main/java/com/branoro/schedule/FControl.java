package com.branoro.schedule;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Folds the month calendar into a week as the day's list is dragged up, and unfolds it when the
 * list is dragged down from its top: the list moves between its resting place (lvTargetDragY) and
 * the calendar's top, the month moves up until the chosen row (calTargetDragY) reaches the top.
 */
public class FControl {

    public interface ViewTransListener {
        /** The drag changed direction: true up (folding), false down (unfolding). */
        void transToDir(boolean dir);

        /** The list reached the top: the month is folded. */
        void isTop();

        /** The list is back at its resting place: the month is unfolded. */
        void isBottom();
    }

    private final ListView listView;
    private final ViewPager monthPager;
    private ViewTransListener listener;
    private float lastY;
    private boolean dragging;

    public FControl(ListView listView, ViewPager monthPager) {
        this.listView = listView;
        this.monthPager = monthPager;
    }

    public void setMainViewTransListener(ViewTransListener listener) {
        this.listener = listener;
    }

    /** Handles a touch on the list; true when it moved the views (the list does not scroll then). */
    public boolean onTouchEvent(MotionEvent event, float lvTargetDragY, float calTargetDragY) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getRawY() - lastY;
                lastY = event.getRawY();
                float offset = lvTargetDragY + listView.getTranslationY();
                boolean atListTop = listView.getFirstVisiblePosition() == 0
                        && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
                boolean folding = dy < 0 && offset > 0;
                boolean unfolding = dy > 0 && atListTop && offset < lvTargetDragY;
                if (!folding && !unfolding) {
                    return dragging;
                }
                if (listener != null && !dragging) {
                    listener.transToDir(folding);
                }
                dragging = true;
                float moved = Math.max(0, Math.min(lvTargetDragY, offset + dy));
                listView.setTranslationY(moved - lvTargetDragY);
                float ratio = lvTargetDragY == 0 ? 0 : 1 - moved / lvTargetDragY;
                monthPager.setTranslationY(-calTargetDragY * ratio);
                if (listener != null) {
                    if (moved == 0) {
                        listener.isTop();
                    } else if (moved == lvTargetDragY) {
                        listener.isBottom();
                    }
                }
                return true;
            }
            default:
                boolean was = dragging;
                dragging = false;
                return was;
        }
    }
}
