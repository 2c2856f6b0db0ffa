package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.ChatEmojiTextHolder;
import com.branoro.im.sdk.model.IMMessage;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The chat's message list (ChatFragment): bob's text shows in the chat opened from his session,
 * and what alice sends from the chat's input joins it below, both as text rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ChatTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The texts the chat's list holds, in order. */
    private static String texts(ChatFragment chat) {
        StringBuilder texts = new StringBuilder();
        for (IMMessage message : chat.mChatAdapter.getMsgList()) {
            texts.append(message.getBody()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void showsTheConversationAndWhatIsSent() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.bobSays("Lunch at noon?");
        home.findViewById(R.id.message_rbtn).performClick();
        final MessageFragment messages = ScreensRig.tab(home, MessageFragment.class);
        final SessionFragment sessions = ScreensRig.await("bob's session", new Callable<SessionFragment>() {
            @Override
            public SessionFragment call() {
                SessionFragment list = (SessionFragment) messages.getChildFragmentManager().findFragmentById(R.id.container_session);
                return list != null && list.mAdapter.getItemCount() > 0 ? list : null;
            }
        });
        RecyclerView rows = sessions.session_recycler.getRefreshableView();
        ScreensRig.layout(rows);
        ((com.branoro.adapter.holder.SessionAdapterHolder) rows.findViewHolderForAdapterPosition(1)).item_content.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        ScreensRig.await("bob's message in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(chat).contains("Lunch at noon?|");
            }
        });

        ((EditText) activity.findViewById(com.branoro.wrap.R.id.edit_input_text)).setText("Yes, see you there");
        activity.findViewById(R.id.button_send).performClick();
        ScreensRig.await("alice's answer in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(chat).endsWith("Lunch at noon?|Yes, see you there|");
            }
        });

        ScreensRig.layout(chat.mRecyclerView);
        int last = chat.mChatAdapter.getMsgList().size() - 1;
        ChatEmojiTextHolder row = (ChatEmojiTextHolder) chat.mRecyclerView.findViewHolderForAdapterPosition(last);
        assertNotNull(row);
        assertEquals("Yes, see you there", row.message_emoji.getText().toString());
    }
}
