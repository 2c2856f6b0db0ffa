package com.garvira.sportal.sdk.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garvira.comm.app.SPAppLifecycleHandler;
import com.garvira.sportal.sdk.gesture.SPGestureControl;
import com.garvira.sportal.sdk.gesture.SPGestureData;
import com.garvira.sportal.sdk.gesture.SPGestureWidget;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Setting the gesture lock: the same pattern drawn twice on the pad becomes the password. The lock
 * pops up when the app comes back after longer than the set time in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SPGestureActivityTest {

    private static SPGestureWidget widget(SPGestureActivity activity) {
        int id = activity.getResources().getIdentifier("sportal_guesture_container", "id", activity.getPackageName());
        return (SPGestureWidget) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    /** Draws the points (1..9, row by row) with one stroke. */
    private static void draw(SPGestureWidget w, int... points) {
        float cell = Math.min(w.getWidth(), w.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = (w.getWidth() - 3 * cell) / 2 + ((points[i] - 1) % 3 + 0.5f) * cell;
            float y = (w.getHeight() - 3 * cell) / 2 + ((points[i] - 1) / 3 + 0.5f) * cell;
            w.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) w.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void patternDrawnTwiceIsSet() {
        SPGestureActivity activity = Robolectric.buildActivity(SPGestureActivity.class).setup().get();
        SPGestureWidget pad = widget(activity);
        assertTrue(pad.getWidth() > 0);

        draw(pad, 1, 2, 3, 5);
        assertFalse(SPGestureData.hasPassword(activity));
        draw(pad, 1, 2, 3, 5);

        assertTrue(SPGestureData.validatePassword(activity, "1235"));
        assertFalse(SPGestureData.validatePassword(activity, "1236"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternsThatDifferAreNotSet() {
        SPGestureActivity activity = Robolectric.buildActivity(SPGestureActivity.class).setup().get();
        SPGestureWidget pad = widget(activity);
        draw(pad, 1, 2, 3, 5);
        draw(pad, 7, 8, 9, 5);
        assertFalse(SPGestureData.hasPassword(activity));
        assertFalse(activity.isFinishing());
    }

    /** Time passes: the lock's one time stamp, that of the last time away, moves back as much. */
    private static void elapse(long millis) {
        if (SPGestureData.getLastTime() > 0) SPGestureData.setLastTime(SPGestureData.getLastTime() - millis);
    }

    /** The app goes to the background for that long and comes back. */
    private static void away(ActivityController<Activity> app, long millis) {
        app.pause().stop();
        elapse(millis);
        app.restart().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Back in the app before the time is up: the next time away counts anew. */
    @Test
    public void lockCountsFromTheLastTimeAway() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new SPAppLifecycleHandler());
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        SPGestureControl.startVerify(app.get(), 1, 60, false, null);
        try {
            away(app, 10_000);
            elapse(5 * 60_000);
            away(app, 10_000);
            assertFalse(SPGestureControl.isPopuping());

            away(app, 2 * 60_000);
            assertTrue(SPGestureControl.isPopuping());
        } finally {
            SPGestureControl.startVerify(app.get(), 0, 0, false, null);
            SPGestureControl.closePopup();
            ShadowLooper.idleMainLooper();
        }
    }
}
