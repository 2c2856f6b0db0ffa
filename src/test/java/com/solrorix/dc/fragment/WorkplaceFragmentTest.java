package com.solrorix.dc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.map.sdk.bean.PluginBean;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;
import com.solrorix.dc.activity.DcAppStoreActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The workplace tab (the app tab the aspects put in): the user's favourite apps as the platform
 * server keeps them (its default app and those the user added), leading to the app store; its
 * Coco pages, the user's tasks, schedules and meetings of today and tomorrow from the Coco calendar
 * server, an item opening its detail in the Coco module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class WorkplaceFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        DcRig.startServers();
    }

    /** The workplace's Coco page of this day (0 today, 1 tomorrow). */
    private static CocoFragment coco(WorkplaceFragment workplace, int day) {
        for (Fragment f : workplace.getChildFragmentManager().getFragments()) {
            if (f instanceof CocoFragment && f.getArguments().getInt("dateFlag") == day) {
                return (CocoFragment) f;
            }
        }
        return null;
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
        DcRig.setFavourites("alice");
    }

    @Test
    public void showsTheAppsAndTheDaysItems() throws Exception {
        DcRig.setFavourites("alice", "com.example.link.repair");
        MainActivity home = DcRig.openMain("alice", "alice-pass-1");
        final WorkplaceFragment workplace = DcRig.tab(home, WorkplaceFragment.class);
        // the workbench the platform keeps for alice: the default app, then the one she added
        DcRig.await("the favourite apps", () -> DcRig.rows(workplace.mRecyclerView, R.id.name_tv).toString().equals("[Notices, Repairs]"));

        // the grid's footer leads to all apps
        DcRig.layout(workplace.mRecyclerView);
        TextView footer = DcRig.find(workplace.mRecyclerView, home.getString(R.string.dc_workplace_all_apps));
        footer.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(DcAppStoreActivity.class.getName(), store.getComponent().getClassName());
        assertFalse(store.getBooleanExtra("edit", true));

        final CocoFragment today = DcRig.await("today's page", () -> coco(workplace, 0));
        final CocoFragment tomorrow = DcRig.await("tomorrow's page", () -> coco(workplace, 1));

        DcRig.await("today's items", () -> DcRig.rows(today.mCocoRecyclerView, R.id.content).size() == 2);
        assertEquals("[Check the lift report, Team lunch]", DcRig.rows(today.mCocoRecyclerView, R.id.content).toString());
        DcRig.await("tomorrow's items", () -> DcRig.rows(tomorrow.mCocoRecyclerView, R.id.content).size() == 1);
        assertEquals("[Weekly meeting]", DcRig.rows(tomorrow.mCocoRecyclerView, R.id.content).toString());

        DcRig.tap(today.mCocoRecyclerView, R.id.content, "Team lunch");
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ModuleWebActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.drarezo.mx.coco.mc.prod", detail.getStringExtra("identifier"));
        JSONObject extras = PluginBean.getInstance(RuntimeEnvironment.getApplication()).getExtra(home, new JSONArray());
        assertEquals("schedule-detail", extras.getString("name"));
        assertEquals("C1", extras.getJSONObject("params").getString("id"));
    }
}
