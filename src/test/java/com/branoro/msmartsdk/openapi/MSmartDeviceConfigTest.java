package com.branoro.msmartsdk.openapi;

import static com.branoro.msmartsdk.openapi.MSmartTestSupport.ACCOUNT;
import static com.branoro.msmartsdk.openapi.MSmartTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.branoro.msmartsdk.openapi.MSmartTestSupport.Outcome;
import com.branoro.msmartsdk.openapi.MSmartTestSupport.WifiAir;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.msmart.Appliance;

/** Wi-Fi set-up of a new appliance over its own access point, then its bind in the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartDeviceConfigTest {

    private static final String SN = "0000AC11100013590121000000020002";
    private static final String ROUTER = "HomeRouter";
    private static final String ROUTER_SECURITY = "[WPA2-PSK-CCMP][ESS]";

    private Appliance appliance;

    @After
    public void tearDown() {
        if (appliance != null) {
            appliance.close();
        }
    }

    @Test
    public void setsUpANewApplianceThroughItsAccessPoint() throws Exception {
        MSmartTestSupport.joinLoopbackNetwork();
        appliance = new Appliance(SN, (byte) 0xAC, (short) 11001, new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x66},
                null, new byte[32], true, "ac.bin");
        WifiAir air = new WifiAir(ROUTER, ROUTER_SECURITY, appliance.apSsid(), ROUTER_SECURITY);

        MSmartSDK sdk = MSmartTestSupport.startSdk();
        Outcome<Void> login = new Outcome<>();
        ((MSmartUserManager) sdk.getSDKManager(MSmartSDK.USER_MANAGER_NAME)).loginWithAccount(ACCOUNT, PASSWORD, null, login);
        assertNull(login.await(20000).error);

        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) sdk.getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        final Outcome<Bundle> config = new Outcome<>();
        devices.startConfigureDevice(ROUTER, "router-pass", ROUTER_SECURITY, 6101, appliance.apSsid(), config);
        MSmartTestSupport.waitUntil(() -> {
            air.tick();
            return config.done;
        }, 180000);

        assertNull(String.valueOf(config.error), config.error);
        assertEquals(SN, config.data.getString("SN"));
        // The appliance got the router's name and password, left access-point mode and was bound.
        assertEquals(ROUTER, appliance.routerSsid());
        assertEquals("router-pass", appliance.routerPassword());
        assertFalse(appliance.isApMode());
        assertTrue(air.connectedSsid().contains(ROUTER));
        Outcome<List<Bundle>> list = new Outcome<>();
        devices.getAllDeviceList(list);
        boolean bound = false;
        for (Bundle device : list.await(20000).data) {
            bound |= SN.equals(device.getString("SN"));
        }
        assertTrue(bound);
    }
}
