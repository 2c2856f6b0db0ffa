package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.SessionAdapterHolder;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The messages tab: a message bob sends alice shows as his session, with its text and unread
 * count, and the tab's badge counts it; tapping the session opens the chat with bob.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MessagesTabTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aMessageFromBobIsListedWithItsUnreadCount() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final SessionFragment sessions = ScreensRig.sessions(home);

        ScreensRig.bobSays("Lunch at noon?");
        final String sid = MIMClient.getManager(SidManager.class).getChatSid("alice", "bob");
        final int position = ScreensRig.await("bob's session", new Callable<Integer>() {
            @Override
            public Integer call() {
                int i = 0;
                for (IMSession session : sessions.mAdapter.getData()) {
                    if (sid.equals(session.getSid()) && session.getUnread() == 1) {
                        return i;
                    }
                    i++;
                }
                return null;
            }
        });

        // The list shows a search bar above the sessions.
        RecyclerView list = sessions.session_recycler.getRefreshableView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        SessionAdapterHolder row = (SessionAdapterHolder) list.findViewHolderForAdapterPosition(position + 1);
        assertEquals("Bob Li", row.title_tv.getText().toString());
        assertEquals("Lunch at noon?", row.subtitle_tv.getText().toString());
        assertEquals("1", row.times_tv.getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.message_count_tv)).getText().toString());

        row.item_content.performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sid, chat.getStringExtra(ChatActivity.SID_EXTRA));
    }
}
