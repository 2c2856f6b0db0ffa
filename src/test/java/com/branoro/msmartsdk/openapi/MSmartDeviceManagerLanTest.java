package com.branoro.msmartsdk.openapi;

import static com.branoro.msmartsdk.openapi.MSmartTestSupport.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.openapi.MSmartTestSupport.Outcome;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import standin.msmart.Appliance;

/** A bound appliance on the LAN: found by broadcast, joined with the Sst key agreement, driven through its Lua script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartDeviceManagerLanTest {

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
        appliance = MSmartTestSupport.livingRoomAc();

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
        MSmartTestSupport.login(sdk);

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

    @Test
    public void aShortSstDatagramIsAProtocolError() throws Exception {
        // The SST mark and a plain-text head, but no room for the 16-byte UDP key id.
        byte[] data = {(byte) 0x83, 0x70, 0x00, 0x0c, 0x00, 0x0f, 0x00, 0x00, 0x01, 0x02, 0x03, 0x04};
        try {
            new SstPacketAnalyze().udpPacketAnalyze(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 6445));
            fail();
        } catch (SstException e) {
            assertEquals(214, e.getErrCode());
        }
    }
}
