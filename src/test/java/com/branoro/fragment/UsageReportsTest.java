package com.branoro.fragment;

import static org.junit.Assert.assertEquals;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.google.gson.JsonObject;
import com.solrorix.dc.DcRig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * The app's usage reports reach the data server under the app's key, naming the logged-in user:
 * alice's login and logout are reported as hers, carol's login with her department and employee
 * number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class UsageReportsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theLoginAndLogoutAreReportedAsAlices() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        awaitReport("alice", "login");
        ScreensRig.logOut(home);
        awaitReport("alice", "logout");
    }

    @Test
    public void carolsLoginReportNamesHerDepartmentAndEmployeeNumber() throws Exception {
        DcRig.login("carol", "carol-pass-3");
        JsonObject report = awaitReport("carol", "login");
        assertEquals("Sales", report.get("user_dept").getAsString());
        assertEquals("E003", report.get("user_dept_number").getAsString());
        DcRig.logout();
    }

    private static JsonObject awaitReport(final String uid, final String action) throws Exception {
        return ScreensRig.await(uid + "'s " + action + " report", new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                for (JsonObject row : StandInServer.start().store().table("usageReports")) {
                    JsonObject report = row.getAsJsonObject("report");
                    if ("app_base_action".equals(row.get("topic").getAsString())
                            && action.equals(report.get("action_type").getAsString())
                            && uid.equals(report.get("user_account").getAsString())) {
                        return report;
                    }
                }
                return null;
            }
        });
    }
}
