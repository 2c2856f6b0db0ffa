package com.branoro.msmartsdk.openapi;

import static com.branoro.msmartsdk.openapi.MSmartTestSupport.ACCOUNT;
import static com.branoro.msmartsdk.openapi.MSmartTestSupport.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import com.branoro.msmartsdk.openapi.MSmartTestSupport.Outcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import standin.msmart.Appliance;

/** Firmware update of an appliance on the LAN: the SDK serves the image by TFTP and the appliance fetches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartDeviceOtaTest {

    private static final String SECRET = "54c29193b7b470bef9da14029324a9234eaa8fc1f8319d51771c9540da37fea9";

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
        byte[] secret = new byte[32];
        for (int i = 0; i < secret.length; i++) {
            secret[i] = (byte) Integer.parseInt(SECRET.substring(2 * i, 2 * i + 2), 16);
        }
        appliance = new Appliance("0000AC11100013590121000000010001", (byte) 0xAC, (short) 11001,
                new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55}, "271466977538721", secret, false, "ac.bin");
        // An image of several TFTP blocks, the last one short.
        byte[] image = new byte[3 * 512 + 100];
        new Random(7).nextBytes(image);
        File dir = new File(MSmartTestSupport.app().getFilesDir(), "firmware");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "ac.bin"))) {
            out.write(image);
        }

        MSmartSDK sdk = MSmartTestSupport.startSdk();
        Outcome<Void> login = new Outcome<>();
        ((MSmartUserManager) sdk.getSDKManager(MSmartSDK.USER_MANAGER_NAME)).loginWithAccount(ACCOUNT, PASSWORD, null, login);
        assertNull(login.await(20000).error);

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
        assertEquals(100, update.lastStep);
        assertArrayEquals(image, appliance.firmware());
    }
}
