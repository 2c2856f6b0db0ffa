package com.branoro.commonui.widget;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.fragment.MessageFragment;
import com.branoro.fragment.ScreensRig;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The messages tab's session list pulled down at its top: it lists the sessions anew and puts its
 * header away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class PullToRefreshRecyclerView2Test {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aPullAtTheTopRefreshesTheSessions() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(R.id.message_rbtn).performClick();
        ScreensRig.tab(home, MessageFragment.class);
        PullToRefreshRecyclerView2 sessions = ScreensRig.await("the session list",
                () -> (PullToRefreshRecyclerView2) home.findViewById(R.id.session_recycler));

        ScreensRig.layout(home.getWindow().getDecorView());
        assertTrue(sessions.isReadyForPullStart());

        // a finger pulls the list down from its top and lets go
        long t = SystemClock.uptimeMillis();
        sessions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        for (int y = 60; y <= 700; y += 10) {
            sessions.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        sessions.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 200, 700, 0));
        assertTrue(sessions.isRefreshing());
        ScreensRig.await("the refreshed list", () -> !sessions.isRefreshing() && sessions.getScrollY() == 0);
    }
}
