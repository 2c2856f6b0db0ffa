package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.fragment.MeFragment2;
import com.branoro.fragment.ScreensRig;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Logging out from the Me tab and in again in the same process: the logout tells the platform
 * server, so the next login is not taken for one on another device and goes on to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LoginLogoutTest {

    @BeforeClass
    public static void startServers() throws Exception {
        DcRig.startServers();
    }

    @Test
    public void logoutFromTheMeTabThenLoginAgainLandsOnTheMainTabs() throws Exception {
        MainActivity home = DcRig.openMain("alice", "alice-pass-1");
        home.findViewById(R.id.me_rbtn).performClick();
        MeFragment2 me = DcRig.tab(home, MeFragment2.class);
        RecyclerView options = (RecyclerView) me.getView().findViewById(R.id.me_fragment_list);
        DcRig.await("the option rows", () -> options.getAdapter() != null && options.getAdapter().getItemCount() > 0);
        DcRig.tap(options, R.id.option_label, "Settings");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, DcRig.nextStarted(home)).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        AlertDialog confirm = DcRig.await("the confirmation", () -> (AlertDialog) ScreensRig.shownDialog(settings, android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = DcRig.await("the login screen", () -> started(home, LoginActivity.class));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) again.findViewById(R.id.login_username_et)).setText("alice");
        ((EditText) again.findViewById(R.id.login_password_et)).setText("alice-pass-1");
        while (shadowOf(again).getNextStartedActivity() != null) {
            // the screens started before it (the started list is the whole program's) are passed over
        }
        again.findViewById(R.id.login).performClick();
        // the login goes on (to the lock set-up) with no question about another device
        Object next = DcRig.await("the login's answer", () -> {
            Intent started = shadowOf(again).getNextStartedActivity();
            Dialog shown = ScreensRig.shownDialog(again, android.R.id.message);
            TextView question = shown != null ? (TextView) shown.findViewById(android.R.id.message) : null;
            return started != null ? started : question != null && question.length() > 0 ? question.getText() : null;
        });
        assertTrue("the login asked: " + next, next instanceof Intent);
        assertEquals(LockActivity.class.getName(), ((Intent) next).getComponent().getClassName());

        // the lock set-up's tip, passed over, leads to the main tabs
        LockActivity tip = Robolectric.buildActivity(LockActivity.class, (Intent) next).setup().get();
        DcRig.await("the tip page", () -> (View) tip.findViewById(R.id.cancel)).performClick();
        DcRig.await("the main tabs", () -> started(tip, MainActivity.class));
    }

    /** The next started screen of this class; the screens started before it are passed over. */
    private static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }
}
