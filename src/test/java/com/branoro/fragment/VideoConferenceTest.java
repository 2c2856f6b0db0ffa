package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.common.sdk.util.LocaleHelper;
import com.branoro.videoconference.activity.VideoConferenceActivity;
import com.selbemex.SELBEMEX;
import com.selbemex.callbacks.CallBack;
import com.selbemex.entities.Participant;
import com.selbemex.listeners.SELBEMEXListenerImpl;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The meeting screen from the messages tab's "+" menu: with bob in the stand-in's seeded meeting
 * 800100 (at another phone), alice's wrong password is refused on the screen, her right one joins
 * her and lists both of them, turning the phone keeps her in it, and hang up leaves the meeting,
 * which the meeting server tells bob.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class VideoConferenceTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** Whether the meeting server has told this participant of one by that name in the meeting. */
    private static boolean sees(SELBEMEX participant, String name) {
        for (Participant p : participant.getParticipants().values()) {
            if (name.equals(p.getDisplay_name())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aliceJoinsASeededMeetingWithItsPasswordAndHangsUp() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(R.id.message_rbtn).performClick();
        ScreensRig.tab(home, MessageFragment.class).btn_add.performClick();
        View entry = ScreensRig.await("the + menu", new Callable<View>() {
            @Override
            public View call() {
                Dialog menu = ShadowDialog.getLatestDialog();
                return menu == null ? null : menu.findViewById(R.id.view_group_video);
            }
        });
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Intent started = ScreensRig.nextStarted(home);
        assertNotNull(home.getPackageManager().resolveActivity(started, 0)); // the manifest names the screen
        ActivityController<VideoConferenceActivity> controller = Robolectric.buildActivity(VideoConferenceActivity.class, started).setup();
        final VideoConferenceActivity screen = controller.get();
        assertEquals("Alice Wang", ((EditText) screen.findViewById(R.id.video_conference_name)).getText().toString());

        // bob, at another phone, is in the meeting (as a guest, without media)
        final SELBEMEX bob = new SELBEMEX(RuntimeEnvironment.getApplication());
        bob.setApiServer("meeting.example");
        bob.setCallType(SELBEMEX.CallType.none);
        bob.setSELBEMEXListener(new SELBEMEXListenerImpl());
        bob.connect("800100", "5678", "Bob Li", new CallBack() {
            @Override
            public void success(String msg) {
            }

            @Override
            public void failure(String msg) {
                throw new AssertionError(msg);
            }
        });

        ((EditText) screen.findViewById(R.id.video_conference_server)).setText("meeting.example");
        ((EditText) screen.findViewById(R.id.video_conference_number)).setText("800100");
        ((EditText) screen.findViewById(R.id.video_conference_password)).setText("0000");
        screen.findViewById(R.id.video_conference_join).performClick();
        ScreensRig.await("the wrong password refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "wrong meeting password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_conference_form).getVisibility());

        ((EditText) screen.findViewById(R.id.video_conference_password)).setText("5678");
        screen.findViewById(R.id.video_conference_join).performClick();
        final TextView participants = (TextView) screen.findViewById(R.id.video_conference_participants);
        ScreensRig.await("alice and bob in the meeting", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return participants.getText().toString().contains("Bob Li") && participants.getText().toString().contains("Alice Wang")
                        && sees(bob, "Alice Wang");
            }
        });
        assertEquals(View.GONE, screen.findViewById(R.id.video_conference_form).getVisibility());
        // her camera's view
        final ViewGroup videos = (ViewGroup) screen.findViewById(R.id.video_conference_videos);
        ScreensRig.await("her video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getChildCount() > 0;
            }
        });

        // she turns the phone (the screen keeps the app's own language): the same screen, still in
        // the meeting with its views and names
        RuntimeEnvironment.setQualifiers("+land");
        Configuration turned = new Configuration(Resources.getSystem().getConfiguration());
        turned.setLocale(new Locale(LocaleHelper.getLanguage(screen)));
        controller.configurationChange(turned);
        assertSame(screen, controller.get());
        assertEquals(View.GONE, screen.findViewById(R.id.video_conference_form).getVisibility());
        assertTrue(videos.getChildCount() > 0);
        assertTrue(participants.getText().toString().contains("Bob Li"));

        screen.findViewById(R.id.video_conference_hang_up).performClick();
        assertTrue(screen.isFinishing());
        ScreensRig.await("alice gone from bob's meeting", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sees(bob, "Alice Wang");
            }
        });
        bob.disconnect();
    }
}
