/*
 * Fills rows of an image-bucket list, each with a thumbnail, the bucket's display name, a
 * formatted count and a check mark on the chosen bucket. Rows are reused through a ViewHolder
 * stored as the view's tag. The thumbnail path comes from thumbnailsMap by image id when it has a
 * non-empty entry, and from the item's own data otherwise. Neither setter redraws anything, so
 * callers must refresh the list after changing the map or the selection.
 */
package com.branoro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.glide.GlideApp;
import com.branoro.model.GalleryTypeInfo;
import com.solrorix.dc.R;

import java.io.File;
import java.util.HashMap;

public class GalleryTypeAdapter extends McBaseAdapter<GalleryTypeInfo> {

    Context context;
    LayoutInflater inflater;
    String gallery_count;
    private HashMap<Integer, String> thumbnailsMap;
    private GalleryTypeInfo selectItem;

    public GalleryTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The format string is read once here and later filled with each bucket's count through
        // String.format.
        gallery_count = context.getString(R.string.gallery_count);
    }

    /**
     * The map is keyed by image id. While it is null, every row falls back to its item's own data
     * path.
     */
    public void setThumbnailsMap(HashMap<Integer, String> thumbnailsMap) {
        this.thumbnailsMap = thumbnailsMap;
    }

    /**
     * The selection is later compared by reference, so only this exact instance is checked, not an
     * equal copy.
     */
    public void setSelectItem(GalleryTypeInfo gallaryTypeInfo) {
        this.selectItem = gallaryTypeInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates its layout once and caches the child views in the tag. A reused row
        // only reads the tag back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_chat_gallery_type_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(com.branoro.R.id.icon);
            holder.name = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name);
            holder.count = (TextView) convertView.findViewById(com.branoro.wrap.R.id.count);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryTypeInfo item = getItem(position);
        if (item != null) {
            String path = item.getData();
            // An id with no entry, or with an empty entry, keeps the item's own path. For example,
            // an entry for id 7 holding "" leaves path as item.getData().
            if (thumbnailsMap != null && !TextUtils.isEmpty(thumbnailsMap.get(item.getImageId()))) {
                path = thumbnailsMap.get(item.getImageId());
            }
            File file = new File(path);
            GlideApp.with(holder.icon.getContext())
                    .load(file)
                    .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                    .error(R.drawable.chat_image_download_failed)
                    .into(holder.icon);
            holder.name.setText(item.getBucketDisplayName());
            holder.count.setText(String.format(gallery_count, item.getCount()));
            // Every bound row sets the check state explicitly, so a reused row never keeps the
            // previous bucket's check mark.
            holder.check.setChecked(this.selectItem != null && this.selectItem == item);
        }
        return convertView;
    }


    /**
     * Caches the row's child views so reuse avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        CheckBox check;
    }

}
