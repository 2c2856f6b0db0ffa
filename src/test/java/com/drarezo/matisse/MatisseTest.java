package com.drarezo.matisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The image picker as the web plugin opens it: the device's pictures of the asked kinds (no GIF),
 * at most the given number picked, and the picks returned as uris and paths with the "original"
 * choice.
 */
@RunWith(RobolectricTestRunner.class)
public class MatisseTest {

    /** The media store of the device: three pictures, one a GIF. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{3L, "/sdcard/DCIM/c.jpg", "image/jpeg"});
            cursor.addRow(new Object[]{2L, "/sdcard/DCIM/b.gif", "image/gif"});
            cursor.addRow(new Object[]{1L, "/sdcard/DCIM/a.png", "image/png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksUpToTheMaximumOfTheAskedKinds() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = Matisse.from(caller).choose(MimeType.ofImageWithoutGif()).countable(true).maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).thumbnailScale(0.85f).getIntent();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, intent).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        ViewGroup bar = (ViewGroup) root.getChildAt(1);
        CheckBox original = (CheckBox) bar.getChildAt(0);
        Button apply = (Button) bar.getChildAt(1);

        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(apply.isEnabled());
        assertEquals(View.GONE, original.getVisibility());
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("Send (1)", apply.getText().toString());
        apply.performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        List<String> paths = Matisse.obtainPathResult(data);
        assertEquals(Arrays.asList("/sdcard/DCIM/a.png"), paths);
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), Matisse.obtainResult(data).get(0));
        assertFalse(Matisse.isOriginal(data));
        assertTrue(picker.isFinishing());
    }
}
