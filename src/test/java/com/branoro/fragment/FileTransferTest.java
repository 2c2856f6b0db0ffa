package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.ChatFileHolder;
import com.branoro.im.sdk.model.IMMessage;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * File transfer (my PC), from the messages tab's "+" menu: alice's chat with herself sends a text
 * and a file, and shows both again when opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class FileTransferTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The chat's messages, as "body|" each, once the list holds this many, all sent. */
    private static String sent(final ChatActivity chat, final int count) throws Exception {
        final ChatFragment list = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        return ScreensRig.await(count + " messages sent", new Callable<String>() {
            @Override
            public String call() {
                StringBuilder bodies = new StringBuilder();
                for (IMMessage message : list.mChatAdapter.getMsgList()) {
                    if (message.getDeliveryStateType() != IMMessage.DeliveryState.MSG_SEND_SUCCESS) {
                        return null;
                    }
                    bodies.append(message.getBody()).append('|');
                }
                return list.mChatAdapter.getMsgList().size() == count ? bodies.toString() : null;
            }
        });
    }

    @Test
    public void aTextAndAFileAreSentAndKept() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        home.findViewById(R.id.message_rbtn).performClick();
        ScreensRig.tab(home, MessageFragment.class).btn_add.performClick();
        ScreensRig.await("the + menu", new Callable<View>() {
            @Override
            public View call() {
                Dialog menu = ScreensRig.shownDialog(home, R.id.view_my_computer);
                return menu == null ? null : menu.findViewById(R.id.view_my_computer);
            }
        }).performClick();
        Intent open = ScreensRig.started(home, ChatActivity.class);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

        EditText input = (EditText) chat.findViewById(com.branoro.wrap.R.id.edit_input_text);
        input.setText("Slides for the PC");
        chat.findViewById(R.id.button_send).performClick();
        assertEquals("", input.getText().toString());
        File minutes = new File(chat.getFilesDir(), "minutes.txt");
        Files.write(minutes.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        chat.findViewById(R.id.chat_file_layout).performClick();
        shadowOf(chat).receiveResult(ScreensRig.nextStarted(chat), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(minutes.getPath()))));
        assertTrue(sent(chat, 2).startsWith("Slides for the PC|"));

        // opened anew, File transfer shows both from the phone's store
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertTrue(sent(again, 2).startsWith("Slides for the PC|"));
        ChatFragment list = (ChatFragment) again.getSupportFragmentManager().findFragmentById(R.id.chat_layout);
        ScreensRig.layout(list.mRecyclerView);
        assertEquals("minutes.txt", ((ChatFileHolder) list.mRecyclerView.findViewHolderForAdapterPosition(1)).file_name.getText().toString());
    }
}
