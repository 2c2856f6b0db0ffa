package com.branoro.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.branoro.ConnectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video player: turned on its side, the phone shows the video in landscape, full screen; held
 * upright, it shows the video across the screen's width.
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

    /** A 1280x720 video held upright fills the view's width, at the video's aspect ratio. */
    @Test
    public void anUprightVideoFillsTheWidth() {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        View view = activity.findViewById(com.branoro.course.R.id.videoView);
        activity.changeVideoSize(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }
        });
        assertEquals(view.getWidth(), (int) ReflectionHelpers.getField(view, "videoWidth"));
        assertEquals(view.getWidth() * 720 / 1280, (int) ReflectionHelpers.getField(view, "videoHeight"));
    }

    /** The seek bar's task, posted again every 250 ms while the player is open, ends with it. */
    @Test
    public void closingThePlayerEndsItsSeekBarUpdates() {
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        Handler handler = ReflectionHelpers.getField(player.get(), "mHandler");
        player.pause().stop().destroy();
        assertFalse("the seek bar task is still posted", (Boolean) ReflectionHelpers.callInstanceMethod(handler, "hasMessagesOrCallbacks"));
    }

    /** A sound file has no picture: its size of 0x0 leaves the view as it was. */
    @Test
    public void aSoundFileWithoutPictureIsPlayed() {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        activity.changeVideoSize(new MediaPlayer());
        assertEquals(0, (int) ReflectionHelpers.getField(activity.findViewById(com.branoro.course.R.id.videoView), "videoWidth"));
    }
}
