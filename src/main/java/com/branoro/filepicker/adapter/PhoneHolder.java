package com.branoro.filepicker.adapter;

import android.view.View;

import com.branoro.filepicker.R;

/** A row of the folder browser: a file row, plus the "more" mark shown for folders. */
public class PhoneHolder extends CommonHolder {
    final View file_picker_item_more;

    public PhoneHolder(View itemView) {
        super(itemView);
        file_picker_item_more = itemView.findViewById(R.id.file_picker_item_more);
    }
}
