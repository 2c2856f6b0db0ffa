package com.branoro.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.common.sdk.util.URL;
import com.branoro.fragment.ScreensRig;
import com.branoro.schedule.activity.ScheduleActivity;
import com.branoro.schedule.activity.ShareUserListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sharing the calendar the workplace opens after alice's login (a colleague chosen, then the
 * share cancelled), and a calendar shared with her opening from the list of those who share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ScheduleShareTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void iShareMyCalendarAndSeeWhoSharesWithMe() throws Exception {
        ScheduleActivity calendar = ScheduleTest.openSchedule(ScheduleTest.login());
        shadowOf(calendar).clickMenuItem(R.id.action_list);
        ScreensRig.popupView(R.id.share_me).performClick();
        ShareUserListActivity mine = Robolectric.buildActivity(ShareUserListActivity.class, ScreensRig.nextStarted(calendar)).setup().get();
        shadowOf(mine).clickMenuItem(R.id.action_add);
        Intent choose = shadowOf(mine).getNextStartedActivity();
        assertEquals(URL.APP_PACKAGE_NAME + ".ContactChooserActivity", choose.getAction());
        ContactChooserActivity chooser = Robolectric.buildActivity(ContactChooserActivity.class, new Intent(choose)).setup().get();
        ScreensRig.pick(ScreensRig.commonContacts(chooser), "bob");
        chooser.findViewById(com.solrorix.dc.R.id.ok).performClick();
        shadowOf(mine).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        RecyclerView shared = ((com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) mine.findViewById(R.id.refresh_layout)).getRefreshableView();
        ScreensRig.await("bob among my shares", () -> shared.getAdapter().getItemCount() == 1);
        assertNotNull(ScreensRig.row("calendarShares", "shareuserid", "bob"));
        shared.measure(0, 0);
        shared.layout(0, 0, 1000, 1000);
        shared.getChildAt(0).findViewById(R.id.item_share_delete).performClick();
        ScreensRig.await("the share cancelled", () -> shared.getAdapter().getItemCount() == 0);
        assertNull(ScreensRig.row("calendarShares", "shareuserid", "bob"));

        shadowOf(calendar).clickMenuItem(R.id.action_list);
        ScreensRig.popupView(R.id.look_other).performClick();
        ShareUserListActivity others = Robolectric.buildActivity(ShareUserListActivity.class, ScreensRig.nextStarted(calendar)).setup().get();
        RecyclerView toMe = ((com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) others.findViewById(R.id.refresh_layout)).getRefreshableView();
        ScreensRig.await("carol's share", () -> toMe.getAdapter().getItemCount() == 1);
        toMe.measure(0, 0);
        toMe.layout(0, 0, 1000, 1000);
        toMe.getChildAt(0).performClick();
        Intent carols = shadowOf(others).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), carols.getComponent().getClassName());
        assertEquals("carol", carols.getStringExtra("uid"));
        assertTrue(carols.getStringExtra("userName").startsWith("Carol"));
    }
}
