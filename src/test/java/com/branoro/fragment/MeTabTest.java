package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.MyQrCodeActivity;
import com.branoro.activity.SettingActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The me tab: the user's signature (asked for with the tab's fixed app key), the option rows the
 * app offers (the settings row opens the settings) and the user's QR code, which opens his card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MeTabTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void opensTheSettingsAndTheQrCode() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(R.id.me_rbtn).performClick();
        final MeFragment2 me = ScreensRig.tab(home, MeFragment2.class);
        final RecyclerView options = me.meFragmentList;
        ScreensRig.await("the option rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return options.getAdapter() != null && options.getAdapter().getItemCount() > 0;
            }
        });
        // her signature, from the org server
        ScreensRig.await("her signature", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Building the mobile app".contentEquals(me.navSignature.getText());
            }
        });
        ScreensRig.layout(options);
        View settings = null;
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            TextView label = (TextView) row.findViewById(R.id.option_label);
            if (label != null && "Settings".contentEquals(label.getText())) {
                settings = row;
            }
        }
        settings.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        me.getView().findViewById(R.id.nav_qr_code).performClick();
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(MyQrCodeActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("alice", card.getStringExtra("uid"));
    }
}
