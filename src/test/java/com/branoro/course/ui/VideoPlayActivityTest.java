package com.branoro.course.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.branoro.ConnectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The video player: turned on its side, the phone shows the video in landscape, full screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class VideoPlayActivityTest {

    @Test
    public void turningThePhoneOnItsSideShowsTheVideoInLandscape() {
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class);
        SensorManager sensors = (SensorManager) player.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        player.setup();

        // gravity along the phone's width: it lies on its side
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
    }
}
