package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The barcode plugin (MideaBarcode scan): the page asks for a scan, the app's capture screen opens
 * for a result, and the code it decodes comes back to the page; a cancelled scan is an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MideaBarcodePluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
        shadowOf((Application) WebRig.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void theScannedCodeReachesThePage() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("scan.html", "<html><body>Scan</body></html>"));
        PageBridge page = PageBridge.open(container);

        String scan = page.exec("MideaBarcode", "scan", new JSONArray());
        ShadowActivity.IntentForResult capture = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(WebRig.app().getPackageName() + ".CaptureActivity", capture.intent.getAction());
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, new Intent(capture.intent)).create().get();
        shadowOf(screen).setCallingActivity(container.getComponentName());
        screen.handleDecode(new Result("https://assets.example/42", null, null, BarcodeFormat.QR_CODE), null, 1f);
        shadowOf(container).receiveResult(capture.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        PageBridge.Answer answer = page.await(scan);
        assertTrue(answer.toString(), answer.ok);
        assertEquals("https://assets.example/42", answer.json().getString("text"));
        assertEquals("QR_CODE", answer.json().getString("format"));

        String again = page.exec("MideaBarcode", "scan", new JSONArray());
        capture = shadowOf(container).getNextStartedActivityForResult();
        shadowOf(container).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(page.await(again).ok);
    }

    @Test
    public void theScanAnswersItsOwnCallWhenThePageAsksForTheExtrasMeanwhile() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("scan.html", "<html><body>Scan</body></html>"));
        PageBridge page = PageBridge.open(container);

        String scan = page.exec("MideaBarcode", "scan", new JSONArray());
        ShadowActivity.IntentForResult capture = shadowOf(container).getNextStartedActivityForResult();
        page.call("MideaBarcode", "getScanExtra");
        shadowOf(container).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://assets.example/7").putExtra("SCAN_RESULT_TYPE", "QR_CODE"));

        PageBridge.Answer answer = page.await(scan);
        assertTrue(answer.toString(), answer.ok);
        assertEquals("https://assets.example/7", answer.json().getString("text"));
    }
}
