package com.branoro.fragment;

import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.im.ImServer;

/**
 * Logging out from the settings: after the confirmation the user is off the IM server and the main
 * screen gives way to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class SettingsLogoutTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void logoutLeadsBackToTheLogin() throws Exception {
        final MainActivity home = ScreensRig.loginAndOpenMain();
        assertTrue(ImServer.online("alice"));
        SettingActivity settings = ScreensRig.logOut(home);

        ScreensRig.loginScreenStarted(home);
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        ScreensRig.await("alice off the IM server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ImServer.online("alice");
            }
        });
    }
}
