package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.CreateGroupActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.PrivateGroupActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Creating a group from the messages tab's "+" menu: the group screen opens the contact chooser,
 * where bob and carol are picked from the common contacts; the group made on the IM server opens
 * its chat, named after its members, which shows the server's notice of the members added. The
 * face-to-face group's screen shows no progress until its four digits are typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class CreateGroupTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void bobAndCarolMakeAGroupWithAlice() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        // the face-to-face group, as the messages tab's shortcut popup starts it, before a digit
        PrivateGroupActivity faceToFace = Robolectric.buildActivity(PrivateGroupActivity.class,
                new Intent(home, PrivateGroupActivity.class)).setup().get();
        assertEquals(View.GONE, faceToFace.findViewById(R.id.progressBar).getVisibility());

        home.findViewById(R.id.message_rbtn).performClick();
        final MessageFragment messages = ScreensRig.tab(home, MessageFragment.class);

        messages.btn_add.performClick();
        ScreensRig.await("the + menu", new Callable<View>() {
            @Override
            public View call() {
                Dialog menu = ScreensRig.shownDialog(home, R.id.view_create_group_chat);
                return menu == null ? null : menu.findViewById(R.id.view_create_group_chat);
            }
        }).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                ScreensRig.started(home, CreateGroupActivity.class)).setup().get();
        create.findViewById(R.id.group_by_contact).performClick();
        Intent choose = shadowOf(create).getNextStartedActivity();
        assertEquals(ContactChooserActivity.class.getName(), choose.getComponent().getClassName());

        ContactChooserActivity chooser = Robolectric.buildActivity(ContactChooserActivity.class, choose).setup().get();
        ListView contacts = ScreensRig.commonContacts(chooser);
        ScreensRig.pick(contacts, "bob");
        ScreensRig.pick(contacts, "carol");
        assertEquals(2, chooser.getUidList().size());
        chooser.findViewById(R.id.ok).performClick();
        assertTrue(chooser.isFinishing());

        shadowOf(create).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(create.isFinishing());

        // The new group's chat opens, named after its members.
        Intent chat = ScreensRig.started(home, ChatActivity.class);
        String name = chat.getStringExtra(ChatActivity.NAME_EXTRA);
        assertEquals("Bob Li,Carol Zh", name); // the members' names, cut at 15
        assertEquals(chat.getStringExtra(ChatActivity.UID_EXTRA), chat.getStringExtra(ChatActivity.SID_EXTRA));

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        final ChatFragment group = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        ScreensRig.await("the notice of the members added", new Callable<TextView>() {
            @Override
            public TextView call() {
                ScreensRig.layout(group.mRecyclerView);
                return ScreensRig.findText(group.mRecyclerView, "Added Bob Li、Carol Zhang to the group");
            }
        });
    }
}
