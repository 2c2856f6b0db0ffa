package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

/**
 * A red packet message: its bubble, greeting, hint and kind.
 */
public class ChatRedPckHolder extends ChatCellHolder {
    public View redpack_layout;
    public TextView title;
    public TextView subtitle;
    public TextView type;

    public ChatRedPckHolder(View itemView) {
        super(itemView);
        redpack_layout = itemView.findViewById(R.id.redpack_layout);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        type = (TextView) itemView.findViewById(R.id.type);
    }
}
