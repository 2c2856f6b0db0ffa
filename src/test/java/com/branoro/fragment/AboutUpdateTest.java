package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingAboutActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The about screen asks the platform for the app's latest version: a newer one is shown as the
 * latest version and offered at once with its release note; its terms-of-service row is labelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class AboutUpdateTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aNewerVersionIsOfferedWithItsReleaseNote() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class,
                new Intent(home, SettingAboutActivity.class)).setup().get();
        Dialog offer = ScreensRig.await("the update offer", new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() ? dialog : null;
            }
        });
        assertEquals("1.1", ((TextView) about.findViewById(R.id.setting_about_version)).getText().toString());
        assertEquals("User agreement", ((TextView) about.findViewById(R.id.nav_policies_1)).getText().toString());
        assertTrue(about.findViewById(R.id.nav_policies_1).isShown());
        String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.1") && message.endsWith("\nFaster start"));
    }
}
