package com.branoro.msmartsdk.openapi;

import static com.branoro.msmartsdk.openapi.MSmartTestSupport.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.branoro.msmartsdk.openapi.MSmartTestSupport.Outcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.msmart.Appliance;

/** A bound appliance away from the phone's network: its commands go through the cloud, which carries them to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartDeviceManagerWanTest {

    private Appliance appliance;

    @After
    public void tearDown() {
        if (appliance != null) {
            appliance.close();
        }
    }

    @Test
    public void controlsTheApplianceThroughTheCloudWhileItsModuleRuns() throws Exception {
        appliance = MSmartTestSupport.livingRoomAc();
        MSmartSDK sdk = MSmartTestSupport.startSdk();
        MSmartTestSupport.login(sdk);
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) sdk.getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        assertTrue(listedOnline(devices));

        Outcome<Map> state = control(devices, "power", "on", "temperature", 23);
        assertNull(String.valueOf(state.error), state.error);
        assertEquals(23, appliance.temperature());
        state = control(devices, "temperature", 26);
        assertNull(String.valueOf(state.error), state.error);
        assertEquals("on", state.data.get("power"));
        assertEquals(26, state.data.get("temperature"));
        assertTrue(appliance.isPowerOn());
        assertEquals(26, appliance.temperature());

        // With its module gone the cloud reaches it no more.
        appliance.close();
        assertEquals(1010, control(devices, "power", "off").error.getSubErrorCode());
        assertFalse(listedOnline(devices));
    }

    private static Outcome<Map> control(MSmartDeviceManager devices, Object... keysAndValues) throws Exception {
        Map<String, Object> control = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            control.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Outcome<Map> state = new Outcome<>();
        devices.updateDeviceStateByDeviceID(DEVICE_ID, control, state);
        return state.await(30000);
    }

    private static boolean listedOnline(MSmartUserDeviceManager devices) throws Exception {
        Outcome<List<Bundle>> list = new Outcome<>();
        devices.getAllDeviceList(list);
        for (Bundle device : list.await(20000).data) {
            if (DEVICE_ID.equals(device.getString("deviceID"))) {
                return device.getBoolean("isOnline");
            }
        }
        throw new AssertionError("not listed");
    }
}
