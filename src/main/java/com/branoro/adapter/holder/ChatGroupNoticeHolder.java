package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

/**
 * A notice line in the chat (joins, leaves, recalls, renames...): its date and its text.
 */
public class ChatGroupNoticeHolder extends ChatCellHolder {
    public TextView text;

    public ChatGroupNoticeHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
    }
}
