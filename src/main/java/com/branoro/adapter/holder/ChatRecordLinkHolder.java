package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A link in the chat history's link tab (the tab shows no link rows yet).
 */
public class ChatRecordLinkHolder extends RecyclerView.ViewHolder {

    public ChatRecordLinkHolder(View itemView) {
        super(itemView);
    }
}
