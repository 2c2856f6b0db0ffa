package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SwipeLayout of the AndroidSwipeLayout library (not on Maven Central): a row whose
 * last child (the surface) lies over the others (the bottom views with the row's actions). Opening
 * slides the surface aside by the bottom view's width, closing puts it back; swiping by touch is
 * not done.
 */
public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    private boolean open;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /** Shows the bottom views (when swiping is enabled). */
    public void open() {
        if (!swipeEnabled || getChildCount() < 2) {
            return;
        }
        View surface = getChildAt(getChildCount() - 1);
        surface.setTranslationX(-getChildAt(0).getWidth());
        open = true;
    }

    /** Covers the bottom views again. */
    public void close() {
        if (getChildCount() > 0) {
            getChildAt(getChildCount() - 1).setTranslationX(0);
        }
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
