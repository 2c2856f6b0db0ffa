/*
 * Holds the call layout and content text of a call message cell, with the content id taken from
 * com.branoro.wrap.R.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChatCallHolder extends ChatCellHolder {
    public View callLayout;
    public TextView content;
    public ChatCallHolder(View itemView) {
        super(itemView);
        callLayout = itemView.findViewById(R.id.call_layout);
        content =(TextView) itemView.findViewById(com.branoro.wrap.R.id.content);
    }
}
