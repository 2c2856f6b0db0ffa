/*
 * Holds a file row in a chat record list, with icon, name, description, size, a ProgressButton, a
 * checkbox and a bottom wrapper, and shortens the row's layout animation.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;
import com.branoro.commonui.widget.ProgressButton;

public class ChatRecordFileHolder extends RecyclerView.ViewHolder {

    public View itemLayout;

    public ImageView icon;

    public TextView name;

    public TextView description;

    public TextView size;

    public ProgressButton button;

    public CheckBox checkbox;

    public View bottomWrapper;

    /**
     * Requires itemView to be a ViewGroup with a LayoutTransition, such as one set by
     * animateLayoutChanges; otherwise the cast or getLayoutTransition call at the end fails. That
     * transition is set to 120 ms, so rows that show or hide parts animate quickly.
     */
    public ChatRecordFileHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(com.solrorix.dc.R.id.file_name);
        size = (TextView) itemView.findViewById(com.solrorix.dc.R.id.file_size);
        description = (TextView) itemView.findViewById(com.solrorix.dc.R.id.file_description);
        button = (ProgressButton) itemView.findViewById(com.solrorix.dc.R.id.button);
        checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        itemLayout = itemView.findViewById(com.branoro.wrap.R.id.item_layout);
        bottomWrapper = itemView.findViewById(com.solrorix.dc.R.id.bottom_wrapper);
        ((ViewGroup) itemView).getLayoutTransition().setDuration(120);
    }
}
