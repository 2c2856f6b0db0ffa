package com.branoro.commonui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.branoro.commonui.TestCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestCommonApplication.class)
public class PullToRefreshRecyclerView2Test {

    @Test
    public void aRefreshEndsWithoutSlidingWhenAskedTo() {
        PullToRefreshRecyclerView2 view = new PullToRefreshRecyclerView2(RuntimeEnvironment.getApplication());
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // An empty list is ready to be pulled from either end.
        assertTrue(view.isReadyForPullStart());
        assertTrue(view.isReadyForPullEnd());
        assertTrue(view.getRefreshableView() != null);

        view.setRefreshing(true);
        ShadowLooper.idleMainLooper();
        assertTrue(view.isRefreshing());

        view.onRefreshComplete(false);
        assertFalse(view.isRefreshing());
        assertEquals(0, view.getScrollY());
    }
}
