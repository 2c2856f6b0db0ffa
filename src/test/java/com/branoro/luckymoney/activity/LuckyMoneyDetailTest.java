package com.branoro.luckymoney.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.fragment.ScreensRig;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.RedEnvelopeDtlsList;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A packet alice took, opened from her received packets in lucky money (the wallet's page opens
 * it): its detail shows her share, and she says thanks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LuckyMoneyDetailTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void detailShowsTheShareAndSavesAThankYou() throws Exception {
        com.branoro.activity.MainActivity home = ScreensRig.loginAndOpenMain();
        // bob sent alice a packet, which she took
        int rid = LuckyMoneyTest.packAndPay(ScreensRig.token("bob", "bob-pass-2"), "bob", "alice", "1", "2.00");
        String token = ConnectApplication.getInstance().getAccessToken();
        ScreensRig.post(LuckyMoneyTest.LM + "redpack/rob", token, "rid", String.valueOf(rid), "uid", "alice");
        ScreensRig.post(LuckyMoneyTest.LM + "redpack/split", token, "rid", String.valueOf(rid), "uid", "alice");

        MainActivity luckyMoney = LuckyMoneyTest.openLuckyMoney(home);
        luckyMoney.findViewById(R.id.lm_main_my_received_luckymoney).performClick();
        ReceivedActivity received = Robolectric.buildActivity(ReceivedActivity.class, ScreensRig.started(luckyMoney, ReceivedActivity.class)).setup().get();
        ListView packets = received.pullToRefreshListView.getRefreshableView();
        ScreensRig.await("the received packet", () -> received.adapter.getCount() == 1);
        packets.performItemClick(null, packets.getHeaderViewsCount(), 0);

        ShowActivity activity = Robolectric.buildActivity(ShowActivity.class, ScreensRig.started(received, ShowActivity.class)).setup().get();
        ListView list = activity.pullToRefreshListView.getRefreshableView();
        ScreensRig.await("the shares", () -> activity.adapter.getCount() == 1);
        assertEquals("2.00", ((TextView) list.findViewById(R.id.lm_show_mySplitAmount)).getText().toString());

        ScreensRig.layout(activity.getWindow().getDecorView());
        ScreensRig.findText(list, "Say thanks").performClick();
        Intent say = shadowOf(activity).getNextStartedActivity();
        SendMessageActivity message = Robolectric.buildActivity(SendMessageActivity.class, say).setup().get();
        ((EditText) message.findViewById(R.id.message_content)).setText("Thank you!");
        message.findViewById(R.id.message_send).performClick();
        shadowOf(activity).receiveResult(say, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());

        ScreensRig.await("the thanks in the detail", () -> "Thank you!".equals(((RedEnvelopeDtlsList) activity.adapter.getItem(0)).getMessage()));
        JsonObject taken = ScreensRig.row("lmPackets", "rid", String.valueOf(rid)).getAsJsonArray("taken").get(0).getAsJsonObject();
        assertEquals("Thank you!", taken.get("message").getAsString());
    }
}
