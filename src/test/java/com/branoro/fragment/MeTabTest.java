package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.MyQrCodeActivity;
import com.branoro.activity.SettingActivity;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The me tab: the user's signature (asked for with the tab's fixed app key), the option rows the
 * app offers (the settings row opens the settings), the user's QR code, which opens his card, and
 * his picture. Each test logs out after it; alice's comes first, as its login waits for the
 * directory sync, which only the JVM's first login does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MeTabTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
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

    @Test
    public void showsTheUsersOwnPicture() throws Exception {
        MainActivity home = DcRig.openMain("bob", "bob-pass-2");
        home.findViewById(R.id.me_rbtn).performClick();
        final MeFragment2 me = ScreensRig.tab(home, MeFragment2.class);
        // the org server's answer, which the tab keeps, names his picture
        final SharedPreferences kept = home.getSharedPreferences("bob_personal_pref", Context.MODE_PRIVATE);
        ScreensRig.await("his picture's address", () -> kept.getString("photo", null));
        assertEquals("https://api.host.example/muc-api/api/user/photo/bob.png", kept.getString("photo", null));
        // loaded in place of the default head
        ScreensRig.await("his picture", () -> me.navHeadImg.getDrawable() instanceof BitmapDrawable
                && shadowOf(me.navHeadImg.getDrawable()).getCreatedFromResId() != R.drawable.mc_default_head);
    }
}
