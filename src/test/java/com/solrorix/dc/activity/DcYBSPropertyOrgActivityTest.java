package com.solrorix.dc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.VCardActivity;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The suppliers' org chart (from the contacts header): the suppliers, their departments and staff
 * (deptsOfProvider, empsByDeptOfProvider), browsed down to a person, who opens his card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DcYBSPropertyOrgActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        DcRig.startServers();
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    @Test
    public void supplierChartGoesDownToACard() throws Exception {
        DcRig.login("alice", "alice-pass-1");
        final DcYBSPropertyOrgActivity org = Robolectric.buildActivity(DcYBSPropertyOrgActivity.class).setup().get();
        DcRig.await("the suppliers", () -> DcRig.rows(org.list, R.id.name_tv).size() == 1);
        assertEquals("[Clean Co.]", DcRig.rows(org.list, R.id.name_tv).toString());

        DcRig.tap(org.list, R.id.name_tv, "Clean Co.");
        DcRig.await("Clean Co.'s departments", () -> DcRig.rows(org.list, R.id.name_tv).contains("Cleaning Crew"));
        DcRig.tap(org.list, R.id.name_tv, "Cleaning Crew");
        DcRig.await("the cleaning crew", () -> DcRig.rows(org.list, R.id.name_tv).contains("Bob Zhao"));
        assertEquals("[示例集团, Clean Co., Cleaning Crew]", DcRig.rows(org.header, R.id.title_tv).toString());

        DcRig.tap(org.list, R.id.name_tv, "Bob Zhao");
        Intent card = shadowOf(org).getNextStartedActivity();
        assertEquals(VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("bob", card.getStringExtra("uid"));
    }
}
