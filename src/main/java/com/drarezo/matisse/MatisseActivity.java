package com.drarezo.matisse;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrorix.dc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picker screen: the device's pictures of the asked kinds (MediaStore), newest first, in a
 * grid; a tap picks or drops one, up to the maximum; "send" returns the picked ones.
 */
public class MatisseActivity extends Activity {

    static final String EXTRA_MIME_TYPES = "mimeTypes";
    static final String EXTRA_MAX = "maxSelectable";
    static final String EXTRA_COUNTABLE = "countable";
    static final String EXTRA_THUMBNAIL_SCALE = "thumbnailScale";
    static final String EXTRA_CHECK_ORIGIN = "checkOrigin";
    static final String EXTRA_ORIENTATION = "orientation";

    private static final int COLUMNS = 4;

    private final List<Item> items = new ArrayList<>();
    private final List<Item> selected = new ArrayList<>();
    private int max;
    private boolean countable;
    private float thumbnailScale;
    private Button apply;
    private CheckBox original;
    private GridAdapter adapter;

    /** One picture of the store. */
    static final class Item {
        final Uri uri;
        final String path;

        Item(Uri uri, String path) {
            this.uri = uri;
            this.path = path;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        max = intent.getIntExtra(EXTRA_MAX, 1);
        countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false);
        thumbnailScale = intent.getFloatExtra(EXTRA_THUMBNAIL_SCALE, 1f);
        String[] mimeTypes = intent.getStringArrayExtra(EXTRA_MIME_TYPES);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        original = new CheckBox(this);
        original.setText(R.string.matisse_original);
        original.setVisibility(intent.getBooleanExtra(EXTRA_CHECK_ORIGIN, false) ? View.VISIBLE : View.GONE);
        bar.addView(original, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        apply = new Button(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        bar.addView(apply);
        root.addView(bar);
        setContentView(root);

        load(mimeTypes == null ? new String[0] : mimeTypes);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(items.get(position));
            }
        });
        updateApply();
    }

    private void load(String[] mimeTypes) {
        List<String> types = Arrays.asList(mimeTypes);
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String mime = cursor.getString(2);
                if (!types.isEmpty() && !types.contains(mime)) {
                    continue;
                }
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                items.add(new Item(uri, cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
    }

    void toggle(Item item) {
        if (selected.remove(item)) {
            adapter.notifyDataSetChanged();
        } else if (selected.size() >= max) {
            Toast.makeText(this, getString(R.string.matisse_max_selected, max), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(item);
            adapter.notifyDataSetChanged();
        }
        updateApply();
    }

    private void updateApply() {
        apply.setText(getString(R.string.matisse_apply, selected.size()));
        apply.setEnabled(!selected.isEmpty());
    }

    private void finishWithSelection() {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : selected) {
            uris.add(item.uri);
            paths.add(item.path);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
        data.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        data.putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, original.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                int size = parent.getWidth() / COLUMNS;
                cell = new FrameLayout(MatisseActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView image = new ImageView(MatisseActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(MatisseActivity.this);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(Color.argb(160, 0, 0, 0));
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            Item item = items.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            Glide.with(image).load(new File(item.path)).thumbnail(thumbnailScale)
                    .apply(new RequestOptions().centerCrop()).into(image);
            TextView mark = (TextView) cell.getChildAt(1);
            int index = selected.indexOf(item);
            mark.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
            mark.setText(countable ? String.valueOf(index + 1) : "\u2713");
            return cell;
        }
    }
}
