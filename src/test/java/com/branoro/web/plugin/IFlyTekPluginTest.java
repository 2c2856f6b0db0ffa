package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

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

/**
 * The dictation plugin (IFlyTek): with the microphone allowed, the page starts a dictation
 * session in the main process's speech engine and stops it; the session tells the page it is
 * complete (the engine is a stand-in that recognizes no text).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class IFlyTekPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
        shadowOf((Application) WebRig.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void aDictationSessionStartsAndCompletes() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("speak.html", "<html><body>Speak</body></html>")));

        String start = page.exec("IFlyTek", "speakStart", new JSONArray().put(new JSONObject().put("vadBos", 3000).put("radEos", 1000)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.call("IFlyTek", "speakStop").ok);
        PageBridge.Answer done = page.await(start);
        assertTrue(done.toString(), done.ok);
        assertEquals("speakStop", done.value);
    }
}
