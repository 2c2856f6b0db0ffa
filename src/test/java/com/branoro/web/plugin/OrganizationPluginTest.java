package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.activity.DepartChooseActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.core.impl.Organization;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;
import com.solrorix.dc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The Organization plugin's fetchDepart: a page asks for a department of the company directory the
 * phone synced from the stand-in, with its sub-departments and its people.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class OrganizationPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    /** Alice signs in and the phone syncs the company directory from the stand-in. */
    private static void signInAndSync() throws Exception {
        CoreTestSupport.signIn("alice", "alice-pass-1");
        String synced = WebRig.app().getString(R.string.mc_org_sync_success);
        Organization.getInstance(WebRig.app()).syncOrganization(true);
        WebRig.waitUntil(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fetchDepartAnswersFromTheSyncedDirectory() throws Exception {
        signInAndSync();
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("org.html", "<html><body>Org</body></html>")));

        PageBridge.Answer answer = page.call("Organization", "fetchDepart",
                new JSONObject().put("departId", "D110").put("withChild", true).put("withUser", true));
        assertTrue(answer.toString(), answer.ok);
        JSONObject depart = new JSONObject((String) answer.value);
        assertEquals("Engineering", depart.getJSONObject("chooseDepart").getString("departmentName"));
        JSONArray children = depart.getJSONArray("children");
        assertEquals(1, children.length());
        assertEquals("D111", children.getJSONObject(0).getString("departmentNumber"));
        JSONArray users = depart.getJSONArray("users");
        assertEquals(1, users.length());
        assertEquals("bob", users.getJSONObject(0).getString("uid"));

        PageBridge.Answer unknown = page.call("Organization", "fetchDepart", new JSONObject().put("departId", "D999"));
        assertFalse(unknown.ok);
        assertEquals("depart not exist", unknown.value);
    }

    @Test
    public void chooseDepartAnswersTheCheckedDepartment() throws Exception {
        signInAndSync();
        ModuleWebActivity container = WebRig.open(WebRig.page("choose.html", "<html><body>Choose</body></html>"));
        PageBridge page = PageBridge.open(container);

        String choose = page.exec("Organization", "chooseDepart", new JSONArray().put(new JSONObject().put("limit", 1)));
        ShadowActivity.IntentForResult chooser = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(DepartChooseActivity.class.getName(),
                WebRig.app().getPackageManager().resolveActivity(chooser.intent, 0).activityInfo.name);
        DepartChooseActivity screen = Robolectric.buildActivity(DepartChooseActivity.class, new Intent(chooser.intent)).setup().get();
        ListView departs = screen.findViewById(R.id.listView);
        WebRig.waitUntil(() -> departs.getAdapter() != null && departs.getAdapter().getCount() > 0);
        View row = departs.getAdapter().getView(0, null, departs);
        String name = ((TextView) row.findViewById(R.id.name_tv)).getText().toString();
        row.findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.ok).performClick();
        shadowOf(container).receiveResult(chooser.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        PageBridge.Answer answer = page.await(choose);
        assertTrue(answer.toString(), answer.ok);
        JSONArray chosen = new JSONArray((String) answer.value);
        assertEquals(1, chosen.length());
        assertEquals(name, chosen.getJSONObject(0).getJSONObject("chooseDepart").getString("departmentName"));
    }
}
