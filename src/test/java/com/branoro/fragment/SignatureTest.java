package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SignatureActivity;
import com.branoro.activity.VCardActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Editing one's own signature: the org server keeps the new text, and the user's card shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class SignatureTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theNewSignatureIsKeptAndShownOnTheCard() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final SignatureActivity edit = Robolectric.buildActivity(SignatureActivity.class,
                new Intent(home, SignatureActivity.class).putExtra("oldSignature", "")).setup().get();
        // the field keeps 30 characters, the counter counting down to 0/30
        ((EditText) edit.findViewById(R.id.input)).setText("This signature is certainly longer than thirty characters");
        assertEquals("This signature is certainly lo", ((EditText) edit.findViewById(R.id.input)).getText().toString());
        assertEquals("0/30", ((TextView) edit.findViewById(R.id.word_number)).getText().toString());
        ((EditText) edit.findViewById(R.id.input)).setText("Out until Monday");
        shadowOf(edit).clickMenuItem(com.branoro.wrap.R.id.action_send);
        ScreensRig.await("the signature sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Out until Monday", shadowOf(edit).getResultIntent().getStringExtra(SignatureActivity.EXTRA_SIGNATURE));
        assertEquals("Out until Monday", StandInServer.start().store().find("signatures", "uid", "alice").get("sign").getAsString());

        // her own card asks the org server for it
        final VCardActivity card = Robolectric.buildActivity(VCardActivity.class,
                new Intent(home, VCardActivity.class).putExtra(VCardActivity.UID_EXTRA, "alice")).setup().get();
        ScreensRig.await("the signature on her card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Out until Monday".contentEquals(((TextView) card.findViewById(R.id.nav_signature)).getText());
            }
        });
    }
}
