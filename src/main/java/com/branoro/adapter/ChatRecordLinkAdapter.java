/*
 * Lists a conversation's link messages under month headers, using the shared sticky-header base.
 * Header rows get their month title, while content rows are created from the link layout.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordLinkHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.im.sdk.model.IMMessage;
import com.solrorix.dc.R;

/**
 * 聊天记录链接适配器
 *
 */
public class ChatRecordLinkAdapter extends ChatRecordStickyAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a month header; any other type uses the link row layout.
        return viewType == 1
                ? new ChatRecordStickyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_sticky_header, parent, false))
                : new ChatRecordLinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_link, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a header obj holds the month title; for a content row it holds the IMMessage.
        final Wrapper item = itemList.get(position);
        if (holder instanceof ChatRecordStickyHolder) {
            ((ChatRecordStickyHolder) holder).title.setText(item.obj.toString());
        } else {
            IMMessage obj = (IMMessage) item.obj;

            final ChatRecordLinkHolder viewHolder = (ChatRecordLinkHolder) holder;
        }
    }
}
