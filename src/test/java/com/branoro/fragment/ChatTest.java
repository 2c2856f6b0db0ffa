package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.ChatEmojiTextHolder;
import com.branoro.bean.ConfigBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The chat's message list (ChatFragment): bob's text shows in the chat opened from his session,
 * and what alice sends from the chat's input joins it below, both as text rows; a voice message
 * recorded with the speak button is uploaded and sent. The chat's history (ChatRecordActivity)
 * lists what was said, from the server.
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
        return texts(chat.mChatAdapter.getMsgList());
    }

    private static String texts(Iterable<IMMessage> messages) {
        StringBuilder texts = new StringBuilder();
        for (IMMessage message : messages) {
            texts.append(message.getBody()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void showsTheConversationAndWhatIsSent() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.bobSays("Lunch at noon?");
        Intent open = ScreensRig.bobsChat(home);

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

        // the chat laid out in a phone's window: its list takes the screen's height and shows its rows
        ScreensRig.layout(activity.getWindow().getDecorView());
        int last = chat.mChatAdapter.getMsgList().size() - 1;
        ChatEmojiTextHolder row = (ChatEmojiTextHolder) chat.mRecyclerView.findViewHolderForAdapterPosition(last);
        assertNotNull(row);
        assertEquals("Yes, see you there", row.message_emoji.getText().toString());

        // alice holds the speak button for over a second: her voice goes out as a voice message
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btn_record).performClick();
        ScreensRig.layout(activity.getWindow().getDecorView());
        View speak = ((ChatRecordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.record)).view_press_speak;
        int[] at = new int[2];
        speak.getLocationInWindow(at);
        float x = at[0] + speak.getWidth() / 2f, y = at[1] + speak.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // what the microphone took (the platform's recorder writes nothing here)
        byte[] voice = "#!AMR\n voice of alice".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(MIMClient.getManager(AudioManager.class).getAudioFilePath()).toPath(), voice);
        final long pressed = System.currentTimeMillis();
        ScreensRig.await("a second of speech", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() - pressed > 1200;
            }
        });
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        IMMessage sent = ScreensRig.await("the voice message sent", new Callable<IMMessage>() {
            @Override
            public IMMessage call() {
                List<IMMessage> list = chat.mChatAdapter.getMsgList();
                IMMessage last = list.get(list.size() - 1);
                return last.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO
                        && last.getDeliveryStateType() == IMMessage.DeliveryState.MSG_SEND_SUCCESS ? last : null;
            }
        });
        sent.serial();
        assertEquals(voice.length, sent.getElementAudio().fSize);
        assertTrue(sent.getElementAudio().duration >= 1000);

        // the chat's history, from the server, lists what was said
        shadowOf(activity).clickMenuItem(R.id.action_history);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatRecordActivity.class.getName(), history.getComponent().getClassName());
        final ChatRecordActivity record = Robolectric.buildActivity(ChatRecordActivity.class, history).setup().get();
        ScreensRig.layout(record.getWindow().getDecorView());
        String listed = ScreensRig.await("the history", new Callable<String>() {
            @Override
            public String call() {
                for (Fragment page : record.getSupportFragmentManager().getFragments()) {
                    if (page instanceof ChatRecordAllFragment && ((ChatRecordAllFragment) page).mChatAdapter.getChatItemCount() > 0) {
                        return texts(((ChatRecordAllFragment) page).mChatAdapter.getMsgList());
                    }
                }
                return null;
            }
        });
        assertTrue(listed, listed.startsWith("Lunch at noon?|Yes, see you there|"));
        List<IMMessage> kept = ChatRecordAllFragment.messages;
        kept.get(kept.size() - 1).serial();
        assertEquals(sent.getElementAudio().taskId, kept.get(kept.size() - 1).getElementAudio().taskId);
    }

    /** A message of the history is hidden only when it was itself deleted, not when its id is part of a deleted one's. */
    @Test
    public void onlyTheDeletedMessageIsHiddenFromTheHistory() {
        ConfigBean.getInstance().config("delIds_s1", "m12;", true);
        IMMessage kept = new IMMessage();
        kept.setSId("s1");
        kept.setMid("m1");
        assertFalse(new ChatRecordAllFragment().hasDeleted(kept));
    }
}
