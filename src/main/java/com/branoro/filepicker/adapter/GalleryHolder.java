package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.branoro.filepicker.R;

/** A picture of the gallery grid, with the mask and check box of a picked one. */
public class GalleryHolder extends RecyclerView.ViewHolder {
    final ImageView file_picker_item_iv;
    final View file_picker_item_mask;
    final CheckBox file_picker_item_check;

    public GalleryHolder(View itemView) {
        super(itemView);
        file_picker_item_iv = (ImageView) itemView.findViewById(R.id.file_picker_item_iv);
        file_picker_item_mask = itemView.findViewById(R.id.file_picker_item_mask);
        file_picker_item_check = (CheckBox) itemView.findViewById(R.id.file_picker_item_check);
    }
}
