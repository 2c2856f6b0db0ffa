/*
 * Shows rows of an image cursor as square thumbnails and lets the user pick up to nine of them.
 * The caller hands in a cursor through swapCursor. getItem moves that single shared cursor to a
 * row, and getPath and getPathUri then read the file path or build a content Uri from it. Picks
 * are kept twice, keyed by file path: the selected map drives the check icon when a row is bound,
 * and selectImageList keeps the order in which images were picked. Taps change picks only while an
 * OnItemCheckChangeListener is set, and that listener is then told the new state.
 */
package com.branoro.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.solrorix.dc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScrollImageAdapter extends RecyclerView.Adapter<ScrollImageAdapter.ViewHolder> {
    /**
     * Most images that can be picked at once; the tap handler refuses a new pick once
     * selectImageList holds this many.
     */
    private static final int LIMIT = 9;
    /**
     * Upper bound on rows shown, however many rows the cursor holds.
     */
    private static final int MAX = 200;
    private Context mContext;
    private Cursor cursor;
    private OnItemCheckChangeListener mOnItemCheckChangeListener;
    /**
     * Thumbnail edge in pixels, read once per adapter from default preferences, or 400 if the key
     * is absent; loadImage uses it for both width and height.
     */
    private int height = PreferencesBean.getInstance().getDefaultPreferences()
            .getInt("sys_keyboard_height", 400);
    /**
     * Maps a path to its picked flag; a missing key counts as not picked.
     */
    private ArrayMap<String, Boolean> selected;

    private List<String> selectImageList;

    public ScrollImageAdapter(Context context) {
        mContext = context;
        selected = new ArrayMap<>();
        selectImageList = new ArrayList<>();
    }

    /**
     * The new cursor is installed and the list told to rebind before the old cursor is closed, so
     * binding never reads a closed cursor. Passing the same cursor again does nothing, and passing
     * null empties the list.
     */
    public void swapCursor(Cursor newCursor) {
        MLog.i("update scroll photo");
        if (cursor != newCursor) {
            final Cursor oldCursor = cursor;
            cursor = newCursor;
            notifyDataSetChanged();
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Every call moves the one shared cursor, so a caller must read its columns before anything
     * else calls getItem. A closed cursor is returned without being moved.
     */
    public Cursor getItem(int position) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }

    public String getPath(int position) {
        Cursor cursor = getItem(position);
        return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
    }

    /**
     * Appends the row's _ID to the external images Uri; for example, id 42 gives that Uri ending
     * in /42.
     */
    public Uri getPathUri(int position) {
        Cursor cursor = getItem(position);
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }


    @NonNull
    @Override
    public ScrollImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_scroll_photo_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final String path = getPath(position);
        getPathUri(position);
        final File file = new File(path);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // A row whose file no longer exists is collapsed to zero width rather than removed, which
        // keeps positions aligned with cursor rows.
        if (!file.exists()) {
            layoutParams.width = 0;
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(layoutParams);
            loadImage(mContext, height, height, holder.imageView, path);
            final Boolean check = selected.get(path);
            holder.selected.setImageResource((check != null && check) ? R.drawable.ic_chat_select : R.drawable.ic_chat_unselect);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemCheckChangeListener != null) {
                        // The position is read again at tap time because the row may have moved
                        // since it was bound.
                        final int pos = holder.getAdapterPosition();
                        final String path = getPath(pos);
                        final Boolean select = selected.get(path);
                        final boolean check = select != null && select;
                        if (check) {
                            holder.selected.setImageResource(R.drawable.ic_chat_unselect);
                            selectImageList.remove(path);
                        } else {
                            // With nine already picked, tapping an unpicked row only shows a toast
                            // and returns, leaving the map, the list and the icon unchanged.
                            if (selectImageList.size() >= LIMIT) {
                                ToastBean.getInstance().showToast(mContext.getString(R.string.nine_photo_select, LIMIT));
                                return;
                            }
                            selectImageList.add(path);
                            holder.selected.setImageResource(R.drawable.ic_chat_select);
                        }
                        selected.put(path, !check);

                        // The listener gets the new state: true for a pick, false for a drop.
                        mOnItemCheckChangeListener.onCheckChange(view, pos, !check);
                    }
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView selected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_item);
            selected = itemView.findViewById(R.id.select_item);
        }
    }

    /**
     * Glide loads the file at url into imageView, resized to resizeX by resizeY and requested at
     * high priority.
     */
    public void loadImage(final Context context, int resizeX, int resizeY, ImageView imageView, String url) {
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(url);
        RequestOptions options = new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH);
        thumbnailRequest.apply(options).load(url).into(imageView);
    }

    @Override
    public int getItemCount() {
        // For example, a cursor with 350 rows shows 200 items, and no cursor shows none.
        return Math.min(MAX, cursor != null ? cursor.getCount() : 0);
    }

    public void setOnItemCheckChangeListener(OnItemCheckChangeListener onItemCheckChangeListener) {
        mOnItemCheckChangeListener = onItemCheckChangeListener;
    }

    public interface OnItemCheckChangeListener {
        void onCheckChange(View view, int position, boolean isCheck);
    }

    public int getSelectCount() {
        return selectImageList.size();
    }

    public List<String> getSelectImageList() {
        return selectImageList;
    }

    /**
     * Drops all picks and rebinds every row so that every check icon returns to unpicked.
     */
    public void clearSelect() {
        selected.clear();
        selectImageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks path as picked in both the map and the ordered list. No row is rebound, so the icon
     * changes at the next bind.
     */
    public void addSelect(String path) {
        selectImageList.add(path);
        selected.put(path, true);
    }
}
