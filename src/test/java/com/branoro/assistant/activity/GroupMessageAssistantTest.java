package com.branoro.assistant.activity;

import static com.branoro.features.FeaturesTestSupport.app;
import static com.branoro.features.FeaturesTestSupport.login;
import static com.branoro.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.assistant.R;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.features.FeaturesTestApp;
import com.branoro.features.FeaturesTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The group-message assistant as the messages tab's shortcut opens it: people are chosen, a text
 * is written and sent to each (the event ChatBean sends), and the sent message is listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeaturesTestApp.class)
public class GroupMessageAssistantTest {

    public static class Chat {
        GroupAssistantEvent sent;

        @Subscribe
        public void onEvent(GroupAssistantEvent event) {
            sent = event;
        }
    }

    private static AssistantMessage stored(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AssistantMessage) {
                return (AssistantMessage) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    @Test
    public void aMessageGoesToTheChosenPeopleAndIsListed() throws Exception {
        login("alice", "alice-pass-1");
        FeaturesTestSupport.user("bob");
        FeaturesTestSupport.user("carol");
        Chat chat = new Chat();
        EventBus.getDefault().register(chat);
        try {
            GroupMessageAssistantActivity assistant = Robolectric.buildActivity(GroupMessageAssistantActivity.class,
                    new Intent(app(), GroupMessageAssistantActivity.class)).setup().get();
            assistant.findViewById(R.id.create_group_message).performClick();
            Intent choose = shadowOf(assistant).getNextStartedActivity();
            assertEquals(app().getPackageName() + ".ContactChooserActivity", choose.getAction());
            String uids = "[{\"account\":\"bob\",\"appKey\":\"c2549d8e\"},{\"account\":\"carol\",\"appKey\":\"c2549d8e\"}]";
            shadowOf(assistant).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("uids_identifier_json", uids));
            Intent write = shadowOf(assistant).getNextStartedActivity();
            assertEquals(GroupMessageSendActivity.class.getName(), write.getComponent().getClassName());

            GroupMessageSendActivity send = Robolectric.buildActivity(GroupMessageSendActivity.class, write).setup().get();
            ((EditText) send.findViewById(R.id.edit_input_text)).setText("Team lunch at noon");
            shadowOf(send).clickMenuItem(R.id.action_send);
            assertTrue(send.isFinishing());
            assertEquals("Team lunch at noon", chat.sent.getContent());
            assertEquals(uids, chat.sent.getUids());
            assertEquals("Bob Li、Carol Zhang", chat.sent.getNames());

            ListView list = ((PullToRefreshListView) assistant.findViewById(R.id.pull_to_refresh)).getRefreshableView();
            waitUntil(() -> stored(list) != null);
            assertEquals("Team lunch at noon", stored(list).getContent());
        } finally {
            EventBus.getDefault().unregister(chat);
        }
    }
}
