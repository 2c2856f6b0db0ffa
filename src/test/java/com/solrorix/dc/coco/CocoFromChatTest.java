package com.solrorix.dc.coco;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.fragment.ChatFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A Coco task made from a chat message: the message's long-press menu offers it, and the Coco
 * module opens on its edit page with the message, its chat and the kind of item as its extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class CocoFromChatTest {

    @BeforeClass
    public static void startServers() throws Exception {
        DcRig.startServers();
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    @Test
    public void aMessageBecomesACocoTask() throws Exception {
        MainActivity home = DcRig.openMain("alice", "alice-pass-1");
        String sid = MIMClient.getManager(SidManager.class).getChatSid("alice", "bob");
        Intent open = ChatActivity.intent(home).sid(sid).uid("bob").name("Bob Li").get();
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_layout);

        ((EditText) activity.findViewById(com.branoro.wrap.R.id.edit_input_text)).setText("Fix the lobby door");
        activity.findViewById(R.id.button_send).performClick();
        TextView message = DcRig.await("the message in the chat", () -> {
            DcRig.layout(chat.mRecyclerView);
            return DcRig.find(chat.mRecyclerView, "Fix the lobby door");
        });
        message.performLongClick();
        RecyclerView menu = (RecyclerView) ChatPopupMenu.getInstance().getPopupListWindow().getContentView().findViewById(R.id.rv_popup);
        DcRig.layout(menu);
        DcRig.find(menu, activity.getString(R.string.mc_chat_pop_menu_coco_task)).performClick();

        Intent coco = DcRig.nextStarted(activity);
        assertEquals(ModuleWebActivity.class.getName(), coco.getComponent().getClassName());
        assertEquals("com.drarezo.mx.coco.mc.prod", coco.getStringExtra("identifier"));
        JSONObject extras = PluginBean.getInstance(activity).getExtra(activity, new JSONArray());
        assertEquals("edit", extras.getString("name"));
        JSONObject store = extras.getJSONObject("store");
        assertEquals("Mission", store.getString("taskType"));
        assertEquals(sid, store.getString("sessionId"));
        assertEquals("Fix the lobby door", store.getString("content"));
        assertEquals("Fix the lobby door", store.getJSONArray("messages").getJSONObject(0).getString("content"));
    }
}
