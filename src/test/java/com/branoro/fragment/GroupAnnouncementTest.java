package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.activity.GroupAnnouncementActivity;
import com.branoro.activity.MainActivity;
import com.branoro.events.ChatAtEvent;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A group's announcement: alice publishes one in her new group, which mentions the other members
 * (bob and carol); opened again, the group's announcement is hers, signed with her name. Renamed
 * on the group's settings screen, the group takes the name the IM server hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class GroupAnnouncementTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The mention the announcement screen hands to the chat. */
    public static class Mentions {
        final AtomicReference<ChatAtEvent> heard = new AtomicReference<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ChatAtEvent event) {
            heard.set(event);
        }
    }

    private static GroupAnnouncementActivity open(MainActivity home, String teamId) {
        return Robolectric.buildActivity(GroupAnnouncementActivity.class, new Intent(home, GroupAnnouncementActivity.class)
                .putExtra(GroupAnnouncementActivity.SID_EXTRA, teamId)
                .putExtra(GroupAnnouncementActivity.EDIT_ABLE_EXTRA, true)).setup().get();
    }

    @Test
    public void aPublishedAnnouncementMentionsTheMembersAndStays() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        String teamId = ScreensRig.group("Planning", "bob", "carol");
        Mentions mentions = new Mentions();
        EventBus.getDefault().register(mentions);

        final GroupAnnouncementActivity edit = open(home, teamId);
        shadowOf(edit).clickMenuItem(R.id.action_edit);
        ((EditText) edit.findViewById(R.id.input)).setText("Stand-up at nine");
        shadowOf(edit).clickMenuItem(R.id.action_publish);
        ScreensRig.await("the announcement published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("Stand-up at nine", mentions.heard.get().getMsg());
        String[] mentioned = mentions.heard.get().getAtIds();
        Arrays.sort(mentioned);
        assertEquals("[bob, carol]", Arrays.toString(mentioned));

        final GroupAnnouncementActivity again = open(home, teamId);
        ScreensRig.await("the announcement shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Stand-up at nine".contentEquals(((EditText) again.findViewById(R.id.input)).getText());
            }
        });
        String signed = ((TextView) again.findViewById(R.id.word_number)).getText().toString();
        assertTrue(signed, signed.startsWith("Alice Wang  "));

        // the owner renames the group on its settings screen: it takes the name the server hands back
        final ChatSettingActivity settings = ScreensRig.groupSettings(home, teamId, "Planning");
        settings.findViewById(R.id.view_chat_setting_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();   // shown: the current name is filled in
        ((EditText) rename.findViewById(com.branoro.wrap.R.id.content)).setText("Release train");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensRig.await("the name the server hands back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Release train".contentEquals(((TextView) settings.findViewById(R.id.group_name)).getText());
            }
        });
        assertEquals("Release train", DaoFactory.getTeamInfoDao().queryForTeamId(teamId).getName());
    }
}
