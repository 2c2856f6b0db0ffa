package com.branoro.fragment;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.im.ImServer;

/**
 * Kicked out by an administrator while on the main screen: the app tells why and, once the user
 * has read it, gives way to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class KickedTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aKickEndsInTheLoginScreen() throws Exception {
        final MainActivity home = ScreensRig.loginAndOpenMain();
        ImServer.kick("alice");

        AlertDialog told = (AlertDialog) ScreensRig.await("the kicked dialog", new Callable<Object>() {
            @Override
            public Object call() {
                for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // the main screen's, telling the server's reason
                    if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.getOwnerActivity() == home
                            && "admin operate".contentEquals(((TextView) dialog.findViewById(android.R.id.message)).getText())) {
                        return dialog;
                    }
                }
                return null;
            }
        });
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ScreensRig.loginScreenStarted(home);
        assertTrue(home.isFinishing());
    }
}
