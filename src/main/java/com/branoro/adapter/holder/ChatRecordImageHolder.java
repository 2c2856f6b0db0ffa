package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solrorix.dc.R;

/**
 * An image in the chat history's image tab, with its box for choosing it.
 */
public class ChatRecordImageHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public CheckBox checkbox;

    public ChatRecordImageHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        checkbox = (CheckBox) itemView.findViewById(com.branoro.R.id.checkbox);
    }
}
