package com.branoro.luckymoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.MeFragment2;
import com.branoro.fragment.ScreensRig;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.luckymoney.R;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;
import com.google.gson.JsonObject;
import com.solrorix.dc.DcRig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;

/**
 * Lucky money against the stand-in, after alice's login: a packet sent from bob's chat's "+" grid
 * and paid on the wallet's pay page, which the chat then carries to bob. (The other jobs' tests, in
 * this package, use the paths here: one login each.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LuckyMoneyTest {
    static final String LM = "https://luckymoney.example/lm-api/";
    private static final String HISTORY = "https://api.host.example/muc-api/api/roaming/queryRoamingMessagesWithUid";

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** Lucky money's own screen, as the wallet's page (the Me tab's wallet) opens it. */
    static com.branoro.luckymoney.activity.MainActivity openLuckyMoney(MainActivity home) throws Exception {
        WebRig.start();
        home.findViewById(com.solrorix.dc.R.id.me_rbtn).performClick();
        RecyclerView options = ScreensRig.tab(home, MeFragment2.class).getView().findViewById(com.solrorix.dc.R.id.me_fragment_list);
        ScreensRig.await("the Me tab's options", () -> options.getAdapter() != null && options.getAdapter().getItemCount() > 0);
        DcRig.tap(options, com.solrorix.dc.R.id.option_label, "Wallet");
        ModuleWebActivity wallet = WebRig.open(ScreensRig.started(home, ModuleWebActivity.class));
        assertTrue(PageBridge.open(wallet).call("MideaWallet", "openAppLuckyMoney").ok);
        return Robolectric.buildActivity(com.branoro.luckymoney.activity.MainActivity.class,
                ScreensRig.started(wallet, com.branoro.luckymoney.activity.MainActivity.class)).setup().get();
    }

    /** A packet packed and paid by the user through the server and the wallet (as the create screen does). */
    static int packAndPay(String token, String uid, String receiver, String quantity, String total) throws Exception {
        JsonObject packed = ScreensRig.post(LM + "redEnvelope/packRedEnvelope", token, "jid", uid, "received_id", receiver,
                "message", "Best wishes!", "quantity", quantity, "total_amount", total, "type", "1");
        int rid = packed.getAsJsonObject("data").get("rid").getAsInt();
        JsonObject pay = ScreensRig.post(LM + "redpack/pay", token, "rid", String.valueOf(rid), "uid", uid).getAsJsonObject("data");
        ScreensRig.post(pay.get("url").getAsString(), token, "param", pay.get("param").getAsString());
        ScreensRig.post(LM + "redpack/payResult", token, "rid", String.valueOf(rid), "payResult", "0", "uid", uid);
        return rid;
    }

    @Test
    public void sendFromAChatPaysOnTheWalletsPageAndTheChatCarriesIt() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        WebRig.start();
        String token = ConnectApplication.getInstance().getAccessToken();
        long balance = ScreensRig.row("walletAccounts", "uid", "alice").get("balance").getAsLong();
        ScreensRig.bobSays("Lunch at noon?");
        ChatActivity chat = ScreensRig.openChatWithBob(home);

        chat.findViewById(com.solrorix.dc.R.id.btn_add).performClick();
        RecyclerView grid = ScreensRig.await("the + grid", () -> (RecyclerView) chat.findViewById(com.solrorix.dc.R.id.chat_add_recycler));
        ScreensRig.layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (ScreensRig.findText(grid.getChildAt(i), "Lucky money") != null) {
                grid.getChildAt(i).performClick();
            }
        }
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, ScreensRig.started(chat, CreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.total_et)).setText("1.50");
        create.findViewById(R.id.summit_btn).performClick();

        // the wallet's pay page is posted the packet's order; the page's form reaches the wallet,
        // and the page hands its answer to the app
        Intent pay = ScreensRig.started(create, ModuleWebActivity.class);
        ModuleWebActivity wallet = Robolectric.buildActivity(ModuleWebActivity.class, pay).setup().get();
        ScreensRig.await("the pay page", () -> PageBridge.find(wallet.getWindow().getDecorView()));
        H5WalletInfo order = (H5WalletInfo) pay.getSerializableExtra(WebHelper.H5_WALLET_INFO_EXTRA);
        String param = URLDecoder.decode(order.getParams().substring("param=".length()), "UTF-8");
        JsonObject answer = ScreensRig.post(order.getUrl(), token, "param", param);
        assertTrue(PageBridge.open(wallet, order.getUrl()).call("MideaWallet", "payResult", answer.toString()).ok);

        String rid = ScreensRig.row("walletOrders", "orderId", param).get("rid").getAsString();
        ScreensRig.await("the packet paid", () -> ScreensRig.row("lmPackets", "rid", rid).get("paid").getAsBoolean());
        assertEquals(balance - 150, ScreensRig.row("walletAccounts", "uid", "alice").get("balance").getAsLong());
        String sid = MIMClient.getManager(SidManager.class).getChatSid("bob", "alice");
        ScreensRig.await("the packet in bob's chat", () -> ScreensRig.post(HISTORY, token, "sId", sid, "subType", "3")
                .toString().contains("\\\"rid\\\":" + rid));
    }
}
