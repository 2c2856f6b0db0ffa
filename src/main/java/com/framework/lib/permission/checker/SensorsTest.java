/*
 * Probes the heart-rate sensor by registering a listener and unregistering it at once. If both
 * calls succeed, the result is true; if either throws, the result is true only when the device
 * lacks the heart-rate feature.
 */
package com.framework.lib.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.framework.lib.application.FrameworkInitializer;

class SensorsTest implements PermissionTest {

    /**
     * No-op listener shared by every call; it exists only to give registration a target, and its
     * callbacks are empty.
     */
    private static final SensorEventListener SENSOR_EVENT_LISTENER = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public boolean test() throws Throwable {
        final SensorManager manager = (SensorManager) FrameworkInitializer.getContext().getSystemService(Context.SENSOR_SERVICE);

        boolean result;

        try {
            result = true;

            final Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
            manager.registerListener(SENSOR_EVENT_LISTENER, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            manager.unregisterListener(SENSOR_EVENT_LISTENER, sensor);
        } catch (Throwable e) {
            // A failure on a device without the feature counts as nothing to guard, which is why
            // the feature flag is inverted.
            final boolean feature = FrameworkInitializer.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE);
            result = !feature;
        }

        return result;
    }

}
