package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChatSkyDriveHolder extends ChatCellHolder {
    public TextView shareTitle;
    public TextView shareSize;
    public View container;
    /**
     * All ids come from com.solrorix.dc.R. container is a plain View, so any layout type fits.
     */
    public ChatSkyDriveHolder(View itemView) {
        super(itemView);
        shareTitle = (TextView) itemView.findViewById(R.id.mc_skydrive_share_title);
        shareSize = (TextView) itemView.findViewById(R.id.mc_skydrive_share_size);
        container = itemView.findViewById(R.id.mc_skydrive_share_container);
    }
}
