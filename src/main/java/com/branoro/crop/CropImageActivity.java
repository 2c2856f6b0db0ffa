package com.branoro.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.solrorix.dc.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops a picture (extra "image-path") to the asked aspect (aspectX:aspectY, the middle of the
 * picture) and hands back the cropped file under "image-path" (the head pictures of the user and
 * of groups, TakePhotoUtil.startCropImage).
 */
public class CropImageActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_PATH = "image-path";
    /** The longest side a picture is read with. */
    private static final int MAX_SIDE = 1024;

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        picture = path == null ? null : decode(path);
        if (picture == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(picture);
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** The middle of the picture in the asked aspect, saved beside the source. */
    private void done() {
        int aspectX = Math.max(1, getIntent().getIntExtra("aspectX", 1));
        int aspectY = Math.max(1, getIntent().getIntExtra("aspectY", 1));
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (width * aspectY > height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        File out = new File(getIntent().getStringExtra(EXTRA_IMAGE_PATH) + "_crop.jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, out.getAbsolutePath()));
        } catch (Exception e) {
            MLog.e(e);
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
