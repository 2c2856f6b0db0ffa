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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The property company's org chart (from the contacts header, for property staff): its
 * departments and staff (deptsOfOrgan, empsByDeptOfOrgan), browsed down and back along the path,
 * a person opening his card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DcPropertyOrgActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        DcRig.startServers();
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    @Test
    public void propertyChartGoesDownAndBackAndOpensACard() throws Exception {
        DcRig.login("alice", "alice-pass-1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DcPropertyOrgActivity.class)
                .putExtra("dept_id", "2001");
        final DcPropertyOrgActivity org = Robolectric.buildActivity(DcPropertyOrgActivity.class, start).setup().get();
        DcRig.await("the departments of 2001", () -> DcRig.rows(org.list, R.id.name_tv).size() == 2);
        assertEquals("[Service Desk, Maintenance]", DcRig.rows(org.list, R.id.name_tv).toString());

        // staff come before the departments under them; the path grows by the department
        DcRig.tap(org.list, R.id.name_tv, "Maintenance");
        DcRig.await("Maintenance's staff", () -> DcRig.rows(org.list, R.id.name_tv).contains("Dave Li"));
        assertEquals("[Dave Li, Electricians]", DcRig.rows(org.list, R.id.name_tv).toString());
        assertEquals("[Group, Maintenance]", DcRig.rows(org.header, R.id.title_tv).toString());

        // back along the path
        DcRig.tap(org.header, R.id.title_tv, "Group");
        DcRig.await("the departments of 2001 again", () -> DcRig.rows(org.list, R.id.name_tv).contains("Service Desk"));
        assertEquals("[Group]", DcRig.rows(org.header, R.id.title_tv).toString());

        DcRig.tap(org.list, R.id.name_tv, "Service Desk");
        DcRig.await("Service Desk's staff", () -> DcRig.rows(org.list, R.id.name_tv).contains("Alice Wang"));
        DcRig.tap(org.list, R.id.name_tv, "Alice Wang");
        Intent card = shadowOf(org).getNextStartedActivity();
        assertEquals(VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("alice", card.getStringExtra("uid"));
        assertEquals("D111", card.getStringExtra("departmentNumber"));
    }
}
