package com.jallatro.base.thridparty.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.baidu.trace.model.OnCustomAttributeListener;
import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.base.BaseLocationActivity;
import com.jallatro.base.thridparty.location.trace.BDTraceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the phone's fix reaches a location screen (in Baidu coordinates), and a track gathers points. */
@RunWith(RobolectricTestRunner.class)
public class BaseMapDemoActivityTest {

    private LocationManager manager;

    @Before
    public void setUp() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void theHeadingSensorIsLetGoWhileTheScreenIsPausedAndTakenAgainOnResume() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ActivityController<BaseMapDemoActivity> screen = Robolectric.buildActivity(BaseMapDemoActivity.class).setup();
        // what a map screen that shows the heading does once it is up
        Method setOrientationListener = BaseLocationActivity.class.getDeclaredMethod("setOrientationListener");
        setOrientationListener.setAccessible(true);
        setOrientationListener.invoke(screen.get());
        assertEquals(1, shadowOf(sensors).getListeners().size());

        screen.pause();
        assertEquals(0, shadowOf(sensors).getListeners().size());

        screen.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void locationScreenShowsTheFixAndTheTrackKeepsPoints() {
        BaseMapDemoActivity activity = SegiTestSupport.start(new android.content.Intent(RuntimeEnvironment.getApplication(), BaseMapDemoActivity.class));
        activity.findViewById(R.id.start).performClick();
        fix(39.9087, 116.3975);
        TextView result = activity.findViewById(R.id.location_result);
        SegiTestSupport.await(() -> result.getText().length() > 0);
        // bd09ll: the WGS-84 point shifted north-east by the published conversions
        assertTrue(result.getText().toString(), result.getText().toString().contains("纬度->39.91"));
        assertTrue(activity.isLocationSuccess());

        final List<Long> points = new ArrayList<>();
        final boolean[] started = new boolean[1];
        BDTraceManager trace = BDTraceManager.getInstance();
        trace.setOnCustomAttributeListener(new OnCustomAttributeListener() {
            @Override
            public Map<String, String> onTrackAttributeCallback() {
                return null;
            }

            @Override
            public Map<String, String> onTrackAttributeCallback(long time) {
                points.add(time);
                Map<String, String> map = new HashMap<>();
                map.put("patrolInstIds", "P1");
                return map;
            }
        });
        trace.setOnCustomTraceListener(new BDTraceManager.OnCustomTraceListener() {
            public void onStartTraceCallback(boolean ok, String message) {
                started[0] = ok;
                BDTraceManager.getInstance().startGather();
            }

            public void onStopTraceCallback(boolean ok, String message) {
            }

            public void onStartGatherCallback(boolean ok, String message) {
            }

            public void onStopGatherCallback(boolean ok, String message) {
            }
        });
        trace.startTraceService(5);
        SegiTestSupport.await(() -> points.size() >= 1);
        // the next point is gathered five seconds on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SegiTestSupport.await(() -> points.size() >= 2);
        assertTrue(started[0]);
        trace.stopTraceService();
        trace.clear();
        assertEquals(true, points.get(1) >= points.get(0));
    }
}
