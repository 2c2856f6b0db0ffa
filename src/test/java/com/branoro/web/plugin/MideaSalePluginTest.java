package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.branoro.ConnectApplication;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The sales pages' plugin (MideaSale): an appliance's QR code read as its Wi-Fi name and serial
 * number (snDecode), and files of the phone handed to the page as Base64 (getBase64s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MideaSalePluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void anAppliancesCodeGivesItsWifiNameAndSerial() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("sale.html", "<html><body>Sale</body></html>")));

        JSONObject link = page.call("MideaSale", "snDecode", "http://qr.example/a?cd=0000db31a2b4c5d6e7f801&SSID=ac_lobby").json();
        assertEquals("ac_lobby", link.getString("ssid"));
        assertEquals("0000DB31A2B4C5D6E7F801", link.getString("sn"));
        // a bare 22-character code: the Wi-Fi name comes from its last four characters
        JSONObject bare = page.call("MideaSale", "snDecode", "0000db31a2b4c5d6e7f9a1").json();
        assertEquals("midea_ac_f9a1", bare.getString("ssid"));
        assertEquals("0000DB31A2B4C5D6E7F9A1", bare.getString("sn"));
        // anything else is passed on as it is
        assertEquals("", page.call("MideaSale", "snDecode", "short").json().getString("ssid"));
    }

    @Test
    public void filesReachThePageAsBase64() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("files.html", "<html><body>Files</body></html>")));
        File photo = new File(WebRig.app().getFilesDir(), "nameplate.jpg");
        Files.write(photo.toPath(), "nameplate bytes".getBytes(StandardCharsets.UTF_8));

        PageBridge.Answer answer = page.call("MideaSale", "getBase64s", photo.getAbsolutePath());
        assertTrue(answer.toString(), answer.ok);
        JSONArray files = answer.json().getJSONArray("base64");
        assertEquals("nameplate bytes", new String(Base64.decode(files.getString(0), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertTrue(!page.call("MideaSale", "getBase64s", new File(WebRig.app().getFilesDir(), "none.jpg").getAbsolutePath()).ok);
    }
}
