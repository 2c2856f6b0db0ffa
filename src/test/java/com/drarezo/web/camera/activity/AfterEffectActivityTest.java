package com.drarezo.web.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.branoro.ConnectApplication;
import com.branoro.common.sdk.util.URL;
import com.drarezo.web.camera.widget.sketchpad.utils.DrawDataUtils;
import com.solrorix.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The photo post-edit: a picture shown with its watermark, two strokes drawn in the palette's red,
 * the second undone, and "done" saving one PNG: the watermarked picture with the remaining stroke.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterEffectActivityTest {

    @Test
    public void drawsUndoesAndSavesTheWatermarkedPicture() throws Exception {
        URL.init(RuntimeEnvironment.getApplication(), false);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap blue = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterEffectActivity.class)
                .putExtra(AfterEffectActivity.EXTRA_PICTURE_URI, Uri.fromFile(picture).toString())
                .putExtra(AfterEffectActivity.EXTRA_WATERMARK_ARRAY, new String[]{"Alice Wang(alice) Connect"})
                .putExtra(AfterEffectActivity.EXTRA_USE_GRAFFITI, true);
        ActivityController<AfterEffectActivity> controller = Robolectric.buildActivity(AfterEffectActivity.class, intent).setup().visible();
        final AfterEffectActivity activity = controller.get();
        final ImageView shown = activity.findViewById(R.id.iv_origin_pic);
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable);

        View drawView = activity.findViewById(R.id.draw_view);
        assertEquals(View.VISIBLE, drawView.getVisibility());
        int w = drawView.getWidth();
        int h = drawView.getHeight();
        stroke(drawView, w * 0.1f, h * 0.2f, w * 0.4f, h * 0.2f);
        stroke(drawView, w * 0.1f, h * 0.7f, w * 0.4f, h * 0.7f);
        assertEquals(2, DrawDataUtils.getInstance().getSaveDrawDataList().size());
        activity.findViewById(R.id.action_undo).performClick();
        assertEquals(1, DrawDataUtils.getInstance().getSaveDrawDataList().size());

        activity.findViewById(R.id.action_finish).performClick();
        waitUntil(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra(AfterEffectActivity.RESULT_PATH);
        assertNotNull(path);
        assertTrue(path.startsWith(URL.PACKAGE_PATH + "/sketch/"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        Bitmap background = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(background.getWidth(), saved.getWidth());
        assertEquals(background.getHeight(), saved.getHeight());
        int sw = saved.getWidth();
        int sh = saved.getHeight();
        assertTrue("the kept stroke", anyRed(saved, 0, 0, sw / 2, sh / 2));
        assertFalse("the undone stroke", anyRed(saved, 0, sh / 2, sw / 2, sh));
        assertTrue("the watermark", anyLight(saved, sw / 2, sh * 3 / 4, sw, sh));
        // the next post-edit starts blank
        assertEquals(0, DrawDataUtils.getInstance().getSaveDrawDataList().size());
    }

    private static void stroke(View view, float x1, float y, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static boolean anyRed(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 120 && Color.blue(c) < 120) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean anyLight(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
