package com.framework.lib.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.framework.lib.application.TestFrameworkInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures loaded into a screen's image views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderUtilTest {

    @Test
    public void aLoadWithAFinishCallbackKeepsThePictureShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(60, 40));
        final boolean[] finished = new boolean[1];

        ImageLoaderUtil.loadFinishImgCallBack(activity, view, photo.getPath(), android.R.drawable.ic_menu_gallery, new ImageLoaderFinishListener() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        TestFrameworkInitializer.awaitMain(() -> finished[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(finished[0]);
        assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(30, 20));
    }
}
