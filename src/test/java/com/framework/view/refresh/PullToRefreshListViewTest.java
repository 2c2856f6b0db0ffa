package com.framework.view.refresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.application.TestFrameworkInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list refreshed by pulling it down and paged by pulling it up at its end. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView refreshView;
    private CommonAdapter<String> adapter;
    private int pulledDown;
    private int pulledUp;

    @Before
    public void setUp() {
        TestFrameworkInitializer.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new PullToRefreshListView(activity);
        refreshView.setPullRefreshEnabled(true);
        refreshView.setPullLoadEnabled(true);
        adapter = new CommonAdapter<String>(activity, new ArrayList<String>(), android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                helper.setText(android.R.id.text1, item);
            }
        };
        refreshView.getRefreshableView().setAdapter(adapter);
        // like the app's screens: the first page replaces the rows, later pages add to them
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                pulledDown++;
                adapter.updateData(new ArrayList<>(Arrays.asList("order 1", "order 2")));
                view.onPullDownRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                pulledUp++;
                List<String> more = new ArrayList<>(adapter.getDatas());
                more.add("order " + (more.size() + 1));
                adapter.updateData(more);
                view.onPullUpRefreshComplete();
            }
        });
        activity.setContentView(refreshView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestFrameworkInitializer.uninstall();
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingDownRefreshesAndPullingUpAtTheEndLoadsMore() {
        drag(30, 400);

        assertEquals(1, pulledDown);
        assertFalse(refreshView.isPullRefreshing());
        assertEquals(0, refreshView.getScrollY());
        ListView list = refreshView.getRefreshableView();
        assertEquals(2, list.getChildCount());
        assertEquals("order 1", ((TextView) list.getChildAt(0)).getText().toString());

        drag(400, 30);

        assertEquals(1, pulledDown);
        assertEquals(1, pulledUp);
        assertEquals(3, adapter.getCount());
        assertFalse(refreshView.isPullLoading());
    }

    @Test
    public void aShortPullOrADisabledDirectionDoesNothing() {
        drag(30, 50);
        refreshView.setPullLoadEnabled(false);
        drag(400, 30);

        assertEquals(0, pulledDown);
        assertEquals(0, pulledUp);
        assertEquals(0, refreshView.getScrollY());
    }

    @Test
    public void doPullRefreshingRefreshesAfterTheDelay() {
        refreshView.doPullRefreshing(true, 50);
        assertEquals(0, pulledDown);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));

        assertEquals(1, pulledDown);
        assertTrue(refreshView.getRefreshableView().getCount() == 2);
    }
}
