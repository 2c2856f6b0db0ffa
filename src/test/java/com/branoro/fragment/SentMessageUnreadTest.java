package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.SessionAdapterHolder;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * alice reads bob's message and answers it: her own message is no unread one, so bob's session
 * row counts nothing unread and shows her answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class SentMessageUnreadTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void anAnswerLeavesTheRowWithNothingUnread() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.bobSays("Lunch at noon?");
        final SessionFragment sessions = ScreensRig.sessionList(home);
        ScreensRig.firstSessionRow(sessions).item_content.performClick();

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final ChatFragment list = (ChatFragment) chat.get().getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        ScreensRig.await("bob's message in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.mChatAdapter.getMsgList().size() == 1;
            }
        });
        ((EditText) chat.get().findViewById(com.branoro.wrap.R.id.edit_input_text)).setText("Yes, see you there");
        chat.get().findViewById(R.id.button_send).performClick();
        ScreensRig.await("the answer in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.mChatAdapter.getMsgList().size() == 2;
            }
        });
        chat.get().onBackPressed();
        chat.pause().stop().destroy();

        // bob's row, which counted his message, counts nothing unread
        SessionAdapterHolder row = ScreensRig.await("bob's row with nothing unread", new Callable<SessionAdapterHolder>() {
            @Override
            public SessionAdapterHolder call() {
                SessionAdapterHolder row = ScreensRig.firstSessionRow(sessions);
                return row != null && sessions.mAdapter.getData().get(0).getUnread() == 0 ? row : null;
            }
        });
        assertEquals(View.GONE, row.times_tv.getVisibility());
        assertEquals("Yes, see you there", row.subtitle_tv.getText().toString());
    }
}
