package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.AccountAndSafeActivity;
import com.branoro.activity.LockActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingActivity;
import com.branoro.activity.SettingLockActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Turning the gesture lock on in the lock settings asks for the login's password: a wrong one is
 * refused and the switch goes back off, the right one leads to drawing the pattern.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LockPasswordTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** Turns the gesture lock on and answers its password prompt with this password. */
    private static void turnOn(CheckBox gesture, String password) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        gesture.performClick();
        AlertDialog prompt = (AlertDialog) ScreensRig.await("the password prompt", new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != before && dialog != null && dialog.isShowing() ? dialog : null;
            }
        });
        ((EditText) prompt.findViewById(R.id.input_password)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theLoginsPasswordTurnsTheGestureLockOn() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(home, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.setting_account_ll).performClick();
        AccountAndSafeActivity safety = Robolectric.buildActivity(AccountAndSafeActivity.class, ScreensRig.nextStarted(settings)).setup().get();
        ((View) ScreensRig.findText(safety.getWindow().getDecorView(), safety.getString(R.string.setting_lock_all)).getParent()).performClick();
        SettingLockActivity lock = Robolectric.buildActivity(SettingLockActivity.class, ScreensRig.nextStarted(safety)).setup().get();
        CheckBox gesture = (CheckBox) lock.findViewById(R.id.cb_setting_lock_switch);

        turnOn(gesture, "not-her-password");
        final String refused = lock.getString(R.string.tips_auth_fail);
        ScreensRig.await("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(refused);
            }
        });
        assertFalse(gesture.isChecked());

        turnOn(gesture, "alice-pass-1");
        Intent draw = ScreensRig.started(lock, LockActivity.class);
        assertEquals(3, draw.getIntExtra(LockActivity.EXTRA_MODE, -1));
    }
}
