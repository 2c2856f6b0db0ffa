package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * The NFC plugin (Nfc): the page asks whether the phone can read tags, starts reading (the
 * container screen takes the tags in the foreground), is told each tag held to the phone (its id
 * and techs), and stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class NfcPluginTest {

    @Before
    public void setUp() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void aTagHeldToThePhoneReachesThePage() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("nfc.html", "<html><body>NFC</body></html>"));
        PageBridge page = PageBridge.open(container);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(container);
        shadowOf(adapter).setEnabled(false);
        assertEquals("NFC_DISABLED", page.call("Nfc", "status").value);
        assertFalse(page.call("Nfc", "start").ok);

        shadowOf(adapter).setEnabled(true);
        assertEquals("NFC_OK", page.call("Nfc", "status").value);
        String start = page.exec("Nfc", "start", new JSONArray());
        assertEquals("nfc started!", page.await(start).value);
        assertSame(container, shadowOf(adapter).getEnabledActivity());

        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{4, 17, -94, 1}),
                ClassParameter.from(int[].class, new int[]{TagTechnology.NFC_A}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 1L));
        Intent discovered = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(container, discovered);
        PageBridge.Answer read = page.await(start);
        assertTrue(read.toString(), read.ok && read.keep);
        JSONObject json = new JSONObject((String) read.value);
        assertEquals("tag", json.getString("type"));
        assertEquals("[4,17,-94,1]", json.getJSONArray("id").toString());
        assertEquals("android.nfc.tech.NfcA", json.getJSONArray("techTypes").getString(0));

        assertEquals("nfc stop", page.call("Nfc", "stop").value);
        assertSame(container, shadowOf(adapter).getDisabledActivity());
    }

    @Test
    public void aSecondStartWithoutStopIsToldItStarted() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("nfc.html", "<html><body>NFC</body></html>"));
        PageBridge page = PageBridge.open(container);
        shadowOf(NfcAdapter.getDefaultAdapter(container)).setEnabled(true);

        assertEquals("nfc started!", page.call("Nfc", "start").value);
        assertEquals("nfc started!", page.call("Nfc", "start").value);
    }
}
