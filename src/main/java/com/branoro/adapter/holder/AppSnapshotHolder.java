/*
 * Keeps the single ImageView of an app screenshot cell, found once by id when the holder is
 * created.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solrorix.dc.R;

public class AppSnapshotHolder extends RecyclerView.ViewHolder {
    public ImageView image_iv;
    public AppSnapshotHolder(View view) {
        super(view);
        image_iv = (ImageView) view.findViewById(R.id.image_iv);
    }
}
