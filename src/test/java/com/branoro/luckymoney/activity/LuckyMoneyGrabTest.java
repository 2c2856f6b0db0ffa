package com.branoro.luckymoney.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.adapter.holder.ChatRedPckHolder;
import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.fragment.ScreensRig;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.luckymoney.R;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A packet bob sends alice in their chat, grabbed and opened from the chat's message after her
 * login; its detail shows what she took.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LuckyMoneyGrabTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** The chat's red packet row, once the list shows it. */
    private static ChatRedPckHolder packetRow(ChatActivity chat) {
        RecyclerView list = ((PullToRefreshRecyclerView2) chat.findViewById(com.solrorix.dc.R.id.chat_recycler)).getRefreshableView();
        ScreensRig.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof ChatRedPckHolder) {
                return (ChatRedPckHolder) list.getChildViewHolder(list.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void grabAndOpenFromTheChatMessage() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        long balance = ScreensRig.row("walletAccounts", "uid", "alice").get("balance").getAsLong();
        // bob, on his phone, packs a packet for alice and sends it in their chat
        int rid = LuckyMoneyTest.packAndPay(ScreensRig.token("bob", "bob-pass-2"), "bob", "alice", "1", "2.00");
        ScreensRig.bobSends(MessageType.SubType.MESSAGE_CHAT_RED_PACKET.getValue(), new JSONObject().put("rid", rid)
                .put("message", "Best wishes!").put("lmType", 1).put("sendId", "bob").put("receiveId", "alice").toString());
        ChatActivity chat = ScreensRig.openChatWithBob(home);

        ScreensRig.await("the packet in the chat", () -> packetRow(chat)).redpack_layout.performClick();
        UnPackActivity unpack = Robolectric.buildActivity(UnPackActivity.class, ScreensRig.started(chat, UnPackActivity.class)).setup().get();
        ScreensRig.await("the packet's cover", () -> unpack.findViewById(R.id.unpack_layout).getVisibility() == View.VISIBLE);
        assertEquals("Best wishes!", ((TextView) unpack.findViewById(R.id.unpack_greeting)).getText().toString());
        unpack.findViewById(R.id.unpack_sticker).performClick();

        Intent detail = ScreensRig.started(unpack, ShowActivity.class);
        assertEquals(rid, detail.getIntExtra("rid", 0));
        JsonObject taken = ScreensRig.row("lmPackets", "rid", String.valueOf(rid)).getAsJsonArray("taken").get(0).getAsJsonObject();
        assertEquals("alice", taken.get("jid").getAsString());
        assertEquals(balance + 200, ScreensRig.row("walletAccounts", "uid", "alice").get("balance").getAsLong());
    }
}
