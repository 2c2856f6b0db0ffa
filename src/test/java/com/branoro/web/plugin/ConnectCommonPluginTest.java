package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.branoro.ConnectApplication;
import com.branoro.map.sdk.MapSDK;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The common plugin every page has (MideaCommon: the app's DcCommonPlugin over ConnectCommonPlugin
 * and MideaCommonPlugin), answered from the main process through the binder pool: the signed-in
 * user's platform token, the extras one page hands to the next, and the phone's shakes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ConnectCommonPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void thePageGetsTheSignedInUsersToken() throws Exception {
        WebRig.login("bob", "bob-pass-2");
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("token.html", "<html><body>Token</body></html>")));

        PageBridge.Answer token = page.call("MideaCommon", "getToken");
        assertTrue(token.toString(), token.ok);
        assertEquals(MapSDK.getAccessToken(), token.value);
    }

    @Test
    public void extrasSetByOnePageAreTakenOnceByTheNext() throws Exception {
        PageBridge first = PageBridge.open(WebRig.open(WebRig.page("from.html", "<html><body>From</body></html>")));
        assertTrue(first.call("MideaCommon", "setExtra", new JSONObject().put("orderId", "A-17").toString()).ok);

        PageBridge next = PageBridge.open(WebRig.open(WebRig.page("to.html", "<html><body>To</body></html>")));
        PageBridge.Answer extras = next.call("MideaCommon", "getExtra");
        assertTrue(extras.toString(), extras.ok);
        assertEquals("A-17", extras.json().getString("orderId"));
        assertFalse(next.call("MideaCommon", "getExtra").json().has("orderId"));
    }

    @Test
    public void aShakeOfThePhoneReachesThePageUntilItStops() throws Exception {
        SensorManager sensors = (SensorManager) WebRig.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("shake.html", "<html><body>Shake</body></html>")));

        String shake = page.exec("MideaCommon", "shakeStart", new JSONArray());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // the phone at rest (gravity only), then shaken
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{18f, 9f, 9.81f}).build());
        PageBridge.Answer shaken = page.await(shake);
        assertEquals("shake", shaken.value);
        assertTrue(shaken.keep);

        assertTrue(page.call("MideaCommon", "shakeStop").ok);
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
