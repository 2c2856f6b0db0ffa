package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChatShareHolder extends ChatCellHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public View share_layout;
    /**
     * All ids come from com.solrorix.dc.R. share_layout is held as a plain View, so its type is
     * free.
     */
    public ChatShareHolder(View layout) {
        super(layout);

        icon = (ImageView) layout.findViewById(R.id.share_image);
        title = (TextView) layout.findViewById(R.id.share_title);
        subtitle= (TextView) layout.findViewById(R.id.share_subtitle);
        share_layout =layout.findViewById(R.id.share_layout);
    }
}
