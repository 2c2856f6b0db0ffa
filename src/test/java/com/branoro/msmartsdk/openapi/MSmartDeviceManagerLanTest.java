package com.branoro.msmartsdk.openapi;

import static com.branoro.msmartsdk.openapi.MSmartTestSupport.ACCOUNT;
import static com.branoro.msmartsdk.openapi.MSmartTestSupport.APP_KEY;
import static com.branoro.msmartsdk.openapi.MSmartTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.openapi.MSmartTestSupport.Outcome;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import standin.msmart.Appliance;

/** A bound appliance on the LAN: found by broadcast, joined with the Sst key agreement, driven through its Lua script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartDeviceManagerLanTest {

    private static final String DEVICE_ID = "271466977538721";
    private static final String SECRET = "54c29193b7b470bef9da14029324a9234eaa8fc1f8319d51771c9540da37fea9";

    private Appliance appliance;

    @After
    public void tearDown() {
        if (appliance != null) {
            appliance.close();
        }
    }

    @Test
    public void findsTheApplianceOnTheLanAndControlsItThroughLua() throws Exception {
        MSmartTestSupport.joinLoopbackNetwork();
        appliance = new Appliance("0000AC11100013590121000000010001", (byte) 0xAC, (short) 11001,
                new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55}, DEVICE_ID, hex(SECRET), false, "ac.bin");
        // The appliance type's protocol script, stored as the SDK keeps it: encrypted with the app key.
        try (FileWriter out = new FileWriter(new File(MSmartTestSupport.app().getFilesDir(), "T_0000_AC_1.lua"))) {
            out.write(EncodeAndDecodeUtils.getInstance().eaesWithKey(Appliance.LUA_SCRIPT, APP_KEY));
        }

        MSmartSDK sdk = MSmartTestSupport.startSdk();
        final boolean[] online = new boolean[1];
        sdk.registerSDKEvent(new MSmartEventListener() {
            @Override
            public void onSDKEventNotify(MSmartEvent event) {
                if (event.getEventCode() == 4103 && DEVICE_ID.equals(event.getExtraData().getString("deviceID"))) {
                    online[0] = true;
                }
            }
        });
        Outcome<Void> login = new Outcome<>();
        ((MSmartUserManager) sdk.getSDKManager(MSmartSDK.USER_MANAGER_NAME)).loginWithAccount(ACCOUNT, PASSWORD, null, login);
        assertNull(login.await(20000).error);

        // Logging in starts the LAN scan; the appliance answers and the SDK connects to it.
        MSmartTestSupport.waitUntil(() -> online[0], 60000);

        MSmartDeviceManager devices = (MSmartDeviceManager) sdk.getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Map<String, Object> control = new HashMap<>();
        control.put("power", "on");
        control.put("temperature", 26);
        Outcome<Map> state = new Outcome<>();
        devices.updateDeviceStateByDeviceID(DEVICE_ID, control, state);
        state.await(30000);

        assertNull(state.error);
        assertEquals("on", state.data.get("power"));
        assertEquals(26, state.data.get("temperature"));
        assertTrue(appliance.isPowerOn());
        assertEquals(26, appliance.temperature());
    }

    private static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
