/*
 * Holds a file message cell's icon, name, size, state text and container, and writes transfer
 * progress into the state text.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChatFileHolder extends ChatCellHolder {
    public ImageView file_image;
    public TextView file_name;
    public TextView file_size;
    public TextView file_state;
    public RelativeLayout file_layout;
    public ChatFileHolder(View layout) {
        super(layout);
        file_image = (ImageView) layout.findViewById(R.id.file_image);
        file_name = (TextView) layout.findViewById(R.id.file_name);
        file_size = (TextView) layout.findViewById(R.id.file_size);
        file_state = (TextView) layout.findViewById(R.id.file_state);
        file_layout = (RelativeLayout) layout.findViewById(R.id.file_layout);
    }

    public void setPercent(float percent){
        // Expects a fraction from 0 to 1, which is scaled and truncated: 0.456 becomes 45.6, then
        // 45, and shows as "45%", while 1.0 shows as "100%".
        file_state.setText((int)(percent * 100) + "%");
    }
}
