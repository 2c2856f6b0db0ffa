package com.branoro.videorecord.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

/**
 * The chat's camera: a tap on the shutter takes a picture that "send" returns (result 102), holding
 * it records a video that "send" returns with its cover and length (result 101).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void aTapSendsAPictureAndHoldingSendsAVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("record_time_limit", 10);
        CameraActivity picture = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        View shutter = open(picture);
        press(shutter, 0);
        send(picture);
        ShadowActivity result = shadowOf(picture);
        assertEquals(CameraActivity.RESULT_PICTURE, result.getResultCode());
        assertTrue(new File(result.getResultIntent().getStringExtra("data_picture")).exists());

        CameraActivity video = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        press(open(video), 1500);
        send(video);
        result = shadowOf(video);
        assertEquals(CameraActivity.RESULT_VIDEO, result.getResultCode());
        Intent data = result.getResultIntent();
        assertTrue(data.getStringExtra("data_video").endsWith(".mp4"));
        assertTrue(new File(data.getStringExtra("data_picture")).exists());
        assertTrue(data.getIntExtra("data_duration", 0) >= 1000);
    }

    @Test
    public void holdingPastTheLimitSendsTheVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("record_time_limit", 1);
        CameraActivity video = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        press(open(video), 2500);
        send(video);
        assertEquals(CameraActivity.RESULT_VIDEO, shadowOf(video).getResultCode());
    }

    /** Gives the preview its surface (the camera opens); the shutter. */
    private static View open(CameraActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView preview = (SurfaceView) root.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return root.getChildAt(1);
    }

    private static void press(View shutter, long millis) {
        long t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(CameraActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup confirm = (ViewGroup) root.getChildAt(2);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
