/*
 * Holder for one group notice row. It caches the time, avatar, name, position and action texts,
 * the reject and accept buttons, a second action text and an operation area. All of them are found
 * once from the item view.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class GroupNoticeHolder extends RecyclerView.ViewHolder{

    public View convertView;
    public View item_content;
    public TextView tv_notice_time;
    public ImageView img_notice_head;
    public TextView tv_notice_name;
    public TextView tv_notice_position;
    public TextView tv_notice_action;
    public TextView tv_notice_reject;
    public TextView tv_notice_accept;
    public TextView tv_action;
    public View view_operation;

    public GroupNoticeHolder(View itemView){
        super(itemView);
        // Keeps the item view under a second name; it is the same object as itemView.
        convertView = itemView;
        item_content = itemView.findViewById(R.id.item_content);
        tv_notice_time = (TextView)itemView.findViewById(R.id.tv_notice_time);
        img_notice_head = (ImageView)itemView.findViewById(R.id.img_notice_head);
        tv_notice_name = (TextView)itemView.findViewById(R.id.tv_notice_name);
        tv_notice_position = (TextView)itemView.findViewById(R.id.tv_notice_position);
        tv_notice_action = (TextView)itemView.findViewById(R.id.tv_notice_action);
        tv_notice_reject = (TextView)itemView.findViewById(R.id.tv_notice_reject);
        tv_notice_accept = (TextView)itemView.findViewById(R.id.tv_notice_accept);
        tv_action = (TextView)itemView.findViewById(R.id.tv_action);
        // view_operation is kept as a plain View, so its layout may use any container type.
        view_operation = itemView.findViewById(R.id.view_operation);
    }
}
