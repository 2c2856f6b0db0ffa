package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.wrap.R;

/**
 * 类描述：音视频
 */
public class ChatAVChatHolder extends ChatCellHolder {
    public TextView message_emoji;
    public ImageView messageAVIcon;
    public ChatAVChatHolder(View itemView) {
        super(itemView);
        message_emoji = (TextView) itemView.findViewById(R.id.message_emoji);
        // The icon id is taken from com.solrorix.dc.R, while the emoji text uses the imported
        // com.branoro.wrap.R.
        messageAVIcon = (ImageView) itemView.findViewById(com.solrorix.dc.R.id.message_av_chat_icon);
    }
}
