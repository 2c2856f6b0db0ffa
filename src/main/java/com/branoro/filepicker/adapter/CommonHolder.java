package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.filepicker.R;

/** A file row: icon, name, size and date, and its check box. */
public class CommonHolder extends RecyclerView.ViewHolder {
    final ImageView file_picker_item_icon;
    final TextView file_picker_item_name;
    final TextView file_picker_item_desc;
    final CheckBox file_picker_item_check;

    public CommonHolder(View itemView) {
        super(itemView);
        file_picker_item_icon = (ImageView) itemView.findViewById(R.id.file_picker_item_icon);
        file_picker_item_name = (TextView) itemView.findViewById(R.id.file_picker_item_name);
        file_picker_item_desc = (TextView) itemView.findViewById(R.id.file_picker_item_desc);
        file_picker_item_check = (CheckBox) itemView.findViewById(R.id.file_picker_item_check);
    }
}
