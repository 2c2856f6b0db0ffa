package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChatH5AppHolder extends ChatCellHolder {
    public TextView appTitle;
    public View container;
    public ImageView appIcon;
    /**
     * All three ids come from com.solrorix.dc.R. container is held as a plain View.
     */
    public ChatH5AppHolder(View itemView) {
        super(itemView);
        appTitle = (TextView) itemView.findViewById(R.id.mc_h5_app_title);
        container = itemView.findViewById(R.id.mc_h5_app_container);
        appIcon = (ImageView) itemView.findViewById(R.id.mc_h5_app_icon);
    }
}
