package com.branoro.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkTransformationTest {

    private static boolean anyNonBlack(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (bitmap.getPixel(x, y) != Color.BLACK) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theUsersMarkIsDrawnInTheBottomRightCornerOfTheLoadedPicture() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);

        WaterMarkTransformation mark = new WaterMarkTransformation(app, "Zhang San 10086");
        Resource<Bitmap> result = mark.transform(app,
                BitmapResource.obtain(picture, GlideApp.get(app).getBitmapPool()), 1000, 600);

        Bitmap marked = result.get();
        assertSame(picture, marked);
        // Text 32 px high, 32 px from the right and 16 px from the bottom edge.
        assertEquals(true, anyNonBlack(marked, 500, 540, 968, 584));
        assertEquals(false, anyNonBlack(marked, 0, 0, 500, 300));
    }
}
