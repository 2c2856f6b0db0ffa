package com.branoro.fragment;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * The app's usage reports reach the data server under the app's key, naming the logged-in user:
 * alice's login and logout are reported as hers.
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
        awaitReport("login");
        ScreensRig.logOut(home);
        awaitReport("logout");
    }

    private static void awaitReport(final String action) throws Exception {
        ScreensRig.await("alice's " + action + " report", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JsonObject row : StandInServer.start().store().table("usageReports")) {
                    JsonObject report = row.getAsJsonObject("report");
                    if ("app_base_action".equals(row.get("topic").getAsString())
                            && action.equals(report.get("action_type").getAsString())
                            && "alice".equals(report.get("user_account").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
