package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.LockActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * A mistyped password on the login screen is refused with a dialog; the right one, typed next on
 * the same screen, logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LoginRetryTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theRightPasswordAfterAWrongOneLogsIn() throws Exception {
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("alice-pass-9");
        login.findViewById(R.id.login).performClick();
        AlertDialog refused = ScreensRig.await("the refusal", new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown instanceof AlertDialog && shown.isShowing() ? (AlertDialog) shown : null;
            }
        });
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the screens started before it (the started list is the whole program's) are passed over
        }

        ((EditText) login.findViewById(R.id.login_password_et)).setText("alice-pass-1");
        login.findViewById(R.id.login).performClick();
        Intent next = ScreensRig.nextStarted(login);
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
    }
}
