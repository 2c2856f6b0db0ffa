package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.ScanLoginActivity;
import com.branoro.brcode.activity.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The PC login by QR code: the code a PC shows, scanned from the main screen, opens the scan
 * login on its uuid; alice confirms the PC's login there (a code once taken is no longer valid)
 * or cancels it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ScanLoginTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** Alice's main screen, from which she scans the code (uuid) her PC shows. */
    private MainActivity home;
    private final String uuid = UUID.randomUUID().toString();

    @Before
    public void login() throws Exception {
        home = DcRig.openMain("alice", "alice-pass-1");
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    @Test
    public void aScannedPcLoginIsConfirmedAndThenNoLongerValid() throws Exception {
        ScanLoginActivity screen = open(scanned(home, uuid));
        screen.findViewById(R.id.btn_mas_scan_login).performClick();
        awaitClosed(screen);
        JsonObject code = ScreensRig.row("scanLogins", "uuid", uuid);
        assertEquals("confirmed", code.get("state").getAsString());
        assertEquals("alice", code.get("uid").getAsString());

        awaitClosed(Robolectric.buildActivity(ScanLoginActivity.class, scanned(home, uuid)).setup().get());
        assertEquals("this QR code is no longer valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedPcLoginIsCancelled() throws Exception {
        ScanLoginActivity screen = open(scanned(home, uuid));
        screen.findViewById(R.id.btn_mas_scan_login_cancel).performClick();
        awaitClosed(screen);
        assertEquals("cancelled", ScreensRig.row("scanLogins", "uuid", uuid).get("state").getAsString());
    }

    /** The scanner, opened from the main screen, decodes the PC's code; answers the screen it starts. */
    private static Intent scanned(MainActivity home, String uuid) throws Exception {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(home, CaptureActivity.class)).create().get();
        scanner.handleDecode(new Result("https://api.host.example/muc-api/qrcode?uuid=" + uuid, null, null, BarcodeFormat.QR_CODE), null, 1f);
        Intent login = ScreensRig.started(home, ScanLoginActivity.class);
        assertEquals(uuid, login.getStringExtra("uuid"));
        return login;
    }

    /**
     * The scan login screen, once the stand-in has let alice take the code (its own loading dialog
     * gone; the main screen's dialogs, which come up meanwhile, are not it).
     */
    private static ScanLoginActivity open(Intent intent) throws Exception {
        final ScanLoginActivity screen = Robolectric.buildActivity(ScanLoginActivity.class, intent).setup().get();
        ScreensRig.await("the code taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ScreensRig.shownDialog(screen, R.id.common_loading_message) == null;
            }
        });
        assertFalse("the scan login closed: " + ShadowToast.getTextOfLatestToast(), screen.isFinishing());
        return screen;
    }

    private static void awaitClosed(final ScanLoginActivity screen) throws Exception {
        ScreensRig.await("the scan login closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }
}
