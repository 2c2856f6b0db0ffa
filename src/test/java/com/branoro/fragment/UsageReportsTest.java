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
 * alice's logout is reported as hers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class UsageReportsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theLogoutIsReportedAsAlices() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.logOut(home);

        ScreensRig.await("alice's logout report", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JsonObject row : StandInServer.start().store().table("usageReports")) {
                    JsonObject report = row.getAsJsonObject("report");
                    if ("app_base_action".equals(row.get("topic").getAsString())
                            && "logout".equals(report.get("action_type").getAsString())
                            && "alice".equals(report.get("user_account").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
