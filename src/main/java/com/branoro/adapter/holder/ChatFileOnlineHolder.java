package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

/**
 * The tip line of an online file sent to the chat: its date and the tip text (on the notice
 * layout).
 */
public class ChatFileOnlineHolder extends ChatCellHolder {
    public TextView text;

    public ChatFileOnlineHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
    }
}
