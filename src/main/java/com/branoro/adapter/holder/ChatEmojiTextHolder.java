package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

/**
 * A text message with emoji, links and @-mentions.
 */
public class ChatEmojiTextHolder extends ChatCellHolder {
    public TextView message_emoji;

    public ChatEmojiTextHolder(View itemView) {
        super(itemView);
        message_emoji = (TextView) itemView.findViewById(R.id.message_emoji);
    }
}
