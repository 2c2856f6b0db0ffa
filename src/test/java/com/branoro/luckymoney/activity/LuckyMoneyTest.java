package com.branoro.luckymoney.activity;

import static com.branoro.features.FeaturesTestSupport.app;
import static com.branoro.features.FeaturesTestSupport.login;
import static com.branoro.features.FeaturesTestSupport.post;
import static com.branoro.features.FeaturesTestSupport.row;
import static com.branoro.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.commonui.event.WalletPayLuckyMoneyEvent;
import com.branoro.features.FeaturesTestApp;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.event.LmChatEvent;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.luckymoney.model.RedEnvelopeDtlsList;
import com.branoro.luckymoney.type.LMType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Map;

/**
 * Lucky money against the stand-in: a packet sent from a group chat's "+" grid and paid through
 * the wallet, grabbed and opened from the chat message, its detail with a thank-you, and the
 * history with the year's totals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeaturesTestApp.class)
public class LuckyMoneyTest {
    private static final String LM = "https://luckymoney.example/lm-api/";

    /** What the app's wallet hands the packet's payment to, and what the chat receives. */
    public static class Listener {
        Map<String, String> pay;
        LmChatEvent chat;
        LMSplitEvent split;

        @Subscribe
        public void onEvent(WalletPayLuckyMoneyEvent event) {
            pay = event.getMap();
        }

        @Subscribe
        public void onEvent(LmChatEvent event) {
            chat = event;
        }

        @Subscribe
        public void onEvent(LMSplitEvent event) {
            split = event;
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    /** The wallet's pay page taking the order, then its result handed to the app as IWalletImpl does. */
    private static void payOnWalletPage(Map<String, String> pay, String token) throws Exception {
        JsonObject result = post(pay.get("url"), token, "param", pay.get("param"));
        LmPayEvent event = new LmPayEvent();
        event.setResult(result.get("result").getAsString());
        event.setRetinfo(result.get("retinfo").getAsString());
        event.setSuccess("0".equals(event.getResult()));
        event.setErrMsg(String.format("[%s]%s", event.getResult(), event.getRetinfo()));
        EventBus.getDefault().post(event);
    }

    /** The create screen as the chat's "+" grid opens it for a group. */
    private CreateActivity openFromGroupChat(String sid, int members) {
        Intent intent = new Intent(app(), CreateActivity.class)
                .putExtra("members", members)
                .putExtra("type", LMType.Lucky)
                .putExtra("change", true)
                .putExtra("uid", sid)
                .putExtra("sid", sid)
                .putExtra("toAppKey", FeaturesTestApp.APP_KEY);
        return Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
    }

    private void fillAndSubmit(CreateActivity activity, String quantity, String total) {
        ((EditText) activity.findViewById(R.id.quantity_et)).setText(quantity);
        ((EditText) activity.findViewById(R.id.total_et)).setText(total);
        activity.findViewById(R.id.summit_btn).performClick();
    }

    /** A packet packed and paid by the user through the server and the wallet (as the create screen does). */
    private static int packAndPay(String token, String uid, String sid, String quantity, String total) throws Exception {
        JsonObject packed = post(LM + "redEnvelope/packRedEnvelope", token, "jid", uid, "received_id", sid,
                "message", "Best wishes!", "quantity", quantity, "total_amount", total, "type", "1");
        int rid = packed.getAsJsonObject("data").get("rid").getAsInt();
        JsonObject pay = post(LM + "redpack/pay", token, "rid", String.valueOf(rid), "uid", uid).getAsJsonObject("data");
        post(pay.get("url").getAsString(), token, "param", pay.get("param").getAsString());
        post(LM + "redpack/payResult", token, "rid", String.valueOf(rid), "payResult", "0", "uid", uid);
        return rid;
    }

    @Test
    public void sendFromGroupChatPaysFromTheWalletAndPostsTheChatMessage() throws Exception {
        String token = login("alice", "alice-pass-1").getAccessToken();
        long balance = row("walletAccounts", "uid", "alice").get("balance").getAsLong();
        CreateActivity activity = openFromGroupChat("team-send", 3);

        fillAndSubmit(activity, "3", "1.50");
        waitUntil(() -> listener.pay != null);
        payOnWalletPage(listener.pay, token);

        assertNotNull(listener.chat);
        assertEquals(LMType.Lucky.getType(), new Gson().toJsonTree(listener.chat).getAsJsonObject().get("lmType").getAsInt());
        assertEquals("team-send", listener.chat.getReceiveId());
        assertTrue(activity.isFinishing());
        String rid = new Gson().toJsonTree(listener.chat).getAsJsonObject().get("rid").getAsString();
        waitUntil(() -> row("lmPackets", "rid", rid).get("paid").getAsBoolean());
        assertEquals(balance - 150, row("walletAccounts", "uid", "alice").get("balance").getAsLong());
    }

    @Test
    public void aPaymentTheWalletRefusesSendsNothing() throws Exception {
        String token = login("carol", "carol-pass-3").getAccessToken();
        CreateActivity activity = openFromGroupChat("team-poor", 3);

        fillAndSubmit(activity, "2", "100");
        waitUntil(() -> listener.pay != null);
        payOnWalletPage(listener.pay, token);

        assertEquals(null, listener.chat);
        assertFalse(activity.isFinishing());
        // telling the server it was paid does not make it so
        String rid = row("walletOrders", "orderId", listener.pay.get("param")).get("rid").getAsString();
        JsonObject answer = post(LM + "redpack/payResult", token, "rid", rid, "payResult", "0", "uid", "carol");
        assertEquals(16, answer.get("code").getAsInt());
        assertFalse(row("lmPackets", "rid", rid).get("paid").getAsBoolean());
    }

    @Test
    public void grabAndOpenFromTheChatMessage() throws Exception {
        String aliceToken = login("alice", "alice-pass-1").getAccessToken();
        int rid = packAndPay(aliceToken, "alice", "team-grab", "2", "3.00");
        login("bob", "bob-pass-2");
        long balance = row("walletAccounts", "uid", "bob").get("balance").getAsLong();

        // as ChatMessageHelper.dealWithLuckMoney opens it
        Intent intent = new Intent(app(), UnPackActivity.class)
                .putExtra("rid", rid)
                .putExtra("appKey", FeaturesTestApp.APP_KEY)
                .putExtra("sid", "team-grab")
                .putExtra("type", LMType.Lucky)
                .putExtra("sendRecordId", 0)
                .putExtra("message", "Best wishes!")
                .putExtra("sendId", "alice")
                .putExtra("fName", "Alice Wang");
        UnPackActivity activity = Robolectric.buildActivity(UnPackActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.unpack_layout).getVisibility() == View.VISIBLE);
        assertEquals("Best wishes!", ((TextView) activity.findViewById(R.id.unpack_greeting)).getText().toString());

        activity.findViewById(R.id.unpack_sticker).performClick();
        waitUntil(() -> listener.split != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(rid, next.getIntExtra("rid", 0));
        JsonObject taken = row("lmPackets", "rid", String.valueOf(rid)).getAsJsonArray("taken").get(0).getAsJsonObject();
        assertEquals("bob", taken.get("jid").getAsString());
        assertEquals(balance + taken.get("amount").getAsLong(), row("walletAccounts", "uid", "bob").get("balance").getAsLong());
    }

    @Test
    public void detailShowsTheSharesAndSavesAThankYou() throws Exception {
        String aliceToken = login("alice", "alice-pass-1").getAccessToken();
        int rid = packAndPay(aliceToken, "alice", "team-show", "1", "2.00");
        String bobToken = login("bob", "bob-pass-2").getAccessToken();
        post(LM + "redpack/rob", bobToken, "rid", String.valueOf(rid), "uid", "bob");
        post(LM + "redpack/split", bobToken, "rid", String.valueOf(rid), "uid", "bob");

        ShowActivity activity = Robolectric.buildActivity(ShowActivity.class,
                new Intent(app(), ShowActivity.class).putExtra("rid", rid).putExtra("fName", "Alice Wang")).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitUntil(() -> activity.adapter.getCount() == 1);
        assertEquals("2.00", ((TextView) list.findViewById(R.id.lm_show_mySplitAmount)).getText().toString());

        activity.showSendMessage(null, 0);
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
        shadowOf(activity).receiveResult(message, Activity.RESULT_OK, new Intent().putExtra("message", "Thank you!"));

        waitUntil(() -> "Thank you!".equals(((RedEnvelopeDtlsList) activity.adapter.getItem(0)).getMessage()));
        JsonObject taken = row("lmPackets", "rid", String.valueOf(rid)).getAsJsonArray("taken").get(0).getAsJsonObject();
        assertEquals("Thank you!", taken.get("message").getAsString());
    }

    @Test
    public void sentHistoryShowsTheYearsTotals() throws Exception {
        String token = login("dave", "dave-pass-4").getAccessToken();
        packAndPay(token, "dave", "team-history", "2", "1.20");
        packAndPay(token, "dave", "team-history", "3", "0.30");

        SendedActivity activity = Robolectric.buildActivity(SendedActivity.class,
                new Intent(app(), SendedActivity.class)).setup().get();
        waitUntil(() -> activity.adapter.getCount() == 2);
        assertEquals("1.50", activity.lm_sended_money_sum.getText().toString());
        assertEquals("2", activity.lm_sended_luckymoney_number.getText().toString());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), activity.lm_sended_year.getText().toString());
        ShadowLooper.idleMainLooper();
    }
}
