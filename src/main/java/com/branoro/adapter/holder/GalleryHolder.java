/*
 * Holder for one gallery cell. It keeps the photo, its selection checkbox and a mask view in
 * public fields, looked up once when the holder is created, for binding code to set.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solrorix.dc.R;

public class GalleryHolder extends RecyclerView.ViewHolder {

    public ImageView photo_item;
    public CheckBox  photo_check;
    public View     photo_mask;

    public GalleryHolder(View v) {
        super(v);
        photo_item = (ImageView) v.findViewById(R.id.photo_item);
        photo_check = (CheckBox) v.findViewById(R.id.photo_check);
        photo_mask = v.findViewById(R.id.photo_mask);
    }
}
