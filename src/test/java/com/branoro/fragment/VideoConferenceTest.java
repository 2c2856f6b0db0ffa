package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.SessionAdapterHolder;
import com.branoro.common.sdk.util.LocaleHelper;
import com.branoro.videoconference.activity.VideoConferenceActivity;
import com.selbemex.SELBEMEX;
import com.selbemex.callbacks.CallBack;
import com.selbemex.entities.Participant;
import com.selbemex.listeners.SELBEMEXListenerImpl;
import com.solrorix.dc.R;

import org.json.JSONObject;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The meeting screen from a group's chat, on the meeting of the group's conference message, and
 * from the messages tab's "+" menu: with bob in the stand-in's seeded meeting 800100 (at another
 * phone), alice's wrong password is refused on the screen, her right one joins her and lists both
 * of them, turning the phone keeps her in it, and hang up leaves the meeting, which the meeting
 * server tells bob.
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
    public void aliceOpensHerGroupsMeetingFromItsChatAndJoinsASeededOneWithItsPassword() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        // A group's conference message (bob's, on meeting 800200): alice's group chat shows its tip,
        // whose enter words open the meeting screen on that meeting, and the chat's banner tells of
        // the meeting in progress, whose Enter opens it too.
        final String teamId = ScreensRig.group("Weekly", "bob");
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long now = System.currentTimeMillis();
        JSONObject meeting = new JSONObject().put("conferenceId", "800200").put("subject", "Weekly").put("creatorAccount", "bob@meeting.example")
                .put("startTime", at.format(new Date(now - 60000))).put("endTime", at.format(new Date(now + 3600000)));
        ScreensRig.bobSends(new JSONObject().put("toId", teamId).put("sId", teamId).put("scene", "team_g").put("type", 1).put("subType", 23)
                .put("body", new JSONObject().put("status", 0).put("result", meeting).toString()));

        final SessionFragment sessions = ScreensRig.sessions(home);
        ScreensRig.await("the group's session with the conference", new Callable<SessionAdapterHolder>() {
            @Override
            public SessionAdapterHolder call() {
                SessionAdapterHolder row = ScreensRig.firstSessionRow(sessions);
                return row != null && teamId.equals(row.sid) && row.subtitle_tv.getText().toString().contains("[Video conference]") ? row : null;
            }
        }).item_content.performClick();
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, ScreensRig.started(home, ChatActivity.class)).setup().get();
        final ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        final View root = activity.getWindow().getDecorView();
        TextView tip = ScreensRig.await("the conference's tip", new Callable<TextView>() {
            @Override
            public TextView call() {
                ScreensRig.layout(root);
                return ScreensRig.findText(chat.mRecyclerView, activity.getString(R.string.mc_chat_video_conference_tips, "Bob Li"));
            }
        });
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] enter = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(activity.getString(R.string.mc_chat_tips_enter), text.subSequence(text.getSpanStart(enter[0]), text.getSpanEnd(enter[0])).toString());
        enter[0].onClick(tip);
        assertEquals("800200", meetingNumber(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

        // the banner over the chat, while the meeting runs
        ScreensRig.await("the banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.mConferenceView.isShown();
            }
        });
        assertEquals("Video conference in progress: Bob Li", chat.mConferenceTip.getText().toString());
        chat.mConferenceEnter.performClick();
        assertEquals("800200", meetingNumber(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

        // the "+" menu's meeting screen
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

    /** The meeting number that the meeting screen started by this intent shows. */
    private static String meetingNumber(Intent started) {
        assertEquals(VideoConferenceActivity.class.getName(), started.getComponent().getClassName());
        VideoConferenceActivity screen = Robolectric.buildActivity(VideoConferenceActivity.class, started).setup().get();
        return ((EditText) screen.findViewById(R.id.video_conference_number)).getText().toString();
    }
}
