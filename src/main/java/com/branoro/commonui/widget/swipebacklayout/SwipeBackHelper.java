package com.branoro.commonui.widget.swipebacklayout;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back settings of one activity; swipeBackward closes it without an animation, showing the
 * previous activity beneath it. {@link #init} names the views that a swipe must not start on.
 */
public class SwipeBackHelper {

    /** What the activity is asked or told during a swipe back. */
    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();

        Activity getPreviousActivity();
    }

    private static final List<Class<?>> PROBLEM_VIEWS = new ArrayList<>();

    private final Activity activity;
    private final Delegate delegate;
    private boolean swipeBackEnable;
    private boolean onlyTrackingLeftEdge;
    private boolean weChatStyle;
    private int shadowResId;
    private boolean needShowShadow;
    private boolean shadowAlphaGradient;
    private float threshold = 0.3f;
    private boolean navigationBarOverlap;

    public static void init(Application application, List<Class<?>> problemViewClasses) {
        PROBLEM_VIEWS.clear();
        if (problemViewClasses != null) {
            PROBLEM_VIEWS.addAll(problemViewClasses);
        }
    }

    public SwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable && delegate.isSupportSwipeBack();
    }

    public void setIsOnlyTrackingLeftEdge(boolean only) {
        onlyTrackingLeftEdge = only;
    }

    public void setIsWeChatStyle(boolean weChat) {
        weChatStyle = weChat;
    }

    public void setShadowResId(int resId) {
        shadowResId = resId;
    }

    public void setIsNeedShowShadow(boolean show) {
        needShowShadow = show;
    }

    public void setIsShadowAlphaGradient(boolean gradient) {
        shadowAlphaGradient = gradient;
    }

    public void setSwipeBackThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setIsNavigationBarOverlap(boolean overlap) {
        navigationBarOverlap = overlap;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }

    /** Closes the activity at once (the swipe has already moved it away). */
    public void swipeBackward() {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
