package com.dranoto.smartlife.sdk.common.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake of the phone: three accelerometer readings above 1.5 g within half a second.
 * The listener is told once per shake; a new shake needs a second of calm first.
 */
public final class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void vibrate();
    }

    private static final float THRESHOLD = 1.5f * SensorManager.GRAVITY_EARTH;
    private static final long WINDOW_NS = 500_000_000L;
    private static final long QUIET_NS = 1_000_000_000L;
    private static final int HITS = 3;

    public Listener listener;

    private final SensorManager sensorManager;
    private boolean started = false;
    private int hits = 0;
    private long firstHit = 0;
    private long lastShake = 0;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            started = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
        hits = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) < THRESHOLD) {
            return;
        }
        long now = event.timestamp;
        if (hits == 0 || now - firstHit > WINDOW_NS) {
            hits = 0;
            firstHit = now;
        }
        hits++;
        if (hits >= HITS && (lastShake == 0 || now - lastShake > QUIET_NS)) {
            hits = 0;
            lastShake = now;
            if (listener != null) {
                listener.vibrate();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
