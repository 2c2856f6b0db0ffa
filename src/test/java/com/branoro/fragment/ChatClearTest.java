package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.activity.MainActivity;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Clearing a chat's history on its settings screen: the chat opened again holds none of what was
 * said before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ChatClearTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The chat's list, once it holds a message. */
    private static ChatFragment withMessages(ChatActivity chat) throws Exception {
        final ChatFragment list = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        return ScreensRig.await("a message in the chat", new Callable<ChatFragment>() {
            @Override
            public ChatFragment call() {
                return list.mChatAdapter.getMsgList().isEmpty() ? null : list;
            }
        });
    }

    @Test
    public void aClearedChatReopensEmpty() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.bobSays("Did you get the slides?");
        Intent open = ScreensRig.bobsChat(home);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        withMessages(chat);

        shadowOf(chat).clickMenuItem(R.id.action_setting);
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, ScreensRig.nextStarted(chat)).setup().get();
        settings.findViewById(R.id.view_chat_setting_clear).performClick();
        ScreensRig.confirm();

        // opened again, the chat holds only what is said after the clear
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ScreensRig.bobSays("Never mind");
        ChatFragment after = withMessages(again);
        assertEquals(1, after.mChatAdapter.getMsgList().size());
        assertEquals("Never mind", after.mChatAdapter.getMsgList().get(0).getBody());
    }
}
