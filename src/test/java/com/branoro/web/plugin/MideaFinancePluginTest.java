package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.common.sdk.util.URL;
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
 * The financial pages' plugin (MideaFinance): the newest app version from the platform's update
 * check, the AES the pages encrypt their data with (their key and iv), and the pay page it opens
 * with the page's params, URL-encoded, in its query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MideaFinancePluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void thePageLearnsTheLatestAppVersion() throws Exception {
        WebRig.login("alice", "alice-pass-1");
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("version.html", "<html><body>Version</body></html>")));

        JSONObject current = page.call("MideaFinance", "getVersionInfo").json();
        assertEquals(URL.APP_VERSION, current.getString("curVersion"));
        assertEquals(URL.APP_BUILD, current.getInt("curBuild"));

        PageBridge.Answer latest = page.call("MideaFinance", "getLatestAppVersion");
        assertTrue(latest.toString(), latest.ok);
        // the stand-in offers 1.1 (build 2), newer than this build
        assertEquals("1.1", latest.json().getString("latestVersion"));
        assertEquals(2, latest.json().getInt("latestBuildNo"));
    }

    @Test
    public void dataEncryptedWithThePagesKeyDecryptsBack() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("aes.html", "<html><body>AES</body></html>")));
        JSONObject key = new JSONObject().put("key", "0123456789abcdef").put("iv", "fedcba9876543210");

        PageBridge.Answer sealed = page.call("MideaFinance", "AESEncrypt", new JSONObject(key.toString()).put("data", "card 6222 0000"));
        assertTrue(sealed.toString(), sealed.ok);
        assertNotEquals("card 6222 0000", sealed.value);
        PageBridge.Answer opened = page.call("MideaFinance", "AESDecrypt", new JSONObject(key.toString()).put("data", sealed.value));
        assertEquals("card 6222 0000", opened.value);

        PageBridge.Answer wrongKey = page.call("MideaFinance", "AESDecrypt",
                new JSONObject().put("key", "short").put("iv", "fedcba9876543210").put("data", sealed.value));
        assertFalse(wrongKey.ok);
    }

    @Test
    public void thePayPageGetsThePagesParamsEncoded() throws Exception {
        ModuleWebActivity loan = WebRig.open(WebRig.page("loan.html", "<html><body>Loan</body></html>"));
        PageBridge page = PageBridge.open(loan);

        page.exec("MideaFinance", "openPayPage", new org.json.JSONArray().put(new JSONObject()
                .put("url", "https://finance.example/pay")
                .put("method", "get")
                .put("params", new JSONObject().put("note", "rent & fees").toString())));
        Intent opened = WebRig.started(loan);
        assertEquals("https://finance.example/pay?note=rent+%26+fees", PageBridge.open(WebRig.open(opened)).url());
    }
}
