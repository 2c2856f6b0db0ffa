package com.branoro.msmartsdk.openapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.msmartsdk.openapi.MSmartTestSupport.Outcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import standin.msmart.Appliance;

/** Firmware update of an appliance on the LAN: the SDK serves the image by TFTP and the appliance fetches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartDeviceOtaTest {

    private Appliance appliance;

    @After
    public void tearDown() {
        if (appliance != null) {
            appliance.close();
        }
    }

    @Test
    public void updatesTheFirmwareOverTftp() throws Exception {
        MSmartTestSupport.joinLoopbackNetwork();
        appliance = MSmartTestSupport.livingRoomAc();
        // An image of several TFTP blocks, the last one short.
        byte[] image = new byte[3 * 512 + 100];
        new Random(7).nextBytes(image);
        File dir = new File(MSmartTestSupport.app().getFilesDir(), "firmware");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "ac.bin"))) {
            out.write(image);
        }

        MSmartSDK sdk = MSmartTestSupport.startSdk();
        MSmartTestSupport.login(sdk);

        MSmartDeviceManager devices = (MSmartDeviceManager) sdk.getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        // Served from a folder without the image, the appliance reports the file missing.
        File empty = new File(MSmartTestSupport.app().getFilesDir(), "empty");
        empty.mkdirs();
        Outcome<Bundle> missing = new Outcome<>();
        devices.startOTAUpdate(appliance.apSsid(), empty.getPath(), false, false, missing);
        assertEquals(5633, missing.await(120000).error.getErrorCode());

        Outcome<Bundle> update = new Outcome<>();
        devices.startOTAUpdate(appliance.apSsid(), dir.getPath(), false, false, update);
        update.await(120000);

        assertNull(String.valueOf(update.error), update.error);
        // the last step is told by the file sender's thread as the final block is acknowledged
        MSmartTestSupport.waitUntil(() -> update.lastStep == 100, 10000);
        assertArrayEquals(image, appliance.firmware());
    }

    @Test
    public void readsTheVersionOnTheLanWhenNoWifiScanResultsCome() throws Exception {
        MSmartTestSupport.joinLoopbackNetwork();
        appliance = MSmartTestSupport.livingRoomAc();
        MSmartSDK sdk = MSmartTestSupport.startSdk();
        MSmartTestSupport.login(sdk);
        // The SDK keeps the Wi-Fi of the JVM's first Application; this case runs first in the
        // class (JUnit's fixed order), so the Wi-Fi here is the SDK's.
        WifiManager wifi = (WifiManager) MSmartTestSupport.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        ShadowApplication shadowApp = shadowOf(MSmartTestSupport.app());
        Intent scanResults = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        int listening = shadowApp.getReceiversForIntent(scanResults).size();

        // Asked over its access point, which no scan finds, and after the first scan no results
        // broadcast comes at all (as with Wi-Fi off).
        Outcome<Bundle> version = new Outcome<>();
        ((MSmartDeviceManager) sdk.getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME))
                .queryDeviceCurrentVer(appliance.apSsid(), true, version);
        MSmartTestSupport.waitUntil(() -> shadowApp.getReceiversForIntent(scanResults).size() > listening, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        assertNull(String.valueOf(version.await(60000).error), version.error);
        assertTrue(version.data.containsKey("version"));
    }
}
