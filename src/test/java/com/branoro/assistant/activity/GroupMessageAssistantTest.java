package com.branoro.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.MainActivity;
import com.branoro.assistant.R;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.fragment.MessageFragment;
import com.branoro.fragment.ScreensRig;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The group message assistant first thing after a login, as the messages tab's "+" menu opens it:
 * people are chosen, a text is written and sent, each receives it from the IM server, and the sent
 * message is listed, also by the history screen open meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class GroupMessageAssistantTest {
    private static final String HISTORY = "https://api.host.example/muc-api/api/roaming/queryRoamingMessagesWithUid";

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    private static AssistantMessage stored(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AssistantMessage) {
                return (AssistantMessage) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** The server's history of alice's chat with this user. */
    private static String history(String uid) throws Exception {
        String sid = MIMClient.getManager(SidManager.class).getChatSid(uid, "alice");
        return ScreensRig.post(HISTORY, ConnectApplication.getInstance().getAccessToken(), "sId", sid).toString();
    }

    @Test
    public void aMessageGoesToTheChosenPeopleAndIsListed() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(com.solrorix.dc.R.id.message_rbtn).performClick();
        ScreensRig.tab(home, MessageFragment.class).btn_add.performClick();
        ScreensRig.await("the + menu", () -> {
            Dialog menu = ScreensRig.shownDialog(home, com.solrorix.dc.R.id.view_group_assistant);
            return menu == null ? null : (View) menu.findViewById(com.solrorix.dc.R.id.view_group_assistant);
        }).performClick();
        GroupMessageAssistantActivity assistant = Robolectric.buildActivity(GroupMessageAssistantActivity.class,
                ScreensRig.nextStarted(home)).setup().get();

        assistant.findViewById(R.id.create_group_message).performClick();
        Intent choose = shadowOf(assistant).getNextStartedActivity();
        ContactChooserActivity chooser = Robolectric.buildActivity(ContactChooserActivity.class, new Intent(choose)).setup().get();
        ListView contacts = ScreensRig.commonContacts(chooser);
        ScreensRig.pick(contacts, "bob");
        ScreensRig.pick(contacts, "carol");
        chooser.findViewById(com.solrorix.dc.R.id.ok).performClick();
        shadowOf(assistant).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        Intent write = ScreensRig.nextStarted(assistant);
        GroupMessageHistoryActivity historyScreen = Robolectric.buildActivity(GroupMessageHistoryActivity.class).setup().get();
        GroupMessageSendActivity send = Robolectric.buildActivity(GroupMessageSendActivity.class, write).setup().get();
        ((EditText) send.findViewById(R.id.edit_input_text)).setText("Fire drill on Friday at 3pm");
        shadowOf(send).clickMenuItem(R.id.action_send);
        assertTrue(send.isFinishing());

        ScreensRig.await("bob's copy", () -> history("bob").contains("Fire drill on Friday at 3pm"));
        ScreensRig.await("carol's copy", () -> history("carol").contains("Fire drill on Friday at 3pm"));
        ListView list = ((PullToRefreshListView) assistant.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        assertEquals("Fire drill on Friday at 3pm", ScreensRig.await("the listed message", () -> stored(list)).getContent());
        ListView listed = ((PullToRefreshListView) historyScreen.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        assertEquals("Fire drill on Friday at 3pm", ScreensRig.await("the message in the open history", () -> stored(listed)).getContent());
    }
}
