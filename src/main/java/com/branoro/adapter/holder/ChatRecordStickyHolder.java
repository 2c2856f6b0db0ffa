package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A month's header in the chat history lists: the row is its title.
 */
public class ChatRecordStickyHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public ChatRecordStickyHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView;
    }
}
