package com.branoro.fragment;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(home, SettingActivity.class)).setup().get();

        settings.findViewById(R.id.setting_logout).performClick();
        AlertDialog confirm = (AlertDialog) ScreensRig.await("the confirmation", new Callable<Object>() {
            @Override
            public Object call() {
                return ShadowDialog.getLatestDialog();
            }
        });
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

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
