package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.VCardActivity;
import com.solrorix.dc.R;
import com.tang.gnettangsdkui.activity.CallActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * A colleague's card (VCardActivity): bob's name, position, mail and mobile from the company
 * directory, his signature from the org server; its chat button opens the chat with him, and a call
 * to his mobile through the call service opens the call screen with his name and numbers. Carol,
 * whose rank refuses her details, shows neither her number (nor its call icon) nor her mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ColleagueCardTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void showsBobsDetailsAndOpensAChatWithHim() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final VCardActivity card = Robolectric.buildActivity(VCardActivity.class,
                new Intent(home, VCardActivity.class).putExtra(VCardActivity.UID_EXTRA, "bob")).setup().get();
        ScreensRig.await("bob's card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.findViewById(R.id.start_chat).isEnabled();
            }
        });
        assertEquals("Bob Li", ((TextView) card.findViewById(R.id.nav_name)).getText().toString());
        assertEquals("Engineering Manager", ((TextView) card.findViewById(R.id.job_position)).getText().toString());
        assertEquals("bob@mail.example", ((TextView) card.findViewById(R.id.email)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.mobile)).getText().toString().startsWith("13800000002"));
        assertTrue(card.findViewById(R.id.mobile).isShown() && card.findViewById(R.id.mobile_call).isShown()
                && card.findViewById(R.id.email).isShown());
        ScreensRig.await("bob's signature", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Shipping the new release".contentEquals(((TextView) card.findViewById(R.id.nav_signature)).getText());
            }
        });

        card.findViewById(R.id.tv_start_chat).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("uid"));

        ShadowLooper.idleMainLooper(); // the card takes taps again (its buttons ignore a second tap until then)
        card.findViewById(R.id.mobile_call).performClick();
        TextView callService = ScreensRig.await("the call options", new Callable<TextView>() {
            @Override
            public TextView call() {
                for (Dialog sheet : ShadowDialog.getShownDialogs()) {
                    TextView option = ScreensRig.findText(sheet.getWindow().getDecorView(), "Call through the call service");
                    if (option != null) {
                        return option;
                    }
                }
                return null;
            }
        });
        callService.performClick();
        Intent call = ScreensRig.started(card, CallActivity.class);
        assertNotNull(card.getPackageManager().resolveActivity(call, 0)); // in the manifest
        View screen = Robolectric.buildActivity(CallActivity.class, call).setup().get().getWindow().getDecorView();
        assertNotNull(ScreensRig.findText(screen, "Bob Li"));
        assertNotNull(ScreensRig.findText(screen, "Call mobile 13800000002"));
        assertNotNull(ScreensRig.findText(screen, "Call office phone 010-1002"));

        // carol ranks too high: her card keeps her number, its call icon and her mail hidden
        final VCardActivity carols = Robolectric.buildActivity(VCardActivity.class,
                new Intent(home, VCardActivity.class).putExtra(VCardActivity.UID_EXTRA, "carol")).setup().get();
        final TextView mobile = (TextView) carols.findViewById(R.id.mobile);
        ScreensRig.await("carol's number with its area", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mobile.getText().toString().contains("Beijing");
            }
        });
        assertFalse(mobile.isShown() || carols.findViewById(R.id.mobile_call).isShown()
                || carols.findViewById(R.id.email).isShown());
    }
}
