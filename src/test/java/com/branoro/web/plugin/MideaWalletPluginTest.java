package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The wallet plugin (MideaWallet): a page opens the wallet's pay page (openH5Wallet, by GET with
 * its params, URL-encoded, in the query) in a container screen of its own; the pay page reports
 * the result (h5WalletResult), which goes back to the page that opened it, and the pay screen
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MideaWalletPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void thePayPagesResultReachesThePageThatOpenedIt() throws Exception {
        WebRig.login("carol", "carol-pass-3");
        ModuleWebActivity shop = WebRig.open(WebRig.page("shop.html", "<html><body>Shop</body></html>"));
        PageBridge page = PageBridge.open(shop);

        String pay = page.exec("MideaWallet", "openH5Wallet", new org.json.JSONArray().put(new JSONObject()
                .put("url", "https://wallet.example/pay/page")
                .put("method", "get")
                .put("params", new JSONObject().put("orderId", "7").put("amount", "12.50").put("note", "rent & fees").toString())));
        Intent opened = WebRig.started(shop);
        assertEquals(ModuleWebActivity.class.getName(), opened.getComponent().getClassName());
        ModuleWebActivity wallet = WebRig.open(opened);
        PageBridge payPage = PageBridge.open(wallet);
        assertEquals("https://wallet.example/pay/page?orderId=7&amount=12.50&note=rent+%26+fees", payPage.url());

        assertTrue(payPage.call("MideaWallet", "h5WalletResult", new JSONObject().put("result", "0").put("orderId", "7")).ok);
        assertTrue(wallet.isFinishing());
        PageBridge.Answer result = page.await(pay);
        assertTrue(result.toString(), result.ok);
        assertEquals("0", result.json().getString("result"));
        assertEquals("7", result.json().getString("orderId"));
    }
}
