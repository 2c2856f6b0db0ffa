package com.branoro.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.assistant.R;
import com.branoro.assistant.activity.GroupMessageSendActivity;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.commonui.adapter.McBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The assistant's sent messages: receivers, text and time; "send again" writes to the same people. */
public class GroupMessageListAdapter extends McBaseAdapter<AssistantMessage> {
    private final Context context;

    public GroupMessageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_message, parent, false);
        }
        final AssistantMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.group_message_names)).setText(message.getNames());
        ((TextView) convertView.findViewById(R.id.group_message_content)).setText(message.getContent());
        String time = message.getCreateTime();
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(message.getCreateTime())));
        } catch (NumberFormatException e) {
            // shown as stored
        }
        ((TextView) convertView.findViewById(R.id.group_message_time)).setText(time);
        convertView.findViewById(R.id.group_message_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupMessageSendActivity.class);
                intent.putExtra(GroupMessageSendActivity.EXTRA_FROM, true);
                intent.putExtra(GroupMessageSendActivity.EXTRA_HISTORY_UID_LIST, message.getUids());
                intent.putExtra(GroupMessageSendActivity.EXTRA_HISTORY_NAME_LIST, message.getNames());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
