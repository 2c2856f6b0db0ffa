package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.SessionAdapterHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * What alice types in her chat with bob and leaves unsent is her draft: on leaving the chat the
 * session row shows it, and the chat opened again from the row has it whole in its input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ChatDraftTest {

    private static final String DRAFT = "Remember the elevator inspection on Monday";

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aDraftShowsInTheRowAndComesBackWhole() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.bobSays("Lunch at noon?");
        final SessionFragment sessions = ScreensRig.sessionList(home);
        ScreensRig.firstSessionRow(sessions).item_content.performClick();

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ((EditText) chat.get().findViewById(com.branoro.wrap.R.id.edit_input_text)).setText(DRAFT);
        chat.get().onBackPressed();
        chat.pause().stop().destroy();

        // the row shows the draft, with no other message arriving
        SessionAdapterHolder row = ScreensRig.await("the draft in bob's row", new Callable<SessionAdapterHolder>() {
            @Override
            public SessionAdapterHolder call() {
                SessionAdapterHolder row = ScreensRig.firstSessionRow(sessions);
                return row != null && row.subtitle_tv.getText().toString().contains(DRAFT) ? row : null;
            }
        });
        assertEquals("[Draft] " + DRAFT, row.subtitle_tv.getText().toString());

        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens started before it (the started list is the whole program's) are passed over
        }
        row.item_content.performClick();
        final EditText input = (EditText) Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get().findViewById(com.branoro.wrap.R.id.edit_input_text);
        String restored = ScreensRig.await("the draft in the chat's input", new Callable<String>() {
            @Override
            public String call() {
                return input.length() > 0 ? input.getText().toString() : null;
            }
        });
        assertEquals(DRAFT, restored);
    }
}
